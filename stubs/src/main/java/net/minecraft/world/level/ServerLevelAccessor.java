// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor (the game cannot be had
// here): the level a mob is finalized in.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends BlockGetter {
}
