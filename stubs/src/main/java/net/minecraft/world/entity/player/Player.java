// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game cannot be had here):
// inventory, abilities and sleep.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Eye height is fixed at 1.62, where the game lowers it when crouching or swimming, and stopping
 * sleep only clears the flag.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    protected boolean sleeping;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    protected float eyeHeight() {
        return 1.62F;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.add(stack);
    }

    @Override
    public boolean m_5803_() {
        return sleeping;
    }

    public void m_6145_(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        sleeping = false;
    }

    public abstract boolean m_7500_();

    @Override
    public abstract boolean m_5833_();

    private int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> 40;
            default -> 36 + slot.ordinal() - EquipmentSlot.FEET.ordinal();
        };
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(slotOf(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(slotOf(slot), stack);
    }
}
