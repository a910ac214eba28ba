// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game cannot be had here):
// the client's side of the one server player, as in single player.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer {
    private final ServerPlayer player;

    public LocalPlayer(ServerPlayer player) {
        this.player = player;
    }

    public boolean m_5833_() {
        return player.m_5833_();
    }
}
