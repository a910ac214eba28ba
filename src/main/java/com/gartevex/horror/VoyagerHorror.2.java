package com.gartevex.horror;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<Item> WOODEN_CROSS = ITEMS.register("wooden_cross",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");

    public static final class FearEvents {

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Only the END phase on the server side is handled, so each player is processed once
            // per tick with server-only state.
            if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.m_284548_();
            long now = level.m_46467_();

            // Work is spread over world-time multiples of 5, 10, 20, 40 and 200 ticks; on a tick
            // divisible by 40 all of these groups run together.
            if (now % 20 == 0) {
                updateFear(player, level);
                updateInventoryRestores(player, level);
            }
            if (now % 10 == 0) {
                updateShadows(player, level);
            }

            // Fetched after the 20-tick updates so the first-tick setup written by updateFear is
            // already visible here.
            CompoundTag data = horrorData(player);
            if (now % 5 == 0) {
                updateFalseDay(player, level, data);
                updateTemporalAnomaly(player, level, data);
                updateFalseChests(level);
                updateEmptyWorldScreamer(player, level, data);
            }
            // Once Freed, Sanity is pinned at 100 every tick and everything below is skipped, but
            // the checks above still run so active effects can finish.
            if (data.m_128471_("Freed")) {
                data.m_128405_("Sanity", 100);
                sendSanityOverlay(player, 100);
                return;
            }
            if (now % 10 == 0) {
                updateFakeAnimals(player, level);
                cleanupFakeHome(level, data);
                cleanupFakeVillage(player, level, data);
                cleanupFloatingBedrock(level, data);
                cleanupImpossibleRoom(level, data);
            }
            if (now % 40 == 0) {
                maintainNoMobs(player, level, data);
                updateHomeMemory(player, level, data);
                updateSilenceWorld(player, level, data);
            }

            RandomSource random = level.f_46441_;
            int phase = phaseFor(data.m_128451_("Fear"));

            if (now % 20 == 0) {
                updateHorrorMusic(player, level, random, data, phase);
                updateRandomJumpscare(player, level, random, data, phase);
                updateAster(player, level, random, data, phase);
                updatePsiTimeFlicker(level, data);
                sendSanityOverlay(player, data.m_128451_("Sanity"));
            }

            // These phase 2+ checks run every tick, not on a modulus, so they must keep their own
            // timing in data.
            if (phase >= 2) {
                // The under-house room is tried at most every 200 ticks until its done flag is
                // set.
                if (!data.m_128471_("UnderHouseDone") && now % 200 == 0) {
                    underHouseRoom(player, level, random);
                }
                updateDontTurn(player, level, data);
                tryBreakSleep(player, level, random, data, phase);
                updateDescendWarning(player, level, data);
            }

            if (phase >= 3 && now % 20 == 0) {
                updateWindowStare(player, level, random, data);
            }

            // Phase 0 never runs random events; the scheduler below only starts once Fear reaches
            // 18.
            if (phase <= 0 || now < data.m_128454_("NextEvent")) {
                return;
            }

            // Base delay falls 18 ticks per Fear point plus up to 1399 random ticks; e.g. Fear 50
            // gives 3000 - 900 + r, so 2100 to 3499 before the night and warning reductions.
            long delay = 3000L - data.m_128451_("Fear") * 18L + random.m_188503_(1400);
            if (isNight(level)) {
                delay -= 500L;
            }
            if (data.m_128454_("DescendWarningUntil") > now) {
                delay -= 450L;
            }
            // Clamped to 900..4200 ticks so high Fear or stacked reductions never fire events back
            // to back, and low Fear never waits much longer than 4200 ticks.
            delay = Math.max(900L, Math.min(4200L, delay));
            // NextEvent is advanced before the chance roll, so a failed roll still costs a full
            // delay rather than retrying on the next tick.
            data.m_128356_("NextEvent", now + delay);

            // Base chance grows 0.005 per Fear point, capped at 0.75 before bonuses; Fear 50 gives
            // 0.43.
            float chance = Mth.m_14036_(0.18F + data.m_128451_("Fear") * 0.005F, 0.18F, 0.75F);
            if (isNight(level)) {
                chance += 0.10F;
            }
            if (phase >= 4) {
                chance += 0.10F;
            }
            if (data.m_128454_("DescendWarningUntil") > now) {
                chance += 0.10F;
            }
            // Each bonus adds 0.10, so the final clamp at 0.90 leaves every roll at least a one in
            // ten chance of nothing happening.
            chance = Mth.m_14036_(chance, 0.18F, 0.90F);
            if (random.m_188501_() > chance) {
                return;
            }

            runRandomEvent(player, level, phase, random, data);
            data.m_128356_("LastEvent", now);
            // Ambient and anxiety timers are only pushed later, never pulled earlier, so an event
            // is followed by 700 to 1400 and 600 to 1200 quiet ticks.
            data.m_128356_("NextAmbient", Math.max(data.m_128454_("NextAmbient"), now + randomLong(random, 700L, 1400L)));
            data.m_128356_("NextAnxiety", Math.max(data.m_128454_("NextAnxiety"), now + randomLong(random, 600L, 1200L)));
        }

        @SubscribeEvent
        public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.m_284548_();
            // Door and under-house chest handlers run first and consume the click; they apply
            // regardless of Fear or the held item.
            if (handleForbiddenDoor(player, level, event.getPos())) {
                event.setCanceled(true);
                return;
            }
            if (handleUnderHouseChest(player, level, event.getPos())) {
                event.setCanceled(true);
                return;
            }
            int phase = phaseFor(horrorData(player).m_128451_("Fear"));
            // The false chest check does not cancel the event when it triggers, so the normal
            // block interaction still follows.
            if (phase >= 2 && maybeFalseChestInventory(player, level, event.getPos(), false)) {
                return;
            }

            ItemStack held = player.m_21120_(event.getHand());
            if (!held.m_150930_(WOODEN_CROSS.get())) {
                return;
            }

            // The ritual only works within 8 blocks of x=666, z=666.
            BlockPos clicked = event.getPos();
            if (Math.abs(clicked.m_123341_() - 666) > 8 || Math.abs(clicked.m_123343_() - 666) > 8) {
                return;
            }

            CompoundTag data = horrorData(player);
            // Clicking again after being freed does nothing and leaves the click to vanilla
            // handling.
            if (data.m_128471_("Freed")) {
                return;
            }

            // Cancelled only after completeRitual so the cross is not also used on the clicked
            // block.
            completeRitual(player, level, held, event.getHand(), clicked);
            event.setCanceled(true);
        }

        private static void updateFear(ServerPlayer player, ServerLevel level) {
            CompoundTag data = horrorData(player);
            // 24000 ticks make one in-game day; day is derived from day time, so sleeping or time
            // commands also advance it.
            long day = level.m_46468_() / 24000L;
            // First call only initialises state and delays the first random event by a full day.
            if (!data.m_128441_("StartDay")) {
                data.m_128356_("StartDay", day);
                data.m_128356_("LastDay", day);
                data.m_128405_("Fear", 0);
                data.m_128405_("Sanity", 100);
                data.m_128356_("NextEvent", level.m_46467_() + 24000L);
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(level.f_46441_, 6000L, 48000L));
                return;
            }

            long lastDay = data.m_128454_("LastDay");
            // While Freed, LastDay is not advanced, so on being unfreed the missed days count at
            // once, up to the 30 cap.
            if (day > lastDay && !data.m_128471_("Freed")) {
                // Fear gains 9 per elapsed day, capped at 30 per update, so a 5-day skip adds 30,
                // not 45.
                int gained = (int) Math.min(30L, (day - lastDay) * 9L);
                data.m_128405_("Fear", Mth.m_14045_(data.m_128451_("Fear") + gained, 0, 100));
                data.m_128356_("LastDay", day);

                int current = data.m_128451_("Fear");
                // 27, 54 and 81 are each reachable only by whole 9-point steps from 0; a capped
                // 30-point jump or an external Fear change can skip them.
                if ((current == 27 || current == 54 || current == 81) && level.f_46441_.m_188501_() < 0.80F) {
                    somethingChanged(player, level, data);
                }
            }
        }

        private static void setFearForTesting(ServerPlayer player, int fear) {
            CompoundTag data = horrorData(player);
            long day = player.m_284548_().m_46468_() / 24000L;
            // StartDay is only moved earlier, never later; if StartDay was never set, the missing
            // value reads as 0.
            data.m_128356_("StartDay", Math.min(data.m_128454_("StartDay"), day));
            data.m_128356_("LastDay", day);
            data.m_128405_("Fear", Mth.m_14045_(fear, 0, 100));
            data.m_128405_("Sanity", 100);
            data.m_128379_("Freed", false);
            // Short delays so the next event and scream follow within seconds of the change.
            data.m_128356_("NextEvent", player.m_284548_().m_46467_() + 100L);
            data.m_128356_("NextRandomScream", player.m_284548_().m_46467_() + 200L);
        }

        private static boolean runDebugEvent(ServerPlayer player, ServerLevel level, String eventName) {
            RandomSource random = level.f_46441_;
            CompoundTag data = horrorData(player);
            // Names are matched in lower case; an unknown name returns false so the caller can
            // report it.
            switch (eventName.toLowerCase()) {
                case "shadow" -> spawnDistantShadow(player, level, random);
                case "forest" -> treeShadows(player, level, random);
                case "window" -> debugWindowFace(player, level, random);
                case "pull" -> debugWindowPull(player, level, random);
                case "breach" -> homeBreachCrawl(player, level, random);
                case "jumpscare" -> jumpscare(player, level, random);
                case "minefall" -> debugMiningTrap(player, level, random);
                case "underground" -> debugDragUnderground(player, level, random);
                case "underhouse" -> debugUnderHouseRoom(player, level, random, data);
                case "aster" -> debugSpawnAster(player, level, random, data);
                // Sanity is capped at 75 for this forced run, presumably below a threshold the
                // event needs.
                case "psi" -> runPsiEvent(player, level, random, data, Math.min(75, data.m_128451_("Sanity")));
                case "dontturn" -> dontTurnAround(player, level, data);
                case "falseday" -> falseDawn(player, level, random);
                case "timefreeze" -> temporalAnomaly(player, level, data);
                case "invshuffle" -> shufflePlayerInventory(player, level, random);
                case "falsechest" -> debugFalseChestInventory(player, level, random);
                case "village" -> falseVillage(player, level, random, data);
                case "emptyworld" -> emptyWorld(player, level, data);
                default -> {
                    return false;
                }
            }
            return true;
        }

        private static void debugWindowFace(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (forceWindowFace(player, level, random, 100L)) {
                return;
            }
            spawnInFront(player, level, random);
        }

        private static void debugWindowPull(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (forceWindowPull(player, level, random)) {
                return;
            }

            // Aims 4 blocks ahead along the look direction, keeping the player's own Y.
            Vec3 target = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(4.0D));
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                BlockPos ground = surfaceAt(level, pos);
                // Falls back to 3 blocks in the facing direction when no surface column is found.
                pos = ground == null ? player.m_20183_().m_5484_(player.m_6350_(), 3) : ground.m_7494_();
            }

            WitherSkeleton shadow = spawnShadow(level, pos, 90L, true, true);
            if (shadow != null) {
                faceEntity(shadow, player.m_20182_());
            }
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.90F);
            // The teleport only happens if the chosen spot has two air blocks, so the player never
            // lands inside terrain.
            if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
                player.m_6021_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
            }
        }

        private static void debugMiningTrap(ServerPlayer player, ServerLevel level, RandomSource random) {
            miningFallTunnel(player, level, random, true);
        }

        private static void debugDragUnderground(ServerPlayer player, ServerLevel level, RandomSource random) {
            dragUndergroundToDepth(player, level, random, 3, true);
        }

        private static void debugUnderHouseRoom(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Clearing the done flag lets the room be rebuilt on demand even after it has run
            // once.
            data.m_128473_("UnderHouseDone");
            underHouseRoom(player, level, random);
        }

        private static void debugSpawnAster(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Any existing Aster is removed first so only one exists after the forced spawn.
            removeAster(player, level);
            // 7200 ticks, six in-game minutes, of forced presence.
            data.m_128356_("AsterForcedUntil", level.m_46467_() + 7200L);
            spawnAster(player, level, random, data);
        }

        private static void debugFalseChestInventory(ServerPlayer player, ServerLevel level, RandomSource random) {
            List<BlockPos> chests = findBlocks(level, homeCenter(player, level), 24,
                    state -> state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_) || state.m_60713_(Blocks.f_50618_));
            shuffle(chests, random);
            for (BlockPos pos : chests) {
                if (maybeFalseChestInventory(player, level, pos, true)) {
                    return;
                }
            }
            // Falls back to a generated false chest when no chest within 24 blocks of home accepts
            // the effect.
            falseChest(player, level, random);
        }

        /**
         * Thresholds 18, 42, 72 and 90 map Fear 0..100 onto phases 0..4.
         */
        private static int phaseFor(int fear) {
            if (fear >= 90) {
                return 4;
            }
            if (fear >= 72) {
                return 3;
            }
            if (fear >= 42) {
                return 2;
            }
            if (fear >= 18) {
                return 1;
            }
            return 0;
        }

        /**
         * Selection is weighted by repetition: an event added several times is that many times as
         * likely, and the pool grows with phase, memory counters, being home, night and recent
         * mining.
         */
        private static void runRandomEvent(ServerPlayer player, ServerLevel level, int phase, RandomSource random, CompoundTag data) {
            List<Runnable> events = new ArrayList<>();
            events.add(() -> netherMarks(player, level, random));
            events.add(() -> torchTrail(player, level, random));
            events.add(() -> shuffleNearbyChest(player, level, random));
            events.add(() -> shufflePlayerInventory(player, level, random));
            events.add(() -> dirtPillar(player, level, random));
            events.add(() -> openNearbyDoors(player, level));
            events.add(() -> forestFireNearHome(player, level, random));
            // Floating bedrock is only in the pool through phase 2 and drops out afterwards.
            if (phase <= 2) {
                events.add(() -> floatingBedrock(player, level, random, data));
            }

            if (phase >= 2) {
                events.add(() -> spawnDistantShadow(player, level, random));
                events.add(() -> spawnDistantShadow(player, level, random));
                events.add(() -> footsteps(player, level, random));
                events.add(() -> nearbyMining(player, level, random));
                events.add(() -> stoneBreakingSound(player, level, random));
                events.add(() -> stoneBreakingSound(player, level, random));
                events.add(() -> stoneBreakingSound(player, level, random));
                events.add(() -> extinguishTorchLineTowardPlayer(player, level, random));
                events.add(() -> undergroundTunnel(player, level, random));
                events.add(() -> copyHome(player, level, random, data));
                events.add(() -> knockOnDoor(player, level, random));
                events.add(() -> removeLight(player, level, random));
                events.add(() -> spawnPlayerMannequin(player, level, random));
                events.add(() -> spawnPlayerMannequin(player, level, random));
                events.add(() -> dontTurnAround(player, level, data));
                events.add(() -> spawnWatcherAnimal(player, level, random));
                events.add(() -> shiftedHomeGlimpse(player, level, random, data));
                events.add(() -> movedBed(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> dontGoDown(player, level, data));
                events.add(() -> cliffPush(player, level, random, data));
                events.add(() -> notYoursItem(player, level, random));
                events.add(() -> falseVillage(player, level, random, data));
                events.add(() -> setHomeFire(player, level, random));
                // Memory counters above these limits bias events toward the places the player
                // spends time.
                if (data.m_128451_("HomeMemory") > 20) {
                    events.add(() -> knockOnDoor(player, level, random));
                    events.add(() -> windowPeek(player, level, random));
                    events.add(() -> movedBed(player, level, random));
                }
                if (data.m_128451_("MiningMemory") > 25) {
                    events.add(() -> nearbyMining(player, level, random));
                    events.add(() -> undergroundTunnel(player, level, random));
                }
                if (data.m_128451_("AnimalMemory") > 12) {
                    events.add(() -> spawnWatcherAnimal(player, level, random));
                    events.add(() -> spawnWatcherAnimal(player, level, random));
                }
                if (isPlayerAtHome(player, level)) {
                    events.add(() -> knockOnDoor(player, level, random));
                    events.add(() -> knockOnDoor(player, level, random));
                    events.add(() -> openNearbyDoors(player, level));
                    if (isNight(level)) {
                        events.add(() -> knockOnDoor(player, level, random));
                        events.add(() -> knockOnDoor(player, level, random));
                    }
                }
                if (recentlyMined(player, level)) {
                    events.add(() -> nearbyMining(player, level, random));
                    events.add(() -> undergroundTunnel(player, level, random));
                }
                if (data.m_128454_("DescendWarningUntil") > level.m_46467_()) {
                    events.add(() -> nearbyMining(player, level, random));
                    events.add(() -> undergroundTunnel(player, level, random));
                    events.add(() -> undergroundTunnel(player, level, random));
                }
            }

            if (phase >= 3) {
                events.add(() -> windowPeek(player, level, random));
                events.add(() -> windowPeek(player, level, random));
                events.add(() -> barricadeHome(player, level, random));
                events.add(() -> vanishMobs(player, level));
                events.add(() -> miningTrap(player, level, random));
                events.add(() -> spawnInFront(player, level, random));
                events.add(() -> spawnInFront(player, level, random));
                events.add(() -> jumpscare(player, level, random));
                events.add(() -> jumpscare(player, level, random));
                events.add(() -> homeBreachCrawl(player, level, random));
                events.add(() -> homeBreachCrawl(player, level, random));
                events.add(() -> revealRitual(player, level, data));
                events.add(() -> placeCrossInChest(player, level));
                events.add(() -> storyChest(player, level, random, data));
                events.add(() -> storyChest(player, level, random, data));
                events.add(() -> storyChest(player, level, random, data));
                events.add(() -> falseChest(player, level, random));
                events.add(() -> falseVillage(player, level, random, data));
                events.add(() -> falseVillage(player, level, random, data));
                events.add(() -> falseVillage(player, level, random, data));
                events.add(() -> removeLight(player, level, random));
                events.add(() -> spawnPlayerMannequin(player, level, random));
                events.add(() -> spawnPlayerMannequin(player, level, random));
                events.add(() -> dontTurnAround(player, level, data));
                events.add(() -> spawnWatcherAnimal(player, level, random));
                events.add(() -> shiftedHomeGlimpse(player, level, random, data));
                events.add(() -> movedBed(player, level, random));
                events.add(() -> underHouseRoom(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> treeShadows(player, level, random));
                events.add(() -> dontGoDown(player, level, data));
                events.add(() -> ritualHint(player, level, data));
                events.add(() -> ritualHint(player, level, data));
                events.add(() -> impossibleRoom(player, level, random, data));
                events.add(() -> silenceWorld(player, level, data));
                events.add(() -> falseDawn(player, level, random));
                events.add(() -> temporalAnomaly(player, level, data));
                events.add(() -> emptyWorld(player, level, data));
                events.add(() -> forbiddenDoor(player, level, random, data));
                events.add(() -> someoneWasHome(player, level, random));
                events.add(() -> windowFace(player, level, random));
                events.add(() -> windowFace(player, level, random));
                events.add(() -> windowPull(player, level, random));
                events.add(() -> dragUnderground(player, level, random));
                events.add(() -> notYoursItem(player, level, random));
                if (isPlayerAtHome(player, level)) {
                    events.add(() -> knockOnDoor(player, level, random));
                    events.add(() -> knockOnDoor(player, level, random));
                    events.add(() -> barricadeHome(player, level, random));
                    events.add(() -> homeBreachCrawl(player, level, random));
                    events.add(() -> someoneWasHome(player, level, random));
                    events.add(() -> windowFace(player, level, random));
                    if (isNight(level)) {
                        events.add(() -> knockOnDoor(player, level, random));
                        events.add(() -> openNearbyDoors(player, level));
                        events.add(() -> homeBreachCrawl(player, level, random));
                        events.add(() -> windowFace(player, level, random));
                        events.add(() -> windowPull(player, level, random));
                    }
                }
                if (recentlyMined(player, level)) {
                    events.add(() -> miningTrap(player, level, random));
                }
                if (data.m_128454_("DescendWarningUntil") > level.m_46467_()) {
                    events.add(() -> undergroundTunnel(player, level, random));
                    events.add(() -> miningTrap(player, level, random));
                    events.add(() -> miningTrap(player, level, random));
                }
            }

            if (phase >= 4) {
                events.add(() -> nightWithoutSleep(player, level, data));
                events.add(() -> vanishMobs(player, level));
                events.add(() -> miningTrap(player, level, random));
                events.add(() -> spawnInFront(player, level, random));
                events.add(() -> jumpscare(player, level, random));
                events.add(() -> ritualHint(player, level, data));
                events.add(() -> silenceWorld(player, level, data));
                events.add(() -> falseDawn(player, level, random));
                events.add(() -> temporalAnomaly(player, level, data));
                events.add(() -> temporalAnomaly(player, level, data));
                events.add(() -> emptyWorld(player, level, data));
            }

            // Shuffled with the global Random, not the level's RandomSource; the pool is never
            // empty since seven events are always added.
            Collections.shuffle(events);
            events.get(0).run();
        }
    }
}
