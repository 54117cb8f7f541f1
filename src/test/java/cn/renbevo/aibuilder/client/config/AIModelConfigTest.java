/*
 * Checks that AIModelConfig is read back from config/aibuilder.json after a fresh load, and that
 * the active model follows its row as rows are removed.
 */
package cn.renbevo.aibuilder.client.config;

import cn.renbevo.aibuilder.TestGame;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AIModelConfigTest {
    private static ModelConfig model(String name) {
        return new ModelConfig(name, ProviderType.DEEPSEEK, "", "key-" + name, "deepseek-chat");
    }

    /**
     * Drops the loaded settings, so the next getInstance reads config/aibuilder.json as a new game would.
     */
    private static AIModelConfig reload() throws Exception {
        Field instance = AIModelConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton field; null as the first argument of set is what a static
        // field takes.
        instance.set(null, null);
        return AIModelConfig.getInstance();
    }

    @Test
    void modelsAreReadBackFromTheFileAndTheActiveOneSurvivesRemovals() throws Exception {
        TestGame.clearModels();
        AIModelConfig config = AIModelConfig.getInstance();
        config.addModel(model("a"));
        config.addModel(model("b"));
        config.addModel(model("c"));
        // Only the first addModel finds no active model, so "a" at row 0 stays active after "b"
        // and "c".
        assertEquals("a", config.getActiveModel().getName());
        config.setActiveModelIndex(2);
        // Trace: with "c" active at row 2, removing row 0 shifts it to row 1, which the reload
        // below reads back.
        config.removeModel(0);

        config = reload();
        assertEquals("[b (deepseek-chat), c (deepseek-chat)]", config.getModels().toString());
        assertEquals(1, config.getActiveModelIndex());
        assertEquals("key-c", config.getActiveModel().getApiKey());
        assertEquals(ProviderType.DEEPSEEK, config.getActiveModel().getProviderType());

        // Removing the active row sets the index to -1, and that is saved.
        config.removeModel(1);
        assertNull(reload().getActiveModel());
        // Only "b" remains at row 0, so "d" lands at row 1 and, with none active, becomes active.
        reload().addModel(model("d"));
        assertEquals("d", reload().getActiveModel().getName());
    }
}
