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

// A tall, thin humanoid for the shadow that can also lie flat and crawl.
public class VoyagerModel<T extends ShadowEntity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("voyager_horror", "voyager"), "main");
    /**
     * Ninety degrees in radians, about 1.571; the crawl test reads the body as "rot 90".
     */
    private static final float QUARTER_TURN = (float) Math.PI / 2.0F;
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Each name must match a part made in createBodyLayer.
     */
    public VoyagerModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    /**
     * The crown sits at y -8 (head pivot -2 less its 6-pixel height), the legs start at 10 and run
     * 14 pixels to 24, so 24 - (-8) = 32; the arms at x -4 and 4 span -5 to 5.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // 32 pixels (two blocks, the 1.95 hit box) from the crown down to the feet, which stand on
        // y 24 where the renderer puts the ground; 10 pixels across the arms for the 0.6 width.
        // These pivots are the standing pose that setupAnim also sets.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(0.0F, -2.0F, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171481_(-3.0F, 0.0F, -1.5F, 6.0F, 12.0F, 3.0F), PartPose.m_171419_(0.0F, -2.0F, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
                .m_171481_(-1.0F, -2.0F, -1.0F, 2.0F, 16.0F, 2.0F), PartPose.m_171419_(-4.0F, 0.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(48, 16)
                .m_171481_(-1.0F, -2.0F, -1.0F, 2.0F, 16.0F, 2.0F), PartPose.m_171419_(4.0F, 0.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 32)
                .m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 14.0F, 3.0F), PartPose.m_171419_(-1.5F, 10.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 32)
                .m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 14.0F, 3.0F), PartPose.m_171419_(1.5F, 10.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The head yaw is set after the branch because place zeroes every yaw; moving it above would
     * undo the turn. headPitch and the limb values are ignored.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part is placed on each call: one model draws every shadow, so a crawler's pose
        // must not stay on the standing shadow drawn after it.
        if (entity.isCrawlingShadow()) {
            // Flat just above the ground: the body pitched back from the shoulders, the head up at
            // its front end, the arms reaching forward (the model faces -z), the legs trailing.
            place(head, 0.0F, 22.0F, -6.0F, 0.0F);
            // Pitched a quarter turn, the 12-pixel body runs from z -6 to 6, and its 3-pixel depth
            // ends up spanning y 20.5 to 23.5, just above the ground at 24.
            place(body, 0.0F, 22.0F, -6.0F, QUARTER_TURN);
            // Pitched the other way, each arm's y -2 to 14 becomes z 2 to -14 from its pivot at z
            // -5, so the arms reach out to z -19.
            place(rightArm, -4.0F, 22.0F, -5.0F, -QUARTER_TURN);
            place(leftArm, 4.0F, 22.0F, -5.0F, -QUARTER_TURN);
            // The legs carry on from the body's far end at z 6 and trail back to z 20.
            place(rightLeg, -1.5F, 22.0F, 6.0F, QUARTER_TURN);
            place(leftLeg, 1.5F, 22.0F, 6.0F, QUARTER_TURN);
        } else {
            // These must equal the pivots in createBodyLayer, or a shadow would stand differently
            // after crawling than on its first frame.
            place(head, 0.0F, -2.0F, 0.0F, 0.0F);
            place(body, 0.0F, -2.0F, 0.0F, 0.0F);
            place(rightArm, -4.0F, 0.0F, 0.0F, 0.0F);
            place(leftArm, 4.0F, 0.0F, 0.0F, 0.0F);
            place(rightLeg, -1.5F, 10.0F, 0.0F, 0.0F);
            place(leftLeg, 1.5F, 10.0F, 0.0F, 0.0F);
        }
        // netHeadYaw comes in degrees; parts turn in radians.
        head.m_171327_(0.0F, netHeadYaw * ((float) Math.PI / 180.0F), 0.0F);
    }

    // Sets a part's pivot and pitch, with no yaw or roll.
    private static void place(ModelPart part, float x, float y, float z, float xRot) {
        part.m_104227_(x, y, z);
        part.m_171327_(xRot, 0.0F, 0.0F);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // All six parts were made under root, so this one call draws them.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
