// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType (the game cannot be had here).
package net.minecraft.world.entity;

public enum MobSpawnType {
    TRIGGERED
}
