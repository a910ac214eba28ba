// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game cannot be had here):
// position, rotation, movement, tags, data and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds position, rotation, motion and flags as plain fields; its tick is empty, unlike the
 * game's, which moves the entity, applies gravity and runs the base tick.
 */
public abstract class Entity implements CommandSource {
    protected final SynchedEntityData f_19804_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19864_;
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean silent;
    private boolean noGravity;
    protected boolean invulnerable;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    public void m_8119_() {
    }

    public void m_6043_() {
    }

    /**
     * Logging the first removal to a ServerLevel is this stub's own; the game also keeps the first
     * reason, while here a later call overwrites it.
     */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null && level instanceof ServerLevel server) {
            server.log("removed " + this);
        }
        removalReason = reason;
    }

    public final void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public Level m_9236_() {
        return level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_20035_(BlockPos pos, float yRot, float xRot) {
        setPos(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    protected float eyeHeight() {
        return type.height * 0.85F;
    }

    public final Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    public float m_20206_() {
        return type.height;
    }

    public final AABB m_20191_() {
        double half = type.width / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82546_(other.m_20182_()).m_82556_();
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    /** The unit vector of the yaw and pitch, as the game computes it: yaw 0 looks south (+z). */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction m_6350_() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_8061_(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
    }

    /**
     * Plays at the block position and always as NEUTRAL, where the game uses the exact position
     * and the entity's own sound source.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && level instanceof ServerLevel server) {
            server.m_5594_(null, m_20183_(), sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    @Override
    public void m_213846_(Component message) {
    }

    @Override
    public String toString() {
        return String.format("%s at %.1f %.1f %.1f", type, x, y, z);
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
