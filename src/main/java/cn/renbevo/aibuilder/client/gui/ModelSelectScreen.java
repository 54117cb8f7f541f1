/*
 * Pages through a list of model names twelve at a time and reports the clicked name to the
 * onSelect callback given by the caller. Choosing an entry only calls onSelect, leaving the
 * callback to decide which screen comes next; the back button returns to parent without calling
 * it. scrollOffset is the only changing state, and each page button rebuilds the widgets through
 * method_25426.
 */
package cn.renbevo.aibuilder.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen to select a model from the fetched list.
 * Shows models in a paged list.
 */
@Environment(EnvType.CLIENT)
public class ModelSelectScreen extends class_437 {
    private final class_437 parent;
    /**
     * Held as passed in; the page bounds and the count in method_25394 read it on each build.
     */
    private final List<String> models;
    private final Consumer<String> onSelect;
    /**
     * The page buttons keep it between 0 and models.size() - 12.
     */
    private int scrollOffset = 0;

    public ModelSelectScreen(class_437 parent, List<String> models, Consumer<String> onSelect) {
        super(class_2561.method_43471("aibuilder.select.title"));
        this.parent = parent;
        this.models = models;
        this.onSelect = onSelect;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();

        int centerX = this.field_22789 / 2;
        int buttonWidth = 280;
        int buttonHeight = 20;
        int spacing = 22;
        int startY = 40;
        int maxVisible = 12;

        // Shows up to twelve entries from scrollOffset; with 30 models at offset 18 the loop
        // covers indices 18 to 29.
        for (int i = scrollOffset; i < Math.min(models.size(), scrollOffset + maxVisible); i++) {
            String model = models.get(i);
            int y = startY + (i - scrollOffset) * spacing;

            // Names over 45 characters are shown as their first 42 plus three dots, but the full
            // name still goes to onSelect.
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470(truncate(model, 45)),
                btn -> {
                    onSelect.accept(model);
                }
            ).method_46434(centerX - buttonWidth / 2, y, buttonWidth, buttonHeight).method_46431());
        }

        // Navigation
        if (models.size() > maxVisible) {
            // The page buttons sit below all twelve slots, at y 40 + 12 * 22 + 5 = 309, even on a
            // short last page.
            int navY = startY + maxVisible * spacing + 5;
            this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aibuilder.ui.prev_page"),
                btn -> { scrollOffset = Math.max(0, scrollOffset - maxVisible); this.method_25426(); }
            ).method_46434(centerX - buttonWidth - 5, navY, buttonWidth, buttonHeight).method_46431());

            // Next stops at the last full page: 30 models give offsets 0, 12, 18, and Prev from 18
            // gives 6 and then 0.
            this.method_37063(class_4185.method_46430(
                class_2561.method_43471("aibuilder.ui.next_page"),
                btn -> { scrollOffset = Math.min(models.size() - maxVisible, scrollOffset + maxVisible); this.method_25426(); }
            ).method_46434(centerX + 5, navY, buttonWidth, buttonHeight).method_46431());
        }

        // Back button
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("aibuilder.ui.back"),
            btn -> this.method_25419()
        ).method_46434(10, 10, 60, buttonHeight).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        context.method_27534(this.field_22793,
            class_2561.method_43471("aibuilder.select.header").method_27695(class_124.field_1065, class_124.field_1067),
            centerX, 15, 0xFFFFFF);

        // The count is the full list size, not the number of entries shown on the current page.
        context.method_27534(this.field_22793,
            class_2561.method_43469("aibuilder.select.count", models.size()).method_27692(class_124.field_1080),
            centerX, 28, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        // Returns to parent without calling onSelect, so the caller's state is left unchanged.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    private static String truncate(String s, int max) {
        return s.length() > max ? s.substring(0, max - 3) + "..." : s;
    }
}
