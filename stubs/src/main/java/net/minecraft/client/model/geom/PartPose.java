// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose (the game cannot be had here):
// where a part's pivot sits when baked.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z) {
    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
