// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game cannot be had here): a node of NBT data.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
