// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation (the game cannot be
// had here): names one model layer, the key its definition is registered and baked under.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
