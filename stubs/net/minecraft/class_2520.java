// Stand-in for Minecraft's NbtElement (intermediary class_2520): turns into adventure-nbt's tag when written.
package net.minecraft;

import net.kyori.adventure.nbt.BinaryTag;

public interface class_2520 {
    BinaryTag toTag();
}
