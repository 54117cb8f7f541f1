/*
 * Opens the config screen through ModMenuIntegration's factory and checks its rows by their button
 * labels, which hold the name and the provider's display name. The active row starts with "▶ " and
 * the others with two spaces.
 */
package cn.renbevo.aibuilder.client.gui;

import cn.renbevo.aibuilder.TestGame;
import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_4185;

import org.junit.jupiter.api.Test;

import static cn.renbevo.aibuilder.TestGame.buttons;
import static cn.renbevo.aibuilder.TestGame.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AIBuilderConfigScreenTest {
    private static void open() {
        // The factory is given a null parent screen.
        TestGame.client().method_1507(new ModMenuIntegration().getModConfigScreenFactory().create(null));
    }

    private static List<String> rows() {
        // Every model here uses OPENAI, so "[OpenAI]" picks out exactly the row buttons.
        return buttons().stream().filter(label -> label.contains("[OpenAI]")).toList();
    }

    @Test
    void pagesSelectsAndDeletesRows() {
        TestGame.clearModels();
        for (int i = 0; i < 10; i++) AIModelConfig.getInstance().addModel(new ModelConfig("m" + i, ProviderType.OPENAI, "", "", "gpt"));
        open();
        // Ten models, but a page shows eight rows.
        assertEquals(8, rows().size());
        assertEquals("▶ m0 [OpenAI]", rows().get(0));

        click(class_1074.method_4662("aibuilder.ui.next_page"));
        // The next page starts at m2, not m8: the page stops at the last eight rows, m2 to m9.
        assertEquals("  m2 [OpenAI]", rows().get(0));
        // Clicking a row makes that model active in AIModelConfig, not only on screen.
        click("  m9");
        assertEquals("▶ m9 [OpenAI]", rows().get(7));
        assertEquals("m9", AIModelConfig.getInstance().getActiveModel().getName());

        // The ✕ right after the row of m5 deletes m5; the page pulls back to the last eight rows.
        List<Object> widgets = TestGame.client().field_1755.method_25396();
        ((class_4185) widgets.get(buttons().indexOf("  m5 [OpenAI]") + 1)).method_25306();
        // Nine rows remain, so the page now shows m1 to m9.
        assertEquals(List.of("  m1", "  m2", "  m3", "  m4", "  m6", "  m7", "  m8", "▶ m9"),
            rows().stream().map(row -> row.substring(0, 4)).toList());
        // removeModel moved m9's index down with the removed row, so it is still active.
        assertEquals("m9", AIModelConfig.getInstance().getActiveModel().getName());
    }

    @Test
    void drawsTheHintWithoutModels() {
        TestGame.clearModels();
        open();
        assertTrue(TestGame.drawn().contains(class_1074.method_4662("aibuilder.config.empty_hint")));
        // With no models, only the add and close buttons are shown.
        assertEquals(List.of(class_1074.method_4662("aibuilder.config.add_model"), class_1074.method_4662("aibuilder.ui.close")), buttons());
    }
}
