// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (the game cannot be had here).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
