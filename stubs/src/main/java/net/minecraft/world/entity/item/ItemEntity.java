// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the game cannot be had
// here): an item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Tick only lowers the pickup delay; the game's items also fall, merge and despawn.
 */
public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    public void m_32060_() {
        pickupDelay = 10;
    }

    @Override
    public void m_8119_() {
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " (" + item + ")";
    }
}
