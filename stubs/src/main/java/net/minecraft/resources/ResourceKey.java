// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (the game cannot be had here): a
// typed registry key, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
