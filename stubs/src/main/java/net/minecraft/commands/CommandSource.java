// Stand-in for Minecraft's net.minecraft.commands.CommandSource (the game cannot be had here):
// something that receives messages.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
