// Stand-in for Minecraft's NbtLongArray (intermediary class_2501).
package net.minecraft;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;

public class class_2501 implements class_2520 {
    private final long[] values;

    public class_2501(long[] values) {
        this.values = values;
    }

    /**
     * Minecraft's NbtLongArray has no such method.
     */
    @Override
    public BinaryTag toTag() {
        return LongArrayBinaryTag.longArrayBinaryTag(values);
    }
}
