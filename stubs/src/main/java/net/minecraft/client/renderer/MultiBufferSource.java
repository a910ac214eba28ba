// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the game cannot be had
// here): hands out the buffer a render type is drawn into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);
}
