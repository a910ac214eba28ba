// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (the game cannot be
// had here): draws one kind of entity and casts a shadow of its radius.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    public abstract ResourceLocation m_5478_(T entity);

    public abstract void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight);

    // For the frame's record; read after a render, when the game draws the shadow.
    public String describe() {
        return "shadow " + f_114477_;
    }
}
