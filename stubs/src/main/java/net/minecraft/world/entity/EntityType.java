// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game cannot be had here): an
// entity kind with its factory and size. The vanilla animals the mod names are plain Animals; they
// and players come with their attributes, as in the game.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Animal> f_20457_ = animal("horse", 1.3965F, 1.6F);
    public static final EntityType<Animal> f_20510_ = animal("pig", 0.9F, 0.9F);
    public static final EntityType<Animal> f_20517_ = animal("rabbit", 0.4F, 0.5F);
    public static final EntityType<Animal> f_20520_ = animal("sheep", 0.9F, 1.3F);
    public static final EntityType<Animal> f_20555_ = animal("chicken", 0.4F, 0.7F);
    public static final EntityType<Animal> f_20557_ = animal("cow", 0.9F, 1.4F);
    public static final EntityType<Animal> f_20560_ = animal("donkey", 1.3965F, 1.5F);
    public static final EntityType<Animal> f_147035_ = animal("goat", 0.9F, 1.3F);
    public static final EntityType<Player> PLAYER = vanilla(new EntityType<>(null, 0.6F, 1.8F, "minecraft:player"));
    public static final EntityType<Entity> ITEM = new EntityType<>(null, 0.25F, 0.25F, "minecraft:item");

    private final EntityFactory<T> factory;
    public final float width;
    public final float height;
    private final String id;

    private EntityType(EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(EntityType<T> type) {
        AttributeSupplier.DEFAULTS.put(type, new AttributeSupplier.Builder().m_22265_());
        return type;
    }

    private static EntityType<Animal> animal(String name, float width, float height) {
        EntityType<Animal> type = vanilla(new EntityType<>(Animal::new, width, height, "minecraft:" + name));
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(name), type);
        return type;
    }

    /**
     * PLAYER and ITEM have no factory here, so this throws for them; the game returns null for
     * players and builds item entities.
     */
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return id;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category steers natural spawning, which this world does not do. */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** How far clients track the entity; the one local client always does. */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** How often clients get position updates; this process shares one world. */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height, id);
        }
    }
}
