// Stand-in for Litematica's LitematicaSchematic: reads a .litematic file and decodes each region's packed blocks.
package fi.dy.masa.litematica.schematic;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public class LitematicaSchematic {
    public final Map<String, Region> regions = new LinkedHashMap<>();

    public static LitematicaSchematic createFromFile(File dir, String fileName) {
        try {
            CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(new File(dir, fileName).toPath(), BinaryTagIO.Compression.GZIP);
            CompoundBinaryTag regions = root.getCompound("Regions");
            LitematicaSchematic schematic = new LitematicaSchematic();
            for (String name : regions.keySet()) {
                CompoundBinaryTag region = regions.getCompound(name);
                CompoundBinaryTag size = region.getCompound("Size");
                int sizeX = size.getInt("x"), sizeY = size.getInt("y"), sizeZ = size.getInt("z");
                ListBinaryTag palette = region.getList("BlockStatePalette");
                long[] data = region.getLongArray("BlockStates");
                int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
                String[] blocks = new String[sizeX * sizeY * sizeZ];
                for (int i = 0; i < blocks.length; i++) {
                    long bitStart = (long) i * bits;
                    int word = (int) (bitStart >> 6);
                    int offset = (int) (bitStart & 63);
                    long value = data[word] >>> offset;
                    if (offset + bits > 64) value |= data[word + 1] << (64 - offset);
                    // Only each palette entry's Name is kept, so block state properties are
                    // dropped; Litematica decodes the full block state.
                    blocks[i] = palette.getCompound((int) (value & ((1L << bits) - 1))).getString("Name");
                }
                schematic.regions.put(name, new Region(sizeX, sizeY, sizeZ, blocks));
            }
            return regions.size() == 0 ? null : schematic;
        } catch (Exception e) {
            return null;
        }
    }

    public record Region(int sizeX, int sizeY, int sizeZ, String[] blocks) {
        public String blockAt(int x, int y, int z) {
            return blocks[(y * sizeZ + z) * sizeX + x];
        }
    }
}
