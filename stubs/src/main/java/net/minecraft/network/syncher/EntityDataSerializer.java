// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (the game cannot be
// had here): the type of a synced value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
