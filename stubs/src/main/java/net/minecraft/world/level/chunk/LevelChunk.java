// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the game cannot be had
// here): a loaded chunk of the flat world.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos pos) {
}
