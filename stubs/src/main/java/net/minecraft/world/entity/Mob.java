// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the game cannot be had here): AI on or
// off, navigation, equipment, persistence and despawning.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Its tick only steps the navigation, with none of the game's goal selectors, and despawning lacks
 * the game's random chance beyond 32 blocks.
 */
public abstract class Mob extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!noAi) {
            navigation.tick();
        }
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    /**
     * A mob that is not persistent goes when no player is within 128 blocks and it may despawn at
     * that distance.
     */
    @Override
    public void m_6043_() {
        if (persistenceRequired || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double nearest = level.m_6907_().stream().mapToDouble(this::m_20280_).min().orElse(Double.MAX_VALUE);
        if (nearest > 128.0D * 128.0D && m_6785_(nearest)) {
            m_146870_();
        }
    }

    protected boolean m_8028_() {
        return false;
    }

    protected boolean m_21527_() {
        // The game also needs bright light, a random roll and the mob out of water, rain and
        // powder snow; here daytime and open sky suffice.
        return m_9236_() instanceof ServerLevel level && level.m_46468_() % 24000L < 12000L && level.m_45527_(m_20183_().m_7494_());
    }
}
