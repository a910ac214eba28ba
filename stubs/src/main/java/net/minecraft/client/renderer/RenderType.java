// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (the game cannot be had here):
// how a texture is drawn, named for the record.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String description;

    private RenderType(String description) {
        this.description = description;
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull texture " + texture + GuiGraphics.missing(texture));
    }

    @Override
    public String toString() {
        return description;
    }
}
