// Stand-in for Minecraft's net.minecraft.world.item.Rarity (the game cannot be had here): item
// rarities.
package net.minecraft.world.item;

/**
 * Only two of the game's rarities; RARE and EPIC are left out.
 */
public enum Rarity {
    COMMON, UNCOMMON
}
