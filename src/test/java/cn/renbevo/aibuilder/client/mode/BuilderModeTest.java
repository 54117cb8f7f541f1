/*
 * Drives BuilderMode.handleChatMessage with a CUSTOM model that points at a local server from
 * ModelServerStandIn. It checks that a request ends in a Litematica schematic placement, and that
 * an HTTP error and a stopped server are both reported in chat.
 */
package cn.renbevo.aibuilder.client.mode;

import cn.renbevo.aibuilder.TestGame;
import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import com.sun.net.httpserver.HttpServer;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ModelServerStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BuilderModeTest {
    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // The server serves one model id, builder-1; "missing" is used below to get a 404.
        server = ModelServerStandIn.start(0, "secret", List.of("builder-1"));
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void builderModeOn() {
        TestGame.client().field_1724.messages.clear();
        // BuilderMode is a singleton shared with other tests, so each test turns it on if needed
        // and starts with an empty chat.
        if (!BuilderMode.getInstance().isActive()) BuilderMode.getInstance().toggle();
    }

    private static void useModel(String model) {
        // Clearing first makes the new model row 0 and the active one. The server's current port
        // is read each time, so a restarted server is picked up.
        TestGame.clearModels();
        AIModelConfig.getInstance().addModel(new ModelConfig("Stand-in", ProviderType.CUSTOM,
            "http://127.0.0.1:" + server.getAddress().getPort() + "/v1", "secret", model));
    }

    @Test
    void aChatMessageEndsInAPlacementInFrontOfThePlayer() throws Exception {
        useModel("builder-1");
        assertTrue(BuilderMode.getInstance().handleChatMessage("a 4x3x5 hut of minecraft:oak_planks"));
        // The second message arrives while the first is still processing; it is taken all the
        // same, and the chat ends with the processing text.
        assertTrue(BuilderMode.getInstance().handleChatMessage("and a tower"));
        assertTrue(TestGame.chat().endsWith(class_1074.method_4662("aibuilder.mode.processing")));

        TestGame.runTasksUntil(() -> TestGame.chat().contains(class_1074.method_4662("aibuilder.mode.build_done")));
        List<SchematicPlacement> placements = DataManager.getSchematicPlacementManager().getPlacements();
        // The last placement is the new one; the manager may hold placements from earlier runs.
        SchematicPlacement placement = placements.get(placements.size() - 1);
        // Five blocks along z from the position (0, 64, 0) that TestGame gives field_1724.
        assertEquals(new class_2338(0, 64, 5), placement.origin());
        LitematicaSchematic.Region region = placement.schematic().regions.get("AIRegion");
        assertEquals(List.of(4, 3, 5), List.of(region.sizeX(), region.sizeY(), region.sizeZ()));
        // 48 planks: the 4x5 floor is 20, and each of the two wall layers above is the 4x5 ring of
        // 2×4 + 2×3 = 14, so 20 + 28 = 48.
        assertEquals(48, Arrays.stream(region.blocks()).filter("minecraft:oak_planks"::equals).count());
    }

    @Test
    void aFailedRequestIsShownAndFreesTheMode() throws Exception {
        useModel("missing");
        BuilderMode.getInstance().handleChatMessage("a hut");
        // The 404 text from httpError is shown in chat along with generate_failed.
        TestGame.runTasksUntil(() -> TestGame.chat().contains("HTTP 404"));
        assertTrue(TestGame.chat().contains(class_1074.method_4662("aibuilder.mode.generate_failed")));

        // With the server stopped the request cannot connect, which shows request_exception
        // instead of an HTTP error.
        server.stop(0);
        try {
            BuilderMode.getInstance().handleChatMessage("a hut");
            // request_exception formatted with an empty argument gives the text before the detail,
            // so contains matches whatever the error detail is.
            TestGame.runTasksUntil(() -> TestGame.chat().contains(class_1074.method_4662("aibuilder.mode.request_exception", "")));
        } finally {
            // Restarted in finally so later tests and @AfterAll have a running server; it may get
            // a new port, which useModel reads.
            server = ModelServerStandIn.start(0, "secret", List.of("builder-1"));
        }
    }
}
