package cn.renbevo.aibuilder.client;

import cn.renbevo.aibuilder.client.mode.BuilderMode;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Client entrypoint: the builder-mode key and the chat hook.
 */
@Environment(EnvType.CLIENT)
public class AibuilderClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        class_304 toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.aibuilder.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "key.categories.aibuilder"));

        // Every press since the last tick toggles once, so two quick presses leave the mode as it was.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (toggleKey.method_1436()) BuilderMode.getInstance().toggle();
        });

        // A message that builder mode takes is not sent to the server.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> !BuilderMode.getInstance().handleChatMessage(message));
    }
}
