// Game stand-in: plays Minecraft and Fabric Loader for the mod, driven by commands on standard input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class GameStandIn {
    public static void main(String[] args) throws Exception {
        List<ModMenuApi> modMenus = new ArrayList<>();
        for (URL mod : Collections.list(GameStandIn.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject entrypoints;
            try (InputStreamReader reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) create(entrypoint)).onInitializeClient();
            }
            if (entrypoints.has("modmenu")) {
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("modmenu")) modMenus.add((ModMenuApi) create(entrypoint));
            }
        }
        class_310 client = class_310.method_1551();
        client.field_1724 = new class_746(new class_2338(0, 64, 0), class_2350.field_11035);
        System.out.println("Player at (0, 64, 0) facing south. Commands: menu, click N, type N TEXT, key, chat TEXT, wait SECONDS, placements, quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    // Mod Menu passes its own screen as the parent; here the parent is null.
                    case "menu" -> client.method_1507(modMenus.get(0).getModConfigScreenFactory().create(null));
                    case "click" -> {
                        class_4185 button = (class_4185) client.field_1755.method_25396().get(Integer.parseInt(words[1]));
                        if (button.field_22763) button.method_25306();
                    }
                    case "type" -> ((class_342) client.field_1755.method_25396().get(Integer.parseInt(words[1])))
                        .method_1852(words.length > 2 ? words[2] : "");
                    case "key" -> {
                        KeyBindingHelper.KEY_BINDINGS.get(0).press();
                        // The end-of-tick event fires only here, once per key press, while the
                        // game fires it every tick.
                        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                    }
                    case "chat" -> {
                        String message = line.trim().substring(4).trim();
                        if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) {
                            System.out.println("<Player> " + message);
                        }
                    }
                    case "wait" -> {
                        long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                        do {
                            // Queued tasks run only during wait, not each frame as in the game.
                            client.runTasks();
                            Thread.sleep(20);
                        } while (System.currentTimeMillis() < end);
                        client.runTasks();
                    }
                    case "placements" -> printPlacements();
                    case "" -> { }
                    default -> System.out.println("Unknown command: " + words[0]);
                }
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
            printScreen(client.field_1755);
        }
    }

    private static Object create(JsonElement entrypoint) throws Exception {
        // Only a class-name string with a public no-argument constructor works here; Fabric Loader
        // also takes entry objects with an adapter and value, and field or method references.
        return Class.forName(entrypoint.getAsString()).getConstructor().newInstance();
    }

    private static void printScreen(class_437 screen) {
        if (screen == null) return;
        System.out.println("== " + screen.field_22785.getString());
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0);
        context.drawn.forEach(text -> System.out.println("   " + text.getString()));
        List<Object> widgets = screen.method_25396();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i) instanceof class_4185 button) {
                System.out.println("  " + i + " [" + button.method_25369().getString() + "]" + (button.field_22763 ? "" : " (inactive)"));
            } else if (widgets.get(i) instanceof class_342 field) {
                String text = field.method_1882();
                System.out.println("  " + i + " " + (text.isEmpty() ? "(" + field.placeholder.getString() + ")" : "\"" + text + "\""));
            }
        }
    }

    private static void printPlacements() {
        SchematicPlacementManager manager = DataManager.getSchematicPlacementManager();
        if (manager.getPlacements().isEmpty()) System.out.println("No placements");
        for (SchematicPlacement placement : manager.getPlacements()) {
            System.out.println((placement == manager.getSelected() ? "* " : "  ") + placement.name() + " at ("
                + placement.origin().x() + ", " + placement.origin().y() + ", " + placement.origin().z() + ")");
            placement.schematic().regions.forEach((name, region) -> {
                Map<String, Integer> counts = new TreeMap<>();
                for (String block : region.blocks()) counts.merge(block, 1, Integer::sum);
                System.out.println("    " + name + " " + region.sizeX() + "x" + region.sizeY() + "x" + region.sizeZ() + " " + counts);
            });
        }
    }
}
