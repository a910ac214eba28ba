// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (the game cannot be had
// here): the heightmap kind the mod asks for.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
