/*
 * Checks the numbers behind Fear through console commands and the stored player data: the phase
 * boundaries reported by setfear, the ambient sound timer, the cap on missed days, the event
 * scheduler's wait and chance, and how setfear and voyagerevent refuse bad input.
 */
package com.gartevex.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules Fear rests on: phases, the daily gain, the event scheduler, and the two commands'
 * errors.
 */
class FearRulesTest {
    @Test
    void phasesStartAtEighteenFortyTwoSeventyTwoAndNinetyAndAmbientPlaysFromOne() {
        Game game = new Game();
        // Each pair is the last value of one phase and then the first value of the next.
        int[][] fearAndPhase = {{17, 0}, {18, 1}, {41, 1}, {42, 2}, {71, 2}, {72, 3}, {89, 3}, {90, 4}};
        for (int[] pair : fearAndPhase) {
            game.run("setfear " + pair[0]);
            assertTrue(game.said("Fear set to " + pair[0] + " (phase " + pair[1] + ")"), "fear " + pair[0]);
        }
        // With no event near, the ambient sound plays when due from phase 1 on, then waits 2600 to
        // 6200 ticks.
        game.run("setfear 17").calm().data().m_128356_("NextAmbient", 0L);
        assertFalse(game.run("tick 20").said("sound voyager_horror:ambient"));
        game.run("setfear 18").calm().data().m_128356_("NextAmbient", 0L);
        assertTrue(game.run("tick 20").said("sound voyager_horror:ambient (ambient)"));
        long wait = game.data().m_128454_("NextAmbient") - game.server.level.m_46467_();
        assertTrue(wait >= 2600L && wait <= 6200L, "wait " + wait);
    }

    @Test
    void missedDaysAddAtMostThirtyAtOnce() {
        // Time 120000 is day 5 (120000 / 24000); five days at 9 would add 45, but one catch-up
        // adds 30 at most.
        Game game = new Game().run("tick 20", "time set 120000", "tick 20");
        assertEquals(30, game.data().m_128451_("Fear"));
        assertEquals(5L, game.data().m_128454_("LastDay"));
    }

    @Test
    void schedulerWaitsInPhaseZeroAndOtherwiseWaitsAtLeast900Ticks() {
        Game game = new Game().run("setfear 17", "tick 120");
        assertEquals(100L, game.data().m_128454_("NextEvent"));
        game.run("setfear 100", "time set 14000", "tick 100");
        long now = game.server.level.m_46467_();
        // The sum is 700 plus 0 to 1399, that is 700 to 2099, and the clamp raises the low end to
        // 900.
        long wait = game.data().m_128454_("NextEvent") - now;
        // Fear 100 at night: 3000 - 1800 - 500 plus up to 1399, clamped up to 900.
        assertTrue(wait >= 900L && wait <= 2099L, "wait " + wait);
    }

    @Test
    void eventsRunOnlyOnTheirChance() {
        // Fear 18 by day: a chance of 0.18 + 18 * 0.005 = 0.27 a round.
        Game game = new Game(7L).run("setfear 18", "tp 0.5 64 0.5 0 -90");
        int events = 0;
        for (int round = 0; round < 80; round++) {
            // Clearing NextEvent makes each tick a round; LastEvent equals the current time only
            // when that round ran an event.
            game.data().m_128356_("NextEvent", 0L);
            game.run("tick 1");
            events += game.data().m_128454_("LastEvent") == game.server.level.m_46467_() ? 1 : 0;
        }
        // 80 rounds at 0.27 average about 21.6 events, well inside 10 to 35.
        assertTrue(events >= 10 && events <= 35, "events " + events);
    }

    @Test
    void commandsRefuseBadInput() {
        Game game = new Game().run("setfear 101", "setfear -1");
        assertTrue(game.said("error: Integer must not be more than 100, found 101"));
        assertTrue(game.said("error: Integer must not be less than 0, found -1"));
        // Without op the command is unknown, so no Fear is stored and no shadow spawns.
        game.run("deop", "setfear 50", "voyagerevent shadow");
        assertTrue(game.said("error: Unknown or incomplete command: setfear 50"));
        assertFalse(game.data().m_128441_("Fear"));
        assertEquals(0, game.tagged("voyager_shadow").count());
        // Back as op, an unknown event name gets feedback and result 0, and the suggestions list
        // all 18 event names in this order.
        game.run("op", "voyagerevent nosuch", "suggest voyagerevent ");
        assertTrue(game.said("feedback: Unknown voyager event: nosuch"));
        assertTrue(game.said("result 0"));
        assertTrue(game.said("suggestions: shadow, forest, window, pull, breach, jumpscare, minefall, underground, underhouse, aster, psi, "
                + "dontturn, falseday, timefreeze, invshuffle, falsechest, village, emptyworld"));
    }
}
