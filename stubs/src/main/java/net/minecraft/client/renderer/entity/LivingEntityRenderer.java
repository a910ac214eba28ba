// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (the game
// cannot be had here): poses its model for the entity and draws it with the entity's texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The head turns relative to the body. The stand-in keeps no walk cycle, age, pitch or
        // hurt overlay, so those are 0.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, 0.0F, entity.f_20885_ - entity.f_20883_, 0.0F);
        f_115290_.m_7695_(poseStack, buffer.m_6299_(f_115290_.m_103119_(m_5478_(entity))), packedLight, 0, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public String describe() {
        return "model " + f_115290_.getClass().getSimpleName() + " " + super.describe();
    }
}
