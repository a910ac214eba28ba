/*
 * Draws both shadow entity types with one renderer. The constructor passes the voyager model to
 * the parent and keeps a reference to it, and also bakes the aster model. Each render call then
 * picks model, texture, shadow size and scale from isAster. Because the model field lives on the
 * shared renderer instance, it is reassigned on every call, so each entity gets its own choice.
 */
package com.gartevex.horror.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.gartevex.horror.ShadowEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VoyagerShadowRenderer<T extends ShadowEntity> extends MobRenderer<T, EntityModel<T>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("voyager_horror", "textures/entity/voyager.png");
    private static final ResourceLocation ASTER_TEXTURE =
            new ResourceLocation("voyager_horror", "textures/entity/aster.png");
    private final EntityModel<T> voyagerModel;
    private final EntityModel<T> asterModel;

    public VoyagerShadowRenderer(EntityRendererProvider.Context context) {
        super(context, new VoyagerModel<>(context.m_174023_(VoyagerModel.LAYER_LOCATION)), 0.45F);
        // Keeps the model that the parent constructor stored, so it can be switched back in after
        // an aster has been drawn.
        this.voyagerModel = this.f_115290_;
        this.asterModel = new AsterModel<>(context.m_174023_(AsterModel.LAYER_LOCATION));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return entity.isAster() ? ASTER_TEXTURE : TEXTURE;
    }

    // Swaps in the aster model and draws it at double size with a larger shadow.
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Reassigned on every call because one renderer instance draws entities of both kinds in
        // turn.
        this.f_115290_ = entity.isAster() ? this.asterModel : this.voyagerModel;
        if (entity.isAster()) {
            this.f_114477_ = 1.15F;
            // Push and pop bracket the doubled scale so it does not carry over to later entities;
            // the pop has to run before the early return.
            poseStack.m_85836_();
            poseStack.m_85841_(2.0F, 2.0F, 2.0F);
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            poseStack.m_85849_();
            return;
        }
        // Set explicitly so that an aster's larger value is not left in place for the next
        // voyager.
        this.f_114477_ = 0.45F;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
