/*
 * Runs each job of the mod end to end through Game: loading and registration, the two commands,
 * the daily Fear gain, the Shadow and Aster entities, the timed world tricks, the cross ritual,
 * the memory counters, spawn blocking, the HUD packet and the renderers. Each test starts a new
 * Game, issues console lines, then checks stored player data, the output lines and the state of
 * the world.
 */
package com.gartevex.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * One test a job of the design (J1 to J14), each through the mod as the stand-in host loads and
 * drives it.
 */
class JobsTest {
    @Test
    void modLoadRegistersItemSoundsEntitiesAttributesAndPackets() {
        Game game = new Game();
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("voyager_horror:wooden_cross")));
        for (String sound : List.of("jumpscare", "ghost", "stone_breaking", "ambient", "anxiety")) {
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("voyager_horror", sound)), sound);
        }
        assertTrue(AttributeSupplier.DEFAULTS.containsKey(VoyagerHorror.SHADOW_ENTITY.get()));
        assertTrue(AttributeSupplier.DEFAULTS.containsKey(VoyagerHorror.ASTER_ENTITY.get()));
        // The channel lists message ids 0 and 1; the tests below see 0 go out with a jumpscare and
        // 1 when the Aster drains Sanity.
        assertTrue(NetworkRegistry.CHANNELS.stream().anyMatch(channel -> channel.toString().equals("voyager_horror:main messages [0, 1]")));
        // The game bus listener answers commands, and the client subscribers render the mod's
        // entities.
        game.run("setfear 1", "voyagerevent jumpscare");
        // Fear 1 is below 18, so the phase is still 0.
        assertTrue(game.said("feedback: Fear set to 1 (phase 0)"));
        assertTrue(game.frame().stream().anyMatch(line -> line.startsWith("render voyager_horror:shadow")));
    }

    @Test
    void setFearAnswersWithFearAndPhase() {
        Game game = new Game().run("setfear 50");
        // 50 lies in phase 2, which runs from 42 to 71; the result line carries the new Fear.
        assertTrue(game.said("feedback: Fear set to 50 (phase 2)"));
        assertTrue(game.said("result 50"));
        assertEquals(50, game.data().m_128451_("Fear"));
    }

    @Test
    void voyagerEventRunsANamedEvent() {
        // The jumpscare event spawns one tagged shadow, plays its sound and sends packet 0.
        Game game = new Game().run("voyagerevent jumpscare");
        assertTrue(game.said("feedback: Voyager event: jumpscare"));
        assertTrue(game.said("result 1"));
        assertEquals(1, game.tagged("voyager_shadow").count());
        assertTrue(game.said("sound voyager_horror:jumpscare"));
        assertTrue(game.said("packet voyager_horror:main #0"));
    }

    @Test
    void fearGrowsNinePerNewDay() {
        // After the first 20 ticks Fear is 0, Sanity is full and the first event is set one day
        // (24000 ticks) after that tick; time 24000 begins day 1, which adds 9.
        Game game = new Game().run("tick 20");
        assertEquals(0, game.data().m_128451_("Fear"));
        assertEquals(100, game.data().m_128451_("Sanity"));
        assertEquals(20L + 24000L, game.data().m_128454_("NextEvent"));
        game.run("time set 24000", "tick 20");
        assertEquals(9, game.data().m_128451_("Fear"));
    }

    @Test
    void unseenAsterDrainsSanityAndGoesWhenLookedAt() {
        // calm runs before and after the event, so only the Aster acts while the checks run.
        Game game = new Game().run("setfear 50").calm().run("voyagerevent aster").calm();
        ShadowEntity aster = game.all(AsterEntity.class).get(0);
        game.run("tick 240");
        int drained = game.data().m_128451_("Sanity");
        assertTrue(drained < 100, "sanity " + drained);
        assertTrue(game.said("packet voyager_horror:main #1"));
        // Once looked at, the Aster is removed and Sanity rises by 5 over the drained value.
        game.lookAt(aster).run("tick 20");
        assertTrue(aster.isRemoved());
        assertEquals(drained + 5, game.data().m_128451_("Sanity"));
    }

    @Test
    void distantShadowFacesThePlayerAndExpires() {
        // Looking straight up, the player never looks at it.
        Game game = new Game().calm().run("tp 0.5 64 0.5 0 -90", "voyagerevent shadow");
        ShadowEntity shadow = game.all(ShadowEntity.class).get(0);
        double dx = 0.5D - shadow.m_20185_();
        double dz = 0.5D - shadow.m_20189_();
        // The body yaw is the angle from the shadow to the player at 0.5, 0.5, less 90 degrees, so
        // it faces the player.
        assertEquals((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, shadow.f_20885_, 0.01F);
        // Still there after 200 ticks, gone by 400.
        game.run("tick 200");
        assertFalse(shadow.isRemoved());
        game.run("tick 200");
        assertTrue(shadow.isRemoved());
    }

    @Test
    void falseDawnRestoresTheNight() {
        // The fake day time lands in 1000 to 1899; after 400 ticks the clock reads 14400, the
        // night it left plus the ticks that passed.
        Game game = new Game().run("time set 14000", "voyagerevent falseday");
        long fake = game.server.level.m_46468_();
        assertTrue(fake >= 1000L && fake < 1900L, "day time " + fake);
        game.run("tick 400");
        assertEquals(14000L + 400L, game.server.level.m_46468_());
    }

    @Test
    void crossNearTheTombFreesThePlayer() {
        // Using the cross near the tomb frees the player, zeroes Fear, empties the hand, sets the
        // block above the used one, sends the chat line and cancels the use.
        Game game = new Game().run("setfear 80", "give voyager_horror:wooden_cross", "tp 660 64 660", "use 662 63 662");
        assertTrue(game.data().m_128471_("Freed"));
        assertEquals(0, game.data().m_128451_("Fear"));
        assertTrue(game.server.player.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND).m_41619_());
        assertTrue(game.server.level.m_8055_(new BlockPos(662, 64, 662)).m_60713_(Blocks.f_50132_));
        assertTrue(game.said("chat: It is over. You are free."));
        assertTrue(game.said("use cancelled"));
    }

    @Test
    void breakingBlocksFeedsMiningMemory() {
        // Each broken block adds one to MiningMemory.
        Game game = new Game().run("break 3 63 3", "break 4 63 3");
        assertEquals(2, game.data().m_128451_("MiningMemory"));
        assertTrue(game.server.level.m_46859_(new BlockPos(3, 63, 3)));
    }

    @Test
    void hittingAnimalsFromPhaseTwoFeedsAnimalMemory() {
        // Fear 50 is phase 2; the hit adds one to AnimalMemory and the attack still goes through.
        Game game = new Game().run("setfear 50", "summon cow 2 64 2", "attack 2 64 2");
        assertEquals(1, game.data().m_128451_("AnimalMemory"));
        assertTrue(game.said("attacked minecraft:cow"));
    }

    @Test
    void emptyWorldKeepsMobsFromJoiningNearby() {
        // Only the cow at 10, 10 is cancelled; the one at 100, 0 spawns, which leaves a single
        // animal.
        Game game = new Game().run("voyagerevent emptyworld", "summon cow 10 64 10", "summon cow 100 64 0");
        assertTrue(game.said("spawn cancelled: minecraft:cow at 10.0 64.0 10.0"));
        assertEquals(1, game.all(Animal.class).size());
    }

    @Test
    void sanityPacketDrivesTheBrainHudAndVignette() {
        // From phase 2 Sanity is no longer held at full.
        Game game = new Game().run("setfear 50").calm().clearJumpscare();
        // Sanity 40 is sent over the next ticks, and the client shows the down arrow and the
        // vignette.
        game.data().m_128405_("Sanity", 40);
        List<String> frame = game.run("tick 20").frame();
        assertTrue(frame.contains("fill 56 200 60 207 #FFFFFFFF"), "down arrow " + frame);
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("blit voyager_horror:textures/gui/sanity_vignette.png")),
                frame::toString);
    }

    @Test
    void rendererPicksTextureModelScaleAndShadowPerEntity() {
        // Shadow and Aster each get their own model, shadow radius, texture and scale: 0.45 and
        // 1.0 for the shadow, 1.15 and 2.0 for the Aster, whose model is built to be drawn at
        // double size.
        Game game = new Game().calm().run("voyagerevent shadow", "voyagerevent aster");
        List<String> frame = game.frame();
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("render voyager_horror:shadow") && line.contains("model VoyagerModel shadow 0.45")
                && line.contains("texture voyager_horror:textures/entity/voyager.png scale 1.0")), frame::toString);
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("render voyager_horror:aster") && line.contains("model AsterModel shadow 1.15")
                && line.contains("texture voyager_horror:textures/entity/aster.png scale 2.0")), frame::toString);
        assertFalse(frame.stream().anyMatch(line -> line.contains("MISSING")), frame::toString);
    }

    @Test
    void asterKeepsItsFlagsAndIgnoresAPlainDiscard() {
        Game game = new Game().calm().run("voyagerevent aster");
        AsterEntity aster = game.all(AsterEntity.class).get(0);
        aster.setAster(false);
        aster.m_21557_(false);
        // A single tick sets both flags back.
        game.run("tick 1");
        assertTrue(aster.isAster() && aster.m_21525_());
        // A plain discard does nothing until allowAsterRemoval has been called.
        aster.m_146870_();
        assertFalse(aster.isRemoved());
        aster.allowAsterRemoval();
        aster.m_146870_();
        assertTrue(aster.isRemoved());
        // Far from every player a shadow never despawns.
        game.run("summon voyager_horror:shadow 300 64 0", "tick 1");
        assertEquals(1, game.all(ShadowEntity.class).size());
    }
}
