/*
 * Defines an entity variant whose aster flag is pinned to true. The constructor sets the flag, the
 * setter ignores its argument, and each tick re-applies it. Because the removal guard in
 * ShadowEntity reads isAster(), a server-side removal only goes through after allowAsterRemoval
 * has been called.
 */
package com.gartevex.horror;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AsterEntity extends ShadowEntity {
    public AsterEntity(EntityType<? extends AsterEntity> type, Level level) {
        super(type, level);
        super.setAster(true);
        this.f_19811_ = true;
    }

    @Override
    public boolean isAster() {
        return true;
    }

    @Override
    public void setAster(boolean aster) {
        // The argument is discarded, so even a call with false leaves the synced flag true.
        super.setAster(true);
    }

    // Re-applied every tick so the aster state and its movement flags cannot be lost.
    @Override
    public void m_8119_() {
        super.m_8119_();
        super.setAster(true);
        this.f_19811_ = true;
        this.m_21557_(true);
        this.m_20242_(true);
    }
}
