// Stand-in for Minecraft's net.minecraft.ChatFormatting (the game cannot be had here): the chat
// colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, DARK_RED
}
