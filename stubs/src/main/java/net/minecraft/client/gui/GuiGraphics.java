// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the game cannot be had here):
// records each draw call as a line and flags textures missing from the class path.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> lines;
    private float alpha = 1.0F;

    public GuiGraphics(List<String> lines) {
        this.lines = lines;
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
        lines.add("color " + red + " " + green + " " + blue + " " + alpha);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        // Corners stay as given; the game orders them.
        lines.add(String.format("fill %d %d %d %d #%08X", x1, y1, x2, y2, argb));
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        // Only recorded; the game nests scissors, intersecting each.
        lines.add("scissor " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void m_280618_() {
        lines.add("scissor end");
    }

    private void blit(ResourceLocation texture, int x, int y, int width, int height) {
        lines.add("blit " + texture + " " + x + " " + y + " " + width + "x" + height + " alpha " + alpha + missing(texture));
    }

    // Looked up where the game's resources live, under assets/<namespace>/ on the class path.
    public static String missing(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        return Thread.currentThread().getContextClassLoader().getResource(path) == null ? " MISSING TEXTURE" : "";
    }
}
