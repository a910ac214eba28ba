// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game cannot be had here):
// health, damage and death, head and body yaw, hands, line of sight.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Health starts at a fixed 20 and damage is plain subtraction, with none of the game's attributes,
 * armour or hurt cooldown.
 */
public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20885_;
    protected float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        if (!AttributeSupplier.DEFAULTS.containsKey(type)) {
            throw new IllegalStateException("Entity " + type + " has no attributes");
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (invulnerable || isRemoved() || health <= 0.0F) {
            return false;
        }
        health -= amount;
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    /**
     * Removes at once, where the game keeps the dead body for its death animation.
     */
    protected void die(DamageSource source) {
        m_142687_(RemovalReason.KILLED);
    }

    /**
     * Blocked by any block that blocks motion between the two eyes, sampled every tenth of a block.
     */
    public boolean m_142582_(Entity other) {
        Vec3 from = m_146892_();
        Vec3 path = other.m_146892_().m_82546_(from);
        int steps = (int) Math.ceil(path.m_82553_() * 10.0D);
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(path.m_82490_((double) i / steps)));
            if (m_9236_().m_8055_(pos).m_280555_()) {
                return false;
            }
        }
        return true;
    }

    public boolean m_5803_() {
        return false;
    }

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    @Override
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
}
