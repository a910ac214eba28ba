// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game cannot be had
// here): the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource("mob", attacker);
    }

    public DamageSource m_269425_() {
        return new DamageSource("magic", null);
    }
}
