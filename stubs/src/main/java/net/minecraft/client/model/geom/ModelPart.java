// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart (the game cannot be had here):
// a baked part with boxes, pivot, rotation and named children that draws itself into a
// VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    private final String name;
    private final List<float[]> boxes;
    private final Map<String, ModelPart> children;
    private float x;
    private float y;
    private float z;
    private float xRot;
    private float yRot;
    private float zRot;

    public ModelPart(String name, List<float[]> boxes, Map<String, ModelPart> children) {
        this.name = name;
        this.boxes = boxes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void m_104227_(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    // The stand-in shades nothing, so light, overlay and colour are not used.
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The pose stack is left untouched; the game pushes, moves to the pivot and rotates before
        // drawing each part.
        if (!boxes.isEmpty()) {
            consumer.addBoxes(name + "(" + x + "," + y + "," + z + " rot " + Math.round(Math.toDegrees(xRot)) + ","
                    + Math.round(Math.toDegrees(yRot)) + "," + Math.round(Math.toDegrees(zRot)) + ")", boxes.size());
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
