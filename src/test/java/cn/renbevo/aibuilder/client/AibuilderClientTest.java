/*
 * Starts each client entrypoint listed in fabric.mod.json as the game would, then drives builder
 * mode through the registered key and the chat event while no model is configured. pressKey
 * presses the first registered binding and fires the end-tick event, so the tick handler's loop
 * sees one press and toggles once.
 */
package cn.renbevo.aibuilder.client;

import cn.renbevo.aibuilder.TestGame;
import cn.renbevo.aibuilder.client.mode.BuilderMode;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1074;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AibuilderClientTest {
    private static void pressKey(class_310 client) {
        KeyBindingHelper.KEY_BINDINGS.get(0).press();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    @Test
    void theKeyTogglesBuilderModeWhichTakesTheChat() throws Exception {
        try (InputStreamReader mod = new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Each class named under entrypoints.client is built with its no-argument constructor
            // and initialized, which registers the key binding and the chat hook.
            for (JsonElement entrypoint : JsonParser.parseReader(mod).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        TestGame.clearModels();
        class_310 client = TestGame.client();
        // BuilderMode is a singleton that other tests may leave active, so it is switched off
        // first, and the first press below then turns it on.
        if (BuilderMode.getInstance().isActive()) BuilderMode.getInstance().toggle();
        client.field_1724.messages.clear();
        // With the mode off, the hook returns true and the message would go to the server.
        assertTrue(ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage("hello"));

        pressKey(client);
        assertTrue(BuilderMode.getInstance().isActive());
        assertTrue(TestGame.chat().contains(class_1074.method_4662("aibuilder.mode.entered")));
        assertTrue(TestGame.chat().contains(class_1074.method_4662("aibuilder.mode.no_model")));
        // False means builder mode took the message. With no model configured it answers with
        // configure_first, which must be the last chat line.
        assertFalse(ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage("a small house"));
        assertTrue(TestGame.chat().endsWith(class_1074.method_4662("aibuilder.mode.configure_first")));

        pressKey(client);
        assertFalse(BuilderMode.getInstance().isActive());
        assertTrue(TestGame.chat().endsWith(class_1074.method_4662("aibuilder.mode.exited")));
        // One binding only, so KEY_BINDINGS.get(0) in pressKey is this mod's key.
        assertEquals(1, KeyBindingHelper.KEY_BINDINGS.size());
    }
}
