// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BedPart (the game
// cannot be had here).
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
