// Stand-in for Minecraft's net.minecraft.nbt.ListTag (the game cannot be had here): a list node.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed tag types are kept; the game's list refuses them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public Tag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
