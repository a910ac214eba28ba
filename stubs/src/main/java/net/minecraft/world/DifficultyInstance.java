// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (the game cannot be had here):
// the local difficulty handed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance {
}
