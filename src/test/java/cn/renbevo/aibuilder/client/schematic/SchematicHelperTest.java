/*
 * Checks SchematicHelper.loadAISchematic against the stubbed game. A 5x5x5 structure given as JSON
 * must be written as a .litematic file, added as the newest placement five blocks in front of the
 * player, and read back block for block. Bad sizes, broken JSON and a missing player must each
 * give false. kindAt feeds both the JSON that structure builds and the expected blocks, so the two
 * always agree.
 */
package cn.renbevo.aibuilder.client.schematic;

import cn.renbevo.aibuilder.TestGame;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchematicHelperTest {
    /**
     * Five kinds and air make a palette of six, so 3 bits an entry: entry 21 starts at bit 63 and
     * straddles the first two longs.
     */
    private static final String[] KINDS = {"minecraft:air", "minecraft:stone", "minecraft:oak_planks", "minecraft:glass",
        "minecraft:bricks", "minecraft:oak_log"};

    /**
     * Cycles through the six kinds by (x + 2y + 3z) mod 6, so neighbouring cells differ. For
     * example, (1, 2, 3) gives 14 mod 6 = 2, oak_planks, and (0, 0, 0) gives air.
     */
    private static String kindAt(int x, int y, int z) {
        return KINDS[(x + 2 * y + 3 * z) % KINDS.length];
    }

    private static String structure(int size) {
        JsonArray blocks = new JsonArray();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    // Air cells are left out of the JSON, so the loader must fill every unlisted
                    // position with air, which the read-back loop checks.
                    if (kindAt(x, y, z).equals("minecraft:air")) continue;
                    JsonObject block = new JsonObject();
                    block.addProperty("x", x);
                    block.addProperty("y", y);
                    block.addProperty("z", z);
                    block.addProperty("block", kindAt(x, y, z));
                    blocks.add(block);
                }
            }
        }
        return "{\"size\":{\"x\":" + size + ",\"y\":" + size + ",\"z\":" + size + "},\"blocks\":" + blocks + "}";
    }

    @Test
    void writesTheFileAndPlacesItFiveBlocksInFront() {
        class_310 client = TestGame.client();
        // Facing east steps along +x in the stub, so five blocks in front of (10, 70, -3) is (15,
        // 70, -3).
        client.field_1724 = new class_746(new class_2338(10, 70, -3), class_2350.field_11034);
        try {
            assertTrue(SchematicHelper.loadAISchematic(structure(5), "mixed house"));
        } finally {
            client.field_1724 = null;
        }
        assertTrue(Files.exists(Path.of("schematics", "mixed_house.litematic")));

        List<SchematicPlacement> placements = DataManager.getSchematicPlacementManager().getPlacements();
        // The placement manager is static and keeps placements from earlier calls, so only the
        // newest one belongs to this load.
        SchematicPlacement placement = placements.get(placements.size() - 1);
        assertEquals(new class_2338(15, 70, -3), placement.origin());
        LitematicaSchematic.Region region = placement.schematic().regions.get("AIRegion");
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                for (int z = 0; z < 5; z++) {
                    assertEquals(kindAt(x, y, z), region.blockAt(x, y, z), x + "," + y + "," + z);
                }
            }
        }
    }

    @Test
    void refusesABadSizeMalformedJsonAndNoPlayer() {
        TestGame.client();
        assertFalse(SchematicHelper.loadAISchematic("{\"size\":{\"x\":3,\"y\":0,\"z\":3},\"blocks\":[]}", "flat"));
        assertFalse(SchematicHelper.loadAISchematic("{\"size\":{\"x\":33,\"y\":1,\"z\":1},\"blocks\":[]}", "wide"));
        assertFalse(SchematicHelper.loadAISchematic("{\"size\": {\"x\": 3", "broken"));
        class_310.method_1551().field_1724 = null;
        assertFalse(SchematicHelper.loadAISchematic(structure(2), "nobody"));
    }
}
