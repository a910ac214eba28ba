// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game cannot be had
// here): a kind of damage and who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity attacker) {
    @Override
    public String toString() {
        return attacker == null ? type : type + " by " + attacker.m_6095_();
    }
}
