package com.gartevex.horror;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A new stand-in world with the mod loaded as the start command loads it, driven by console lines.
 * The mod is loaded once per test run, as the game loads it once per start.
 */
final class Game {
    final List<String> out = new ArrayList<>();
    final MinecraftServer server;

    Game() {
        this(0L);
    }

    Game(long seed) {
        MinecraftServer.loadMods(List.of(Path.of("target/classes")), line -> { });
        // Every line the world prints is kept in out until frame() clears it.
        server = new MinecraftServer(seed, out::add);
    }

    Game run(String... lines) {
        for (String line : lines) {
            server.execute(line);
        }
        return this;
    }

    /** The mod's data on the player, made here if the mod has not made it yet. */
    CompoundTag data() {
        CompoundTag persistent = server.player.getPersistentData();
        if (!persistent.m_128441_("voyager_horror")) {
            persistent.m_128365_("voyager_horror", new CompoundTag());
        }
        return persistent.m_128469_("voyager_horror");
    }

    /**
     * Keeps the random events and screams away, whose pick is not seeded, so a test sees only what
     * it starts.
     */
    Game calm() {
        // The first tick lets the mod make its data before these due times are set; Long.MAX_VALUE
        // is never reached.
        run("tick 20");
        data().m_128356_("NextEvent", Long.MAX_VALUE);
        data().m_128356_("NextRandomScream", Long.MAX_VALUE);
        data().m_128356_("NextPsiEvent", Long.MAX_VALUE);
        return this;
    }

    boolean said(String text) {
        // Searches all output since the last clear, so after frame() only that frame's lines
        // count.
        return out.stream().anyMatch(line -> line.contains(text));
    }

    List<String> frame() {
        // Clearing here drops earlier output, which said() can then no longer see.
        out.clear();
        run("frame");
        // The copy is kept apart from out, which the next run adds to.
        return List.copyOf(out);
    }

    /**
     * Runs client frames until no jumpscare is on screen, since the client's state outlives a
     * world.
     */
    Game clearJumpscare() {
        // Stops at the first frame without a jumpscare; the cap of 300 keeps a stuck one from
        // hanging the test.
        for (int i = 0; i < 300 && frame().stream().anyMatch(line -> line.contains("jumpscare_")); i++) {
        }
        return this;
    }

    <T extends Entity> List<T> all(Class<T> type) {
        return server.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    Stream<Entity> tagged(String tag) {
        return server.level.getAllEntities().stream().filter(entity -> entity.m_19880_().contains(tag));
    }

    /**
     * Turns the player, where it stands, toward a point 55% up the entity, as the mod's look checks
     * aim.
     */
    Game lookAt(Entity entity) {
        Vec3 eyes = server.player.m_146892_();
        // Aims at 55% of the entity's height above its feet, measured from the player's eyes.
        Vec3 to = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D).m_82546_(eyes);
        // Facing +z is yaw 0. A target at +x alone gives atan2(-1, 0), a yaw of -90; pitch is
        // negative when the target is above.
        double yaw = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        double pitch = -Math.toDegrees(Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)));
        Vec3 at = server.player.m_20182_();
        // The player stays where it stands; only the angles change.
        return run("tp " + at.f_82479_ + " " + at.f_82480_ + " " + at.f_82481_ + " " + yaw + " " + pitch);
    }
}
