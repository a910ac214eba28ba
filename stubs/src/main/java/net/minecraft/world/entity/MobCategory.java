// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (the game cannot be had here).
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
