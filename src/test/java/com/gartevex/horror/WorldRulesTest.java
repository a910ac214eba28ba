/*
 * Checks the rules behind the world-changing events: how near the tomb the cross must be, what
 * freeing and breaking the tomb do, how the Aster and shadows leave or kill, the breach chaser,
 * the false chest, the forbidden door, the under-house chest, the cliff push and moved bed (called
 * by reflection with seeded randoms), the time freeze and the fake village. Each test builds a new
 * Game and asserts on stored keys, output lines and blocks.
 */
package com.gartevex.horror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.junit.jupiter.api.Test;

/**
 * The rules the world's jobs rest on: the ritual, the Aster, shadows, chests, doors and the timed
 * effects.
 */
class WorldRulesTest {
    /**
     * Starts a new Game, uses the cross on the block at x 63 z and reports whether the player was
     * freed.
     */
    private static boolean freedByCrossAt(int x, int z) {
        Game game = new Game().run("give voyager_horror:wooden_cross", "use " + x + " 63 " + z);
        return game.data().m_128471_("Freed");
    }

    @Test
    void ritualWorksOnlyWithinEightBlocksOfTheTomb() {
        // Measured from 666, 666, the first point is 8 off on both axes and works, while the other
        // two are 9 off on one axis and fail.
        assertTrue(freedByCrossAt(674, 658));
        assertFalse(freedByCrossAt(675, 666));
        assertFalse(freedByCrossAt(666, 657));
    }

    @Test
    void freedPinsSanityAndBreakingTheTombCursesOnce() {
        Game game = new Game().run("give voyager_horror:wooden_cross", "use 666 63 666");
        // Once the player is freed, Sanity set to 10 is back at 100 after one tick.
        game.data().m_128405_("Sanity", 10);
        game.run("tick 1");
        assertEquals(100, game.data().m_128451_("Sanity"));
        game.out.clear();
        // Breaking two tomb blocks gives the curse message only once, marks CursedEnding, clears
        // Freed and sets Fear to 95.
        game.run("break 660 63 670", "break 661 63 670");
        assertEquals(1, game.out.stream().filter(line -> line.contains("Now you are chosen")).count());
        assertTrue(game.data().m_128471_("CursedEnding"));
        assertFalse(game.data().m_128471_("Freed"));
        assertEquals(95, game.data().m_128451_("Fear"));
    }

    @Test
    void asterHasGraceThenGoesWhenApproachedAndKillsAtZeroSanity() {
        Game game = new Game().run("setfear 50").calm().run("voyagerevent aster").calm();
        AsterEntity aster = game.all(AsterEntity.class).get(0);
        // 80 ticks of being looked at are still within its grace, so the Aster stays.
        game.lookAt(aster).run("tick 80");
        assertFalse(aster.isRemoved());
        // Moving to 3 blocks from it while looking up makes it go within 40 ticks.
        game.run("tp " + (aster.m_20185_() + 3) + " " + aster.m_20186_() + " " + aster.m_20189_() + " 0 -90", "tick 40");
        assertTrue(aster.isRemoved());

        game.run("tp 0.5 64 0.5 0 -90", "voyagerevent aster").calm();
        // With Sanity at 1 and the drain counter at 10, the next 20 ticks kill the player; Sanity
        // resets to 100, the next Aster waits 12000 ticks and none is left.
        game.data().m_128405_("Sanity", 1);
        game.data().m_128405_("AsterDrainTicks", 10);
        game.run("tick 20");
        assertTrue(game.said("player died (mob by voyager_horror:aster)"));
        assertEquals(100, game.data().m_128451_("Sanity"));
        assertEquals(game.server.level.m_46467_() + 12000L, game.data().m_128454_("NextAster"));
        assertTrue(game.all(AsterEntity.class).isEmpty());
    }

    @Test
    void shadowsStayWhenApproachedButKillWhenDeadlyAndSeen() {
        Game game = new Game().calm().run("tp 0.5 64 0.5 0 -90", "voyagerevent shadow");
        ShadowEntity shadow = game.all(ShadowEntity.class).get(0);
        // Standing 3 blocks away does not make a shadow leave.
        game.run("tp " + (shadow.m_20185_() + 3) + " 64 " + shadow.m_20189_() + " 0 -90", "tick 20");
        assertFalse(shadow.isRemoved());
        // DeadlyWhenSeen in the shadow's own data turns being seen into a kill, and the shadow
        // goes with it.
        shadow.getPersistentData().m_128379_("DeadlyWhenSeen", true);
        game.lookAt(shadow).run("tick 10");
        assertTrue(shadow.isRemoved());
        assertTrue(game.said("player died (mob by voyager_horror:shadow)"));
    }

    @Test
    void breachChaserDigsInAndKills() {
        // A bed at 3 64 0 and a plank wall two blocks high at 0 64 6.
        Game game = new Game().calm().run("setblock 3 64 0 red_bed", "fill 0 64 6 0 65 6 oak_planks");
        // The breach opens the wall at 0 64 6 and sends one shadow; the cobblestone put in its way
        // at 0 64 3 is dug out within 400 ticks, before the kill.
        game.run("voyagerevent breach", "setblock 0 64 3 cobblestone");
        assertTrue(game.server.level.m_46859_(new BlockPos(0, 64, 6)));
        assertEquals(1, game.tagged("voyager_shadow").count());
        game.run("tick 400");
        assertTrue(game.server.level.m_46859_(new BlockPos(0, 64, 3)));
        assertTrue(game.said("player died (mob by voyager_horror:shadow)"));
    }

    @Test
    void falseChestIsRestoredAfterThirtyTicksAndSnapshotOnlyOnce() {
        Game game = new Game().calm().run("setblock 2 64 2 chest", "give bone 7");
        Container chest = (Container) game.server.level.m_7702_(new BlockPos(2, 64, 2));
        chest.m_6836_(4, game.server.player.m_150109_().m_8020_(0));
        // The event runs twice: had the second snapshot taken the already faked chest, the restore
        // would bring back the fake instead of the bones.
        game.run("voyagerevent falsechest", "voyagerevent falsechest");
        assertFalse(chest.m_8020_(4).toString().equals("7 minecraft:bone"));
        game.run("tick 30");
        assertEquals("7 minecraft:bone", chest.m_8020_(4).toString());
        // Every one of the 27 slots other than slot 4 must be empty after the restore.
        for (int slot = 0; slot < 27; slot++) {
            assertTrue(slot == 4 || chest.m_8020_(slot).m_41619_(), "slot " + slot);
        }
    }

    @Test
    void forbiddenDoorWallsItselfThenDigsAShaft() {
        Game game = new Game().run("setblock 0 64 5 dark_oak_door[facing=south]", "setblock 0 65 5 dark_oak_door[facing=south,half=upper]");
        // The three keys mark this door as the forbidden one.
        game.data().m_128405_("ForbiddenDoorX", 0);
        game.data().m_128405_("ForbiddenDoorY", 64);
        game.data().m_128405_("ForbiddenDoorZ", 5);
        // Using the upper half puts a block in front of the door, at 0 64 6.
        game.run("use 0 65 5");
        assertTrue(game.server.level.m_8055_(new BlockPos(0, 64, 6)).m_60713_(Blocks.f_152589_));
        // Using the lower half then digs the shaft, with 0 55 6 cleared, and drops the stored door
        // position.
        game.run("use 0 64 5");
        assertTrue(game.server.level.m_46859_(new BlockPos(0, 55, 6)));
        assertFalse(game.data().m_128441_("ForbiddenDoorY"));
        assertFalse(game.server.level.m_8055_(new BlockPos(0, 64, 5)).m_61143_(DoorBlock.f_52727_));
    }

    @Test
    void underHouseChestScaresOnlyOnce() {
        Game game = new Game().run("voyagerevent underhouse");
        CompoundTag data = game.data();
        BlockPos chest = new BlockPos(data.m_128451_("UnderHouseChestX"), data.m_128451_("UnderHouseChestY"), data.m_128451_("UnderHouseChestZ"));
        // The first use of the chest sends packet 0 and removes the chest.
        game.run("use " + chest);
        assertTrue(game.said("packet voyager_horror:main #0"));
        assertTrue(game.server.level.m_46859_(chest));
        game.out.clear();
        // After another use elsewhere, the old position neither sends the packet nor cancels the
        // use.
        game.run("use 0 0 0", "use " + chest);
        assertFalse(game.said("packet voyager_horror:main #0"));
        assertFalse(game.said("use cancelled"));
    }

    @Test
    void cliffPushMovesThePlayerOverTheEdge() throws ReflectiveOperationException {
        // Pushes are at least 6000 ticks apart, counted from tick 0 for a new player.
        Game game = new Game().run("tick 6000", "fill 1 55 0 1 63 0 air");
        Method cliffPush = VoyagerHorror.FearEvents.class.getDeclaredMethod("cliffPush", ServerPlayer.class, ServerLevel.class, RandomSource.class, CompoundTag.class);
        cliffPush.setAccessible(true);
        // A seed whose first roll passes the 35% gate.
        cliffPush.invoke(null, game.server.player, game.server.level, RandomSource.create(4985L), game.data());
        game.run("tick 1");
        // The push leaves the player at x 1.25 after one tick and records the time 6000.
        assertEquals(1.25D, game.server.player.m_20185_(), 1.0E-6D);
        assertEquals(6000L, game.data().m_128454_("LastCliffPush"));
    }

    @Test
    void movedBedTurnsBothHalvesTogether() throws ReflectiveOperationException {
        // Foot at 3 64 0 and head at 3 64 1, facing south.
        Game game = new Game().run("setblock 3 64 0 red_bed[facing=south,part=foot]",
                "setblock 3 64 1 red_bed[facing=south,part=head]");
        Method movedBed = VoyagerHorror.FearEvents.class.getDeclaredMethod("movedBed", ServerPlayer.class, ServerLevel.class, RandomSource.class);
        movedBed.setAccessible(true);
        // A seed whose first roll turns the bed in place, to face east.
        movedBed.invoke(null, game.server.player, game.server.level, RandomSource.create(1L));
        // Turned east, the head now sits east of the foot at 4 64 0, and the old head spot is
        // cleared.
        BlockState foot = game.server.level.m_8055_(new BlockPos(3, 64, 0));
        BlockState head = game.server.level.m_8055_(new BlockPos(4, 64, 0));
        assertEquals(Direction.EAST, foot.m_61143_(BedBlock.f_54117_));
        assertEquals(BedPart.FOOT, foot.m_61143_(BedBlock.f_49440_));
        assertEquals(Direction.EAST, head.m_61143_(BedBlock.f_54117_));
        assertEquals(BedPart.HEAD, head.m_61143_(BedBlock.f_49440_));
        assertTrue(game.server.level.m_46859_(new BlockPos(3, 64, 1)));
    }

    @Test
    void timeFreezeStopsMobsAndThawsThem() {
        // The frozen cow thaws after 45 ticks and loses the VoyagerTemporalFrozen mark.
        Game game = new Game().run("summon cow 4 64 4", "voyagerevent timefreeze");
        Mob cow = game.all(Animal.class).get(0);
        assertTrue(cow.m_21525_());
        game.run("tick 45");
        assertFalse(cow.m_21525_());
        assertFalse(cow.getPersistentData().m_128441_("VoyagerTemporalFrozen"));
    }

    @Test
    void fakeVillageGoesWhenThePlayerComesNear() {
        Game game = new Game().run("voyagerevent village");
        CompoundTag data = game.data();
        BlockPos door = null;
        // Every recorded village block lies more than 50 and less than 100 blocks from 0 64 0; the
        // first door among them is kept.
        for (int i = 0; i < data.m_128451_("FakeVillageCount"); i++) {
            BlockPos pos = new BlockPos(data.m_128451_("FakeVillageX" + i), data.m_128451_("FakeVillageY" + i), data.m_128451_("FakeVillageZ" + i));
            double distance = Math.sqrt(pos.m_123331_(new BlockPos(0, 64, 0)));
            assertTrue(distance > 50 && distance < 100, "block at " + pos);
            if (game.server.level.m_8055_(pos).m_60713_(Blocks.f_50154_) && door == null) {
                door = pos;
            }
        }
        // The door's facing points from the house toward the player.
        var facing = game.server.level.m_8055_(door).m_61143_(DoorBlock.f_52726_);
        // One step along the facing must shorten the x plus z distance to the origin: a door at
        // 60, 0 stepping to 59, 0 goes from 60 to 59.
        assertTrue(Math.abs(door.m_123341_() + facing.m_122429_()) + Math.abs(door.m_123343_() + facing.m_122431_())
                < Math.abs(door.m_123341_()) + Math.abs(door.m_123343_()), "door " + door + " faces " + facing);
        // Standing 40 blocks past the door in z, the house is gone within 10 ticks and its record
        // is removed.
        game.run("tp " + door.m_123341_() + " 64 " + (door.m_123343_() + 40), "tick 10");
        assertTrue(game.server.level.m_46859_(door));
        assertFalse(data.m_128441_("FakeVillageCount"));
    }

    @Test
    void freedPlayersFakeVillageStillGoesAtItsTimer() {
        Game game = new Game().run("voyagerevent village", "give voyager_horror:wooden_cross", "tp 666.5 64 666.5 0 0",
                "use 666 63 666");
        CompoundTag data = game.data();
        BlockPos first = new BlockPos(data.m_128451_("FakeVillageX0"), data.m_128451_("FakeVillageY0"), data.m_128451_("FakeVillageZ0"));
        assertTrue(data.m_128471_("Freed"));
        assertFalse(game.server.level.m_46859_(first));
        // Freeing the player left the village standing; it goes only once FakeVillageUntil has
        // passed, checked 10 ticks after.
        game.run("tick " + (data.m_128454_("FakeVillageUntil") - game.server.level.m_46467_() + 10));
        assertTrue(game.server.level.m_46859_(first));
        assertFalse(data.m_128441_("FakeVillageCount"));
    }
}
