/*
 * Lists the saved model configurations from AIModelConfig in pages of up to eight rows. Each row
 * has a button that makes that entry active and a button that removes it, and an add button leads
 * to AddProviderScreen. The only local state is scrollOffset. Every button handler changes
 * AIModelConfig or scrollOffset and then calls method_25426 again, so the buttons are rebuilt from
 * the current list. method_25394 draws the header, the active model's name and, for an empty list,
 * a hint, while method_25419 passes parent to method_1507.
 */
package cn.renbevo.aibuilder.client.gui;

import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Mod configuration screen.
 * Shows list of configured AI providers with add/remove/select functionality.
 */
@Environment(EnvType.CLIENT)
public class AIBuilderConfigScreen extends class_437 {
    private final class_437 parent;
    /**
     * Index of the first listed model. The page and delete handlers keep it between 0 and
     * models.size() - 8, and it stays 0 for lists of eight or fewer.
     */
    private int scrollOffset = 0;

    public AIBuilderConfigScreen(class_437 parent) {
        super(class_2561.method_43471("aibuilder.config.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        method_37067();

        int centerX = this.field_22789 / 2;
        int startY = 40;
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 24;

        // "Add Model" button
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("aibuilder.config.add_model"),
            btn -> {
                // field_22787 is checked for null first, so a click while it is null does nothing.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new AddProviderScreen(this));
                }
            }
        ).method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).method_46431());

        // Read once per build and captured by the handlers below, which is why every change is
        // followed by a rebuild rather than by editing buttons in place.
        List<ModelConfig> models = AIModelConfig.getInstance().getModels();
        int activeIndex = AIModelConfig.getInstance().getActiveModelIndex();

        // List models with select/delete buttons
        int listStartY = startY + spacing + 10;
        int maxVisible = 8;

        // Shows at most eight rows starting at scrollOffset; for 11 models at offset 8 this covers
        // indices 8 to 10.
        for (int i = scrollOffset; i < Math.min(models.size(), scrollOffset + maxVisible); i++) {
            ModelConfig model = models.get(i);
            // Rows are placed relative to the page: listStartY is 40 + 24 + 10 = 74, so index 9 at
            // offset 8 lands one spacing lower, at y 98.
            int y = listStartY + (i - scrollOffset) * spacing;
            boolean isActive = (i == activeIndex);

            // Select button (shows model name + provider)
            String label = model.getName() + " [" + model.getProviderType().getDisplayName() + "]";
            // Labels over 40 characters keep their first 37 plus three dots, giving exactly 40.
            if (label.length() > 40) label = label.substring(0, 37) + "...";

            // Copied into a final local so each lambda keeps its own row index.
            final int index = i;
            class_2561 btnText = class_2561.method_43470((isActive ? "▶ " : "  ") + label)
                .method_27692(isActive ? class_124.field_1060 : class_124.field_1068);

            // The select button spans centerX - 130 to centerX + 50, leaving room for the 30-wide
            // delete button at centerX + 80.
            this.method_37063(class_4185.method_46430(btnText,
                btn -> {
                    AIModelConfig.getInstance().setActiveModelIndex(index);
                    this.method_25426();
                }
            ).method_46434(centerX - buttonWidth / 2 - 30, y, buttonWidth - 20, buttonHeight).method_46431());

            // Delete button
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("✕").method_27692(class_124.field_1061),
                btn -> {
                    // The removal happens before the clamp below, so the clamp sees the new size:
                    // 9 models at offset 1 become 8, and min(1, 8 - 8) gives offset 0.
                    AIModelConfig.getInstance().removeModel(index);
                    // Keep the page within the shortened list
                    scrollOffset = Math.max(0,
                        Math.min(scrollOffset, AIModelConfig.getInstance().getModels().size() - maxVisible));
                    this.method_25426();
                }
            ).method_46434(centerX + buttonWidth / 2 - 20, y, 30, buttonHeight).method_46431());
        }

        // Navigation for scrolling
        if (models.size() > maxVisible) {
            // The page buttons sit 5 below the eighth row slot, even when the last page has fewer
            // rows.
            int navY = listStartY + maxVisible * spacing + 5;
            this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aibuilder.ui.prev_page"),
                btn -> {
                    scrollOffset = Math.max(0, scrollOffset - maxVisible);
                    this.method_25426();
                }
            ).method_46434(centerX - buttonWidth - 5, navY, buttonWidth, buttonHeight).method_46431());

            this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aibuilder.ui.next_page"),
                btn -> {
                    // Next stops at the last full page: with 20 models the offsets go 0, 8, 12,
                    // and Prev from 12 goes to 4 and then 0.
                    scrollOffset = Math.min(models.size() - maxVisible, scrollOffset + maxVisible);
                    this.method_25426();
                }
            ).method_46434(centerX + 5, navY, buttonWidth, buttonHeight).method_46431());
        }

        // Close button
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("aibuilder.ui.close"),
            btn -> this.method_25419()
        ).method_46434(centerX - buttonWidth / 2, this.field_22790 - 30, buttonWidth, buttonHeight).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793,
            class_2561.method_43471("aibuilder.config.header").method_27695(class_124.field_1065, class_124.field_1067),
            centerX, 15, 0xFFFFFF);

        // Show current active model
        ModelConfig active = AIModelConfig.getInstance().getActiveModel();
        // Drawn only when getActiveModel returns non-null, placed 20 above the close button's row.
        if (active != null) {
            context.method_27534(this.field_22793,
                class_2561.method_43469("aibuilder.config.current", active.getName()).method_27692(class_124.field_1075),
                centerX, this.field_22790 - 50, 0xFFFFFF);
        }

        // Show hint when no models
        if (AIModelConfig.getInstance().getModels().isEmpty()) {
            // The two hint lines sit 20 apart around the vertical middle of the screen.
            context.method_27534(this.field_22793,
                class_2561.method_43471("aibuilder.config.empty").method_27692(class_124.field_1080),
                centerX, this.field_22790 / 2 - 20, 0xFFFFFF);
            context.method_27534(this.field_22793,
                class_2561.method_43471("aibuilder.config.empty_hint").method_27692(class_124.field_1063),
                centerX, this.field_22790 / 2, 0xFFFFFF);
        }
    }

    @Override
    public void method_25419() {
        // Passes back the parent screen given to the constructor; the superclass method is not
        // called.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
