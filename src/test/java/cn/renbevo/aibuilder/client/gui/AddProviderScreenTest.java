/*
 * Walks the add-provider flow against local servers: pick a provider, fill in URL and key, fetch
 * the model list, pick a model on ModelSelectScreen and save. A second test checks that a list
 * arriving after another provider is picked is dropped. Fetches finish off the test thread, so
 * results appear only once runTasksUntil has run the client's tasks.
 */
package cn.renbevo.aibuilder.client.gui;

import cn.renbevo.aibuilder.TestGame;
import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.minecraft.class_1074;

import org.junit.jupiter.api.Test;

import standin.ModelServerStandIn;

import static cn.renbevo.aibuilder.TestGame.buttons;
import static cn.renbevo.aibuilder.TestGame.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AddProviderScreenTest {
    @Test
    void fetchesPicksAndSavesACustomProvider() throws Exception {
        List<String> ids = new ArrayList<>();
        // Fourteen ids, builder-00 to builder-13. Two digits keep the labels the same length, and
        // fourteen is more than one page of twelve.
        for (int i = 0; i < 14; i++) ids.add(String.format("builder-%02d", i));
        HttpServer server = ModelServerStandIn.start(0, "secret", ids);
        // No trailing slash, so the saved base URL is compared exactly below.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
        try {
            TestGame.clearModels();
            TestGame.client().method_1507(new ModMenuIntegration().getModConfigScreenFactory().create(null));
            click(class_1074.method_4662("aibuilder.config.add_model"));
            click("OpenAI compatible");
            // With "OpenAI compatible" picked, field 0 takes the URL and field 1 takes the key.
            TestGame.fields().get(0).method_1852(url);
            TestGame.fields().get(1).method_1852("secret");
            click(class_1074.method_4662("aibuilder.add.fetch_models"));
            String firstModel = class_1074.method_4662("aibuilder.add.model", "builder-00");
            // The model button shows the first fetched id, formatted through aibuilder.add.model.
            TestGame.runTasksUntil(() -> buttons().contains(firstModel));
            // The success text carries the count of ids, 14.
            assertTrue(TestGame.drawn().contains(class_1074.method_4662("aibuilder.add.fetch_success", 14)));

            click(firstModel);
            assertInstanceOf(ModelSelectScreen.class, TestGame.client().field_1755);
            // A page of the select screen lists twelve ids before its other buttons.
            assertEquals(ids.subList(0, 12), buttons().subList(0, 12));
            click(class_1074.method_4662("aibuilder.ui.next_page"));
            // The next page starts at builder-02: like the config screen, it stops at the last
            // twelve.
            assertEquals(ids.subList(2, 14), buttons().subList(0, 12));
            // Picking builder-13 returns to the add screen, where save is clicked.
            click("builder-13");
            click(class_1074.method_4662("aibuilder.add.save"));
        } finally {
            server.stop(0);
        }
        // After saving, the config screen is open again.
        assertInstanceOf(AIBuilderConfigScreen.class, TestGame.client().field_1755);
        // clearModels left no model active, so addModel makes the saved one active.
        ModelConfig saved = AIModelConfig.getInstance().getActiveModel();
        // The name is the provider's display name, and the URL, key and id are stored as typed.
        assertEquals(List.of("OpenAI compatible", ProviderType.CUSTOM, url, "secret", "builder-13"),
            List.of(saved.getName(), saved.getProviderType(), saved.getBaseUrl(), saved.getApiKey(), saved.getModel()));
        assertTrue(buttons().contains("▶ OpenAI compatible [OpenAI compatible]"));
    }

    @Test
    void dropsAListThatArrivesAfterAnotherProviderIsPicked() throws Exception {
        // Holds the /models response until the test has switched to DeepSeek, so the list arrives
        // late.
        CountDownLatch picked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/models", exchange -> {
            try {
                // Blocks the server's handler thread, not the test thread.
                picked.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"data\":[{\"id\":\"late-model\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TestGame.client().method_1507(new AddProviderScreen(null));
            click("OpenAI compatible");
            TestGame.fields().get(0).method_1852("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
            click(class_1074.method_4662("aibuilder.add.fetch_models"));
            // Another provider is picked while the fetch is still waiting.
            click("DeepSeek");
            // Releases the held response, which now arrives after the switch.
            picked.countDown();
            TestGame.runTasksUntil(() -> buttons().contains(class_1074.method_4662("aibuilder.add.fetch_models")));
        } finally {
            server.stop(0);
        }
        // The late list must not show up as a model button.
        assertFalse(buttons().contains(class_1074.method_4662("aibuilder.add.model", "late-model")), buttons().toString());
    }
}
