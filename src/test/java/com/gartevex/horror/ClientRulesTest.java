/*
 * Drives the client's HUD through Game and checks the exact draw lines that one frame() returns:
 * blit, fill and scissor calls with their coordinates, plus entity render lines. The client keeps
 * its state in static VoyagerClientEvents methods and carries it from one Game to the next, so
 * each test first runs clearJumpscare; sanity arrives either straight from setSanity or from the
 * server through ticks.
 */
package com.gartevex.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.gartevex.horror.client.VoyagerClientEvents;
import org.junit.jupiter.api.Test;

/**
 * The client's HUD rules: the packet round trip, the jumpscare table and timer, the sanity clamp,
 * arrow and visibility.
 */
class ClientRulesTest {
    private static final String BRAIN_FILL = "blit voyager_horror:textures/gui/sanity_brain_full.png";

    /**
     * Gives the HUD 400 frames to reach the new value, then returns the lines of one more frame
     * for the test to inspect.
     */
    private static List<String> settle(Game game, int sanity) {
        VoyagerClientEvents.setSanity(sanity);
        for (int i = 0; i < 400; i++) {
            game.frame();
        }
        return game.frame();
    }

    /**
     * Counts back-to-back frames that draw the image over the whole 427x240 screen at full alpha;
     * the first frame without it ends the count and is used up as well.
     */
    private static int jumpscareFrames(Game game, String texture) {
        int frames = 0;
        while (game.frame().contains("blit voyager_horror:textures/gui/" + texture + " 0 0 427x240 alpha 1.0")) {
            frames++;
        }
        return frames;
    }

    @Test
    void jumpscarePacketCarriesVariantThenTicks() {
        Game game = new Game().clearJumpscare().run("voyagerevent jumpscare");
        // Takes the image name from the first jumpscare draw: a line such as blit
        // voyager_horror:textures/gui/jumpscare_2.png 0 0 ... splits on slashes into three pieces,
        // and the third, cut at its first space, gives jumpscare_2.png.
        String texture = game.frame().stream().filter(line -> line.contains("jumpscare_")).findFirst().orElseThrow().split("/")[2].split(" ")[0];
        assertTrue(texture.matches("jumpscare_[123]\\.png"), texture);
        // Adds the frame already read above, which also showed the image.
        int frames = 1 + jumpscareFrames(game, texture);
        assertTrue(frames >= 66 && frames <= 97, "frames " + frames);
    }

    @Test
    void jumpscareVariantWrapsAndIsNeverShortened() {
        Game game = new Game().clearJumpscare();
        VoyagerClientEvents.showJumpscare(-1, 5);
        // Variant -1 wraps around to image 9.
        assertEquals(5, jumpscareFrames(game, "jumpscare_9.png"));
        VoyagerClientEvents.showJumpscare(9, 10);
        VoyagerClientEvents.showJumpscare(10, 3);
        // The second call switches to image 2 but keeps the 10 frames of the first, though it
        // asked for only 3.
        assertEquals(10, jumpscareFrames(game, "jumpscare_2.png"));
    }

    @Test
    void sanityIsClampedAndTheArrowFollowsItsTrend() {
        Game game = new Game().clearJumpscare();
        // -20 is held at empty: no filled brain, the down arrow, and the vignette at alpha 0.55.
        List<String> empty = settle(game, -20);
        assertFalse(empty.stream().anyMatch(line -> line.startsWith(BRAIN_FILL)), empty::toString);
        assertTrue(empty.contains("fill 56 200 60 207 #FFFFFFFF"), "down arrow " + empty);
        assertTrue(empty.contains("blit voyager_horror:textures/gui/sanity_vignette.png 0 0 427x240 alpha 0.55"), empty::toString);
        List<String> full = settle(game, 150);
        // 150 is held at full: the clip runs from y 188 to 226, 38 pixels tall, and no vignette is
        // drawn.
        assertTrue(full.contains("scissor 10 188 48 226"), full::toString);
        assertTrue(full.contains("fill 54 200 62 202 #FFFFFFFF"), "up arrow " + full);
        assertFalse(full.stream().anyMatch(line -> line.contains("sanity_vignette")), full::toString);
        List<String> half = settle(game, 50);
        // Half sanity leaves 226 - 207 = 19 pixels, half of the full 38.
        assertTrue(half.contains("scissor 10 207 48 226"), half::toString);
    }

    @Test
    void refillAfterRepeatedFullPacketsPointsUp() {
        Game game = new Game().clearJumpscare();
        settle(game, 20);
        // The first tick sets Sanity 100 and the packets at 20 and 40 repeat it: no trend is left
        // while the brain still fills.
        List<String> frame = game.run("tick 40").frame();
        assertTrue(frame.contains("fill 54 200 62 202 #FFFFFFFF"), "up arrow " + frame);
    }

    @Test
    void hudIsHiddenForSpectators() {
        Game game = new Game().clearJumpscare().run("gamemode spectator");
        // Spectators get no brain draws at all, and switching back to survival brings the outline
        // back on the very next frame.
        assertFalse(settle(game, 40).stream().anyMatch(line -> line.contains("sanity_brain")));
        game.run("gamemode survival");
        assertTrue(game.frame().stream().anyMatch(line -> line.startsWith("blit voyager_horror:textures/gui/sanity_brain_outline.png")));
    }

    @Test
    void crawlingShadowIsDrawnLyingDown() {
        // One shared VoyagerModel draws both shadows, the crawler first, so the second render line
        // shows that its pose was reset.
        Game game = new Game().calm().run("summon voyager_horror:shadow 0 64 6", "summon voyager_horror:shadow 3 64 6");
        game.all(ShadowEntity.class).get(0).setCrawlingShadow(true);
        List<String> renders = game.frame().stream().filter(line -> line.startsWith("render voyager_horror:shadow")).toList();
        // The crawl pose set in VoyagerModel: body pivot at 0, 22, -6, pitched a quarter turn,
        // printed as 90.
        assertTrue(renders.get(0).contains("body(0.0,22.0,-6.0 rot 90,0,0)"), renders::toString);
        assertTrue(renders.get(1).contains("body(0.0,-2.0,0.0 rot 0,0,0)"), renders::toString);
    }
}
