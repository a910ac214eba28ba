// Stand-in for Forge's net.minecraftforge.event.entity.EntityAttributeCreationEvent (Forge cannot
// be had here): mods give their entity types attributes.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        if (AttributeSupplier.DEFAULTS.putIfAbsent(type, attributes) != null) {
            throw new IllegalStateException("Duplicate attributes for " + type);
        }
    }
}
