// Stand-in for Minecraft's net.minecraft.tags.TagKey (the game cannot be had here): a tag by id.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * Has no registry, unlike the game's key, so equal ids from different registries compare equal.
 */
public record TagKey<T>(ResourceLocation location) {
}
