// Stand-in for Minecraft's Registries (intermediary class_7923): a block registry of a short list of vanilla blocks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7923 {
    public static final Blocks field_41175 = new Blocks();

    public static class Blocks {
        private final Map<class_2960, class_2248> byId = new HashMap<>();
        private final Map<class_2248, class_2960> ids = new HashMap<>();

        private Blocks() {
            register("air", class_2246.field_10124);
            // Other vanilla blocks are unknown here and read back as air.
            for (String id : new String[] {"stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "glass",
                    "glass_pane", "bricks", "stone_bricks", "oak_log", "oak_planks", "oak_stairs", "oak_slab", "oak_door",
                    "oak_fence", "spruce_planks", "birch_planks", "white_wool", "torch", "glowstone", "water"}) {
                register(id, new class_2248());
            }
        }

        private void register(String path, class_2248 block) {
            class_2960 id = new class_2960("minecraft", path);
            byId.put(id, block);
            ids.put(block, id);
        }

        public class_2248 method_10223(class_2960 id) {
            return byId.getOrDefault(id, class_2246.field_10124);
        }

        public class_2960 method_10221(class_2248 block) {
            // Unregistered blocks give null; Minecraft gives the default id, minecraft:air.
            return ids.get(block);
        }
    }
}
