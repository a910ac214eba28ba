// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (the game cannot be
// had here): data that lives with a block.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
