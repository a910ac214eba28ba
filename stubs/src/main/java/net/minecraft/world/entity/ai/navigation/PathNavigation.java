// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (the game cannot
// be had here): walks its mob straight toward a target entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true, no path search; the game fails without a path.
     */
    public boolean m_5624_(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
    }

    /** One tick of walking: a quarter block times the speed, on the horizontal plane. */
    public void tick() {
        if (target == null || target.isRemoved()) {
            return;
        }
        Vec3 toTarget = target.m_20182_().m_82546_(mob.m_20182_());
        Vec3 flat = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
        double step = Math.min(flat.m_82553_(), 0.25D * speed);
        Vec3 next = mob.m_20182_().m_82549_(flat.m_82541_().m_82490_(step));
        mob.setPos(next.f_82479_, next.f_82480_, next.f_82481_);
    }
}
