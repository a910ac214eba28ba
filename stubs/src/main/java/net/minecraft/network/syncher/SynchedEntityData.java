// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (the game cannot be had
// here): an entity's synced values. Ids are numbered per class after those of its superclasses;
// reading, writing or defining an id that is not defined, or defining one twice, fails as in the
// game.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            if (LAST_IDS.containsKey(type)) {
                id = LAST_IDS.get(type);
                break;
            }
        }
        LAST_IDS.put(owner, ++id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /**
     * Ids above 254 are accepted; the game refuses them.
     */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + entity.getClass().getSimpleName());
        }
        values.put(accessor.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) checked(accessor);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        checked(accessor);
        // No change callback to the entity, unlike the game.
        values.put(accessor.id(), value);
    }

    private Object checked(EntityDataAccessor<?> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalStateException("Unknown data id " + accessor.id() + " in " + entity.getClass().getSimpleName());
        }
        return values.get(accessor.id());
    }
}
