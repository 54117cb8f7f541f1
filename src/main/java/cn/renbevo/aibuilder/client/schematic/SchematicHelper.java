/*
 * Turns a JSON building description into a Litematica schematic file and registers a placement for
 * it through Litematica's placement manager. loadAISchematic parses and bounds-checks the size and
 * maps each listed block id to a default block state. It then hands that map to buildLitematicNBT,
 * which builds a palette and bit-packs one palette index per cell with packEntry.
 * saveSchematicToFile writes the result under a relative directory, and loadInLitematica reads it
 * back from that file and places it. loadAISchematic catches anything thrown below it, so its
 * caller only ever sees true or false.
 */
package cn.renbevo.aibuilder.client.schematic;

import cn.renbevo.aibuilder.Aibuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Schematic 生成与加载辅助类
 */
@Environment(EnvType.CLIENT)
public class SchematicHelper {
    /**
     * Relative path, so it resolves against the process's working directory; loadInLitematica
     * reads back from the written file's parent, which is this directory.
     */
    private static final String SCHEMATIC_DIR = "schematics";
    /**
     * Single region key, used both for the region data and for its entry in Metadata.RegionSizes,
     * so the two stay matched.
     */
    private static final String REGION_NAME = "AIRegion";

    /**
     * 从 AI 返回的 JSON 数据构建 Litematica Schematic NBT 并加载到 Litematica mod 中
     */
    public static boolean loadAISchematic(String jsonData, String schematicName) {
        // Malformed JSON, missing fields and wrong types all throw and end up as false below.
        try {
            // The whole string must parse as one JSON object; getAsJsonObject throws if the top
            // level is an array or a primitive.
            JsonObject json = JsonParser.parseString(jsonData).getAsJsonObject();

            // 解析尺寸
            JsonObject sizeObj = json.getAsJsonObject("size");
            int sizeX = sizeObj.get("x").getAsInt();
            int sizeY = sizeObj.get("y").getAsInt();
            int sizeZ = sizeObj.get("z").getAsInt();
            // Each side must be 1 to 32, the limit the prompt names, so a 1000x1000x1000 reply is
            // refused before its billion cells are packed.
            if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0 || sizeX > 32 || sizeY > 32 || sizeZ > 32) {
                Aibuilder.LOGGER.error("Invalid schematic size: {}x{}x{}", sizeX, sizeY, sizeZ);
                return false;
            }

            // 解析方块数据
            JsonArray blocks = json.getAsJsonArray("blocks");
            // Positions are stored as given, and a later entry at the same position replaces an
            // earlier one; only positions inside the size box are read back when packing.
            Map<class_2338, class_2680> blockMap = new HashMap<>();
            for (JsonElement el : blocks) {
                JsonObject block = el.getAsJsonObject();
                int x = block.get("x").getAsInt();
                int y = block.get("y").getAsInt();
                int z = block.get("z").getAsInt();
                String blockId = block.get("block").getAsString();

                // Unknown ids give null and are dropped one by one instead of failing the whole
                // build.
                class_2680 state = parseBlockState(blockId);
                if (state != null) {
                    blockMap.put(new class_2338(x, y, z), state);
                }
            }

            // 构建 NBT
            class_2487 nbt = buildLitematicNBT(sizeX, sizeY, sizeZ, blockMap, schematicName);

            // 保存到文件
            Path schematicPath = saveSchematicToFile(nbt, schematicName);
            // A failed write stops here, before Litematica is asked to read the file.
            if (schematicPath == null) return false;

            // 通过 Litematica API 加载
            return loadInLitematica(schematicPath.toFile(), schematicName);
        } catch (Exception e) {
            Aibuilder.LOGGER.error("Failed to load AI schematic", e);
            return false;
        }
    }

    /**
     * Bare ids such as "stone" get the minecraft namespace, while namespaced ids are kept as they
     * are. A lookup result equal to class_2246.field_10124 is treated as a miss unless the input
     * literally named air ("air" or "minecraft:air"). Only the block's default state is returned,
     * so any properties are not parsed. Anything thrown while building the id or looking it up is
     * logged as an unknown block and gives null.
     */
    private static class_2680 parseBlockState(String blockId) {
        try {
            class_2960 id = blockId.contains(":") ? new class_2960(blockId) : new class_2960("minecraft", blockId);
            class_2248 block = class_7923.field_41175.method_10223(id);
            if (block == class_2246.field_10124 && !"minecraft:air".equals(blockId) && !"air".equals(blockId)) {
                return null;
            }
            return block.method_9564();
        } catch (Exception e) {
            Aibuilder.LOGGER.warn("Unknown block: {}", blockId);
            return null;
        }
    }

    /**
     * 构建 Litematica 格式的 NBT 数据
     */
    private static class_2487 buildLitematicNBT(int sizeX, int sizeY, int sizeZ, Map<class_2338, class_2680> blockMap, String name) {
        class_2487 root = new class_2487();

        // Block state palette
        List<class_2680> palette = new ArrayList<>();
        palette.add(class_2246.field_10124.method_9564()); // 空气始终在索引 0
        // paletteMap mirrors palette as a state-to-index map; each distinct state gets one index,
        // assigned in blockMap's iteration order.
        Map<class_2680, Integer> paletteMap = new HashMap<>();
        paletteMap.put(class_2246.field_10124.method_9564(), 0);

        // Air listed explicitly in the JSON is already present at index 0, so it is not added
        // twice.
        for (class_2680 state : blockMap.values()) {
            if (!paletteMap.containsKey(state)) {
                paletteMap.put(state, palette.size());
                palette.add(state);
            }
        }

        // 计算每个方块需要多少位
        int paletteSize = palette.size();
        // Bits per entry is the bit length of the highest index, with a floor of 2. For a palette
        // of 5 states the highest index is 4, and 32 - numberOfLeadingZeros(4) = 3 bits; palettes
        // of 1 or 2 states still use 2 bits.
        int bitsPerBlock = Math.max(2, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
        // 打包 block 数据
        int totalVolume = Math.multiplyExact(Math.multiplyExact(sizeX, sizeY), sizeZ);
        // Rounds the total bit count up to whole longs. For example, 4x4x4 = 64 cells at 2 bits is
        // 128 bits, or 2 longs; 3x3x3 = 27 cells at 3 bits is 81 bits, and (81 + 63) / 64 = 2
        // longs.
        int longArraySize = Math.toIntExact((((long) totalVolume * bitsPerBlock) + 63) / 64);
        long[] blockData = new long[longArraySize];

        // Mask of the low bitsPerBlock bits, for example 0b111 for 3 bits; it keeps an index from
        // spilling into the neighbouring entry.
        long maxEntryValue = (1L << bitsPerBlock) - 1;
        int blockIndex = 0;

        // Litematica 使用 x, z, y 的顺序
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    class_2338 pos = new class_2338(x, y, z);
                    // Unlisted cells become air, matching rule 3 of the prompt, and paletteIdx
                    // likewise falls back to 0, the air slot.
                    class_2680 state = blockMap.getOrDefault(pos, class_2246.field_10124.method_9564());
                    int paletteIdx = paletteMap.getOrDefault(state, 0);

                    // 打包到 long 数组中
                    packEntry(blockData, blockIndex, paletteIdx, bitsPerBlock, maxEntryValue);

                    blockIndex++;
                }
            }
        }

        // 构建 palette NBT
        class_2499 paletteNbt = new class_2499();
        // Palette entries store only the block's Name, with no properties, which fits
        // parseBlockState returning default states only.
        for (class_2680 state : palette) {
            class_2487 entry = new class_2487();
            // The Name comes from method_10221 on the same registry that parseBlockState reads;
            // for example, "stone" from the JSON is written in its namespaced text form.
            class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
            entry.method_10582("Name", blockId.toString());
            paletteNbt.add(entry);
        }

        // 构建 region NBT
        class_2487 regionData = new class_2487();
        regionData.method_10566("BlockStatePalette", paletteNbt);
        // BlockStates holds indices into the palette list written just above, so reordering either
        // one alone would change which block each cell decodes to.
        regionData.method_10566("BlockStates", new class_2501(blockData));
        regionData.method_10566("Entities", new class_2499());
        regionData.method_10566("TileEntities", new class_2499());

        // The region sits at offset 0,0,0 within the schematic, so the enclosing box below starts
        // there too.
        class_2487 pos = new class_2487();
        pos.method_10569("x", 0);
        pos.method_10569("y", 0);
        pos.method_10569("z", 0);
        regionData.method_10566("Position", pos);

        class_2487 size = new class_2487();
        size.method_10569("x", sizeX);
        size.method_10569("y", sizeY);
        size.method_10569("z", sizeZ);
        regionData.method_10566("Size", size);

        class_2487 regions = new class_2487();
        regions.method_10566(REGION_NAME, regionData);

        // 构建 Metadata
        class_2487 metadata = new class_2487();
        metadata.method_10582("Author", "AIbuilder");
        metadata.method_10582("Description", name);
        metadata.method_10582("Name", name);

        class_2487 enclosingBox = new class_2487();
        class_2487 boxPos1 = new class_2487();
        boxPos1.method_10569("x", 0);
        boxPos1.method_10569("y", 0);
        boxPos1.method_10569("z", 0);
        class_2487 boxPos2 = new class_2487();
        // pos2 is inclusive, hence size - 1; for example, a side of 5 spans 0 to 4.
        boxPos2.method_10569("x", sizeX - 1);
        boxPos2.method_10569("y", sizeY - 1);
        boxPos2.method_10569("z", sizeZ - 1);
        enclosingBox.method_10566("pos1", boxPos1);
        enclosingBox.method_10566("pos2", boxPos2);
        metadata.method_10566("EnclosingBox", enclosingBox);

        class_2487 regionSizes = new class_2487();
        class_2487 regionSize = new class_2487();
        regionSize.method_10569("x", sizeX);
        regionSize.method_10569("y", sizeY);
        regionSize.method_10569("z", sizeZ);
        regionSizes.method_10566(REGION_NAME, regionSize);
        metadata.method_10566("RegionSizes", regionSizes);

        metadata.method_10569("RegionCount", 1);
        metadata.method_10569("TotalBlocks", blockMap.size());
        metadata.method_10569("TotalVolume", totalVolume);
        metadata.method_10544("TimeCreated", System.currentTimeMillis());
        metadata.method_10544("TimeModified", System.currentTimeMillis());

        // 组装最终 NBT
        root.method_10566("Metadata", metadata);
        root.method_10566("Regions", regions);
        // These format numbers are fixed literals written as they are, not read from the running
        // game.
        root.method_10569("MinecraftDataVersion", 3839);
        root.method_10569("Version", 7);
        root.method_10569("SubVersion", 0);
        root.method_10566("Entities", new class_2499());
        root.method_10566("TileEntities", new class_2499());

        return root;
    }

    /**
     * The entry index times bits gives its bit position; shifting by 6 and masking with 63 split
     * that into a long index and an offset inside that long. The array must start zeroed, because
     * bits are ORed in and never cleared.
     */
    private static void packEntry(long[] data, int index, int value, int bits, long maxValue) {
        long bitStart = (long) index * bits;
        int startLong = (int) (bitStart >> 6); // / 64
        int offset = (int) (bitStart & 63); // % 64

        data[startLong] |= (value & maxValue) << offset;

        // 处理跨越两个 long 的情况
        if (offset + bits > 64) {
            // For example, index 21 at 3 bits starts at bit 63, in long 0 at offset 63. The left
            // shift keeps only the value's low bit at the top of long 0, and since 63 + 3 > 64, a
            // right shift by 64 - 63 = 1 puts the remaining two bits at the bottom of long 1.
            data[startLong + 1] |= (value & maxValue) >> (64 - offset);
        }
    }

    /**
     * Returns the written path, or null after logging if creating the directory or writing throws.
     */
    private static Path saveSchematicToFile(class_2487 nbt, String name) {
        try {
            Path dir = Path.of(SCHEMATIC_DIR);
            Files.createDirectories(dir);

            // 生成安全的文件名
            String safeName = name.replaceAll("[^a-zA-Z0-9_\\-\\u4e00-\\u9fa5]", "_");
            Path filePath = dir.resolve(safeName + ".litematic");

            // Any exception thrown by method_10630 while writing lands in the catch below.
            class_2507.method_10630(nbt, filePath);
            Aibuilder.LOGGER.info("Saved schematic to: {}", filePath);
            return filePath;
        } catch (Exception e) {
            Aibuilder.LOGGER.error("Failed to save schematic file", e);
            return null;
        }
    }

    /**
     * 通过 Litematica API 加载 schematic
     */
    private static boolean loadInLitematica(File file, String name) {
        // The placement origin is the block position from field_1724's method_24515, moved 5 along
        // the class_2350 returned by method_5735.
        try {
            class_310 client = class_310.method_1551();
            // When field_1724 is null there is no position to place against, so the file stays
            // written but nothing is placed.
            if (client.field_1724 == null) return false;

            // 创建 Litematica schematic（从文件）
            LitematicaSchematic schematic = LitematicaSchematic.createFromFile(file.getParentFile(), file.getName());
            if (schematic == null) {
                Aibuilder.LOGGER.error("Failed to load schematic from file: {}", file);
                return false;
            }

            // 在玩家面前放置
            class_2350 facing = client.field_1724.method_5735();
            class_2338 playerPos = client.field_1724.method_24515();
            class_2338 placementPos = playerPos.method_10079(facing, 5);

            SchematicPlacement placement = SchematicPlacement.createFor(schematic, placementPos, name, true, true);

            SchematicPlacementManager manager = DataManager.getSchematicPlacementManager();
            // The new placement is registered and then made the selected one; earlier placements
            // from previous calls are not removed here.
            manager.addSchematicPlacement(placement, true);
            manager.setSelectedSchematicPlacement(placement);

            Aibuilder.LOGGER.info("Loaded schematic '{}' at {}", name, placementPos);
            return true;
        } catch (Exception e) {
            Aibuilder.LOGGER.error("Failed to load schematic in Litematica", e);
            return false;
        }
    }

    /**
     * 获取 system prompt，告诉 AI 输出的 schematic 数据格式
     */
    public static String getSystemPrompt() {
        // The prompt fixes the JSON contract that loadAISchematic reads: a size object with x, y
        // and z, and a blocks array whose entries have x, y, z and block. Its 32x32x32 limit
        // matches the size check there, so renaming a field or changing the limit here needs the
        // same change in that parser.
        return """
You are a Minecraft building AI assistant. The user will describe the building they want, and you must output the building data in JSON format.

Output format requirements (strictly follow):
```json
{
  "size": {"x": width, "y": height, "z": depth},
  "blocks": [
    {"x": 0, "y": 0, "z": 0, "block": "minecraft:stone"},
    {"x": 1, "y": 0, "z": 0, "block": "minecraft:oak_planks"}
  ]
}
```

Rules:
1. All coordinates start from 0 and must stay within the size bounds
2. Use full Minecraft block IDs (e.g. minecraft:stone, minecraft:oak_planks)
3. Do not list air blocks; unlisted positions default to air
4. The building should be reasonable, aesthetically pleasing, and structurally stable
5. First briefly explain your design approach, then output the JSON data
6. Wrap the JSON data in a ```json``` code block
7. Keep the building size within 32x32x32
8. Gravity-affected blocks (sand, gravel) must be supported
""";
    }
}
