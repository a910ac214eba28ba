// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the game cannot be had here):
// who runs a command, with what permission level, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Feedback goes to the source; with only one player there is no other operator to tell. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        player.m_284548_().log("feedback: " + message.get().getString());
    }
}
