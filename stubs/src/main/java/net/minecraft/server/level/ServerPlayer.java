// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game cannot be had here):
// the one player, with game mode, permission level, respawn point and chat. As in the game, its own
// client moves it by its delta movement only when hurtMarked is set.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private GameMode gameMode = GameMode.SURVIVAL;
    private BlockPos respawnPosition;
    public int permissionLevel = 4;

    public ServerPlayer(ServerLevel level) {
        super(level);
        this.level = level;
    }

    public ServerLevel m_284548_() {
        return level;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return ServerLevel.OVERWORLD;
    }

    /** Lying down in a bed sets the respawn point there, as in the game. */
    public void startSleepInBed(BlockPos bed) {
        respawnPosition = bed;
        sleeping = true;
        level.log("sleeping in bed at " + bed);
    }

    @Override
    public void m_6145_(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        if (sleeping) {
            level.log("woke up");
        }
        super.m_6145_(wakeImmediately, updateLevelForSleepingPlayers);
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        m_150110_().f_35937_ = gameMode == GameMode.CREATIVE;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameMode.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameMode.SPECTATOR;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_7500_() || m_5833_() || invulnerable || health <= 0.0F) {
            return false;
        }
        level.log(String.format("player hurt %.1f by %s, health %.1f", amount, source, Math.max(0.0F, health - amount)));
        return super.m_6469_(source, amount);
    }

    /** Dies and respawns at once at its respawn point or the world spawn, keeping its data. */
    @Override
    protected void die(DamageSource source) {
        // Nothing drops and respawn is immediate here; in the game the inventory drops unless
        // keepInventory is set.
        level.log("player died (" + source + ")");
        health = 20.0F;
        BlockPos spawn = respawnPosition == null ? new BlockPos(0, 64, 0) : respawnPosition.m_7494_();
        m_6021_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D);
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        super.m_6021_(x, y, z);
        level.log(String.format("player teleported to %.2f %.2f %.2f", x, y, z));
    }

    @Override
    public void m_213846_(Component message) {
        level.log("chat: " + message.getString());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19864_) {
            f_19864_ = false;
            Vec3 moved = m_20182_().m_82549_(m_20184_());
            setPos(moved.f_82479_, moved.f_82480_, moved.f_82481_);
            m_20334_(0.0D, 0.0D, 0.0D);
            level.log("player moved to " + moved);
        }
    }

    public enum GameMode {
        SURVIVAL, CREATIVE, SPECTATOR
    }
}
