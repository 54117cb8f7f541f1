// Stand-in for Minecraft's NbtIo (intermediary class_2507): gzip NBT through adventure-nbt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public class class_2507 {
    public static void method_10630(class_2487 compound, Path path) throws IOException {
        BinaryTagIO.writer().write(compound.toTag(), path, BinaryTagIO.Compression.GZIP);
    }
}
