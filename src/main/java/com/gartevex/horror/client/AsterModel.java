package com.gartevex.horror.client;

import com.gartevex.horror.ShadowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

// A small-headed, long-limbed figure for the Aster; only its head moves.
public class AsterModel<T extends ShadowEntity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("voyager_horror", "aster"), "main");
    private final ModelPart root;
    private final ModelPart head;

    public AsterModel(ModelPart root) {
        this.root = root;
        // The name must match the "head" part made in createBodyLayer.
        this.head = root.m_171324_("head");
    }

    /**
     * Pixels are counted with y growing downward: the crown sits at y 2 (head pivot 6 less its
     * 4-pixel height), the body spans 6 to 15, the arms hang from 6 to 18 and the legs run from 15
     * to the ground at 24.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The renderer draws this at double size, so 22 pixels from the crown down to the feet
        // (on y 24, the ground) stand 2.75 blocks and 8 across the arms one block, filling the
        // 0.9 x 2.8 hit box.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-2.0F, -4.0F, -2.0F, 4.0F, 4.0F, 4.0F), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171481_(-2.0F, 0.0F, -1.5F, 4.0F, 9.0F, 3.0F), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        // The arms sit at x -3 and 3 and are 2 wide, so together they span x -4 to 4, the 8 pixels
        // across.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(32, 16)
                .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 12.0F, 2.0F), PartPose.m_171419_(-3.0F, 7.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
                .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 12.0F, 2.0F), PartPose.m_171419_(3.0F, 7.0F, 0.0F));
        // The legs start at y 15, where the 9-pixel body ends, and are 9 long, so they end at the
        // ground, y 24.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 32)
                .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F), PartPose.m_171419_(-1.0F, 15.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 32)
                .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F), PartPose.m_171419_(1.0F, 15.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Only the yaw is used; headPitch and the limb values are ignored, so the figure never nods or
     * walks.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Set whole on every call so the last entity's yaw never lingers; netHeadYaw comes in
        // degrees, parts turn in radians.
        head.m_171327_(0.0F, netHeadYaw * ((float) Math.PI / 180.0F), 0.0F);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // All six parts were made under root, so this one call covers them.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
