// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier (the game
// cannot be had here): the attribute set of an entity type. A living entity's type must have one
// registered, here or through EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class AttributeSupplier {
    public static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new HashMap<>();

    public static class Builder {
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier();
        }
    }
}
