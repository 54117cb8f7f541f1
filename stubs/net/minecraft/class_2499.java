// Stand-in for Minecraft's NbtList (intermediary class_2499).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public class class_2499 implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    /**
     * No type check here; Minecraft lists take one element type.
     */
    public boolean add(class_2520 element) {
        return elements.add(element);
    }

    @Override
    public BinaryTag toTag() {
        return ListBinaryTag.from(elements.stream().map(class_2520::toTag).toList());
    }
}
