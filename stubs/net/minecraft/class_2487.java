// Stand-in for Minecraft's NbtCompound (intermediary class_2487).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /**
     * Returns nothing here; Minecraft's put returns the element it replaced.
     */
    public void method_10566(String key, class_2520 value) {
        entries.put(key, value);
    }

    public void method_10582(String key, String value) {
        entries.put(key, () -> StringBinaryTag.stringBinaryTag(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, () -> IntBinaryTag.intBinaryTag(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, () -> LongBinaryTag.longBinaryTag(value));
    }

    @Override
    public CompoundBinaryTag toTag() {
        CompoundBinaryTag.Builder tag = CompoundBinaryTag.builder();
        entries.forEach((key, value) -> tag.put(key, value.toTag()));
        return tag.build();
    }
}
