// Stand-in for Minecraft's net.minecraft.nbt.StringTag (the game cannot be had here): a string
// node.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Quoted without escaping, unlike the game.
        return '"' + value + '"';
    }
}
