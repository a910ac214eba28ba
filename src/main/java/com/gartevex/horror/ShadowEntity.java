/*
 * A wither skeleton subclass that keeps two synced booleans, crawling and aster, which are defined
 * in the data-definition hook and read and written through plain getters and setters. A
 * persistent-data tag set by allowAsterRemoval works with the removal override: on the server, an
 * aster is kept until that tag is present. The remaining overrides either return false or do
 * nothing.
 */
package com.gartevex.horror;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.Level;

public class ShadowEntity extends WitherSkeleton {
    private static final String ALLOW_ASTER_REMOVAL = "VoyagerAllowAsterRemoval";
    /**
     * Both keys are registered against ShadowEntity, so subclasses such as AsterEntity share them
     * rather than defining their own.
     */
    private static final EntityDataAccessor<Boolean> CRAWLING =
            SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> ASTER =
            SynchedEntityData.m_135353_(ShadowEntity.class, EntityDataSerializers.f_135035_);

    public ShadowEntity(EntityType<? extends ShadowEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both keys start false, and each must be defined here before the getters and setters
        // below can use it.
        this.f_19804_.m_135372_(CRAWLING, false);
        this.f_19804_.m_135372_(ASTER, false);
    }

    public boolean isCrawlingShadow() {
        return this.f_19804_.m_135370_(CRAWLING);
    }

    public void setCrawlingShadow(boolean crawling) {
        this.f_19804_.m_135381_(CRAWLING, crawling);
    }

    public boolean isAster() {
        return this.f_19804_.m_135370_(ASTER);
    }

    public void setAster(boolean aster) {
        this.f_19804_.m_135381_(ASTER, aster);
    }

    /**
     * The flag goes into the persistent data tag, not the synced data. Once it is set, the removal
     * override stops blocking. Nothing shown ever clears it.
     */
    public void allowAsterRemoval() {
        this.getPersistentData().m_128379_(ALLOW_ASTER_REMOVAL, true);
    }

    // On the server an aster ignores removal until it has been explicitly allowed.
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Example: an aster on the server without the tag returns here and stays in the world. A
        // non-aster, any client-side call, or an aster with the tag set falls through to the
        // parent removal.
        if (!this.m_9236_().f_46443_ && this.isAster() && !this.getPersistentData().m_128471_(ALLOW_ASTER_REMOVAL)) {
            return;
        }
        super.m_142687_(reason);
    }

    /**
     * Left empty so the parent's despawn check never runs.
     */
    public void m_6043_() {
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    protected boolean m_8028_() {
        return false;
    }

    protected boolean m_21527_() {
        return false;
    }
}
