// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (the game cannot be had
// here): a command source's permission check.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
    boolean m_6761_(int level);
}
