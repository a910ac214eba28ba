// Stand-in for Minecraft's net.minecraft.client.renderer.entity.MobRenderer (the game cannot be had
// here): a living-entity renderer made with its model and shadow radius.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }
}
