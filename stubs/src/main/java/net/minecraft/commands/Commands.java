// Stand-in for Minecraft's net.minecraft.commands.Commands (the game cannot be had here): builds
// the dispatcher, lets mods register through RegisterCommandsEvent, and runs a player's command,
// reporting its result or error.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs the command as the player; a syntax error is shown to the player and counts as result 0.
     */
    public int performCommand(ServerPlayer player, String command) {
        // Other exceptions escape here; the game catches those too and returns 0.
        try {
            int result = dispatcher.execute(command, new CommandSourceStack(player, player.permissionLevel));
            player.m_284548_().log("result " + result);
            return result;
        } catch (CommandSyntaxException e) {
            player.m_284548_().log("error: " + e.getMessage());
            return 0;
        }
    }
}
