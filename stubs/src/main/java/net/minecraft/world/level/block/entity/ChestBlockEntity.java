// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity (the game cannot
// be had here): the 27 slots of a chest, trapped chest or barrel.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /**
     * Does nothing here; the game marks the block entity changed so it is saved.
     */
    @Override
    public void m_6596_() {
    }
}
