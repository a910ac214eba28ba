package com.gartevex.horror;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror
{
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND = registerSound("ghost");

    public static final RegistryObject<SoundEvent> ANXIETY_SOUND =
            registerSound("anxiety");

    public static final class FearEvents
    {
        private static void restoreTemporalEntities(ServerPlayer player,
                                                    net.minecraft.server.level.ServerLevel level)
        {
            // Only entities within 48 blocks of the player are thawed; anything frozen farther
            // away keeps its "VoyagerTemporalFrozen" tag until a later call finds it in range.
            var box = player.m_20191_().m_82400_(48.0D);
            for (Entity entity : level.m_6249_((Entity) player, box,
                    e -> e.getPersistentData().m_128441_("VoyagerTemporalFrozen")))
            {
                entity.getPersistentData().m_128473_("VoyagerTemporalFrozen");
                if (entity instanceof Mob mob)
                {
                    // The saved NoAI flag is put back so a mob that was already AI-less before the
                    // freeze stays that way; a missing key reads as false and re-enables AI.
                    boolean noAi = mob.getPersistentData().m_128471_("VoyagerTemporalWasNoAi");
                    mob.m_21557_(noAi);
                    mob.getPersistentData().m_128473_("VoyagerTemporalWasNoAi");
                }
            }
        }

        private static void updateRandomJumpscare(ServerPlayer player,
                                                  net.minecraft.server.level.ServerLevel level,
                                                  RandomSource random,
                                                  CompoundTag data,
                                                  int phase)
        {
            // Below phase 2 the timer is only pushed forward, so random screams can never fire
            // early once phase 2 begins; the next one lands 6000 to 48000 ticks out.
            if (phase < 2)
            {
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
                return;
            }

            long next = data.m_128454_("NextRandomScream");
            // A missing key reads as 0, so the first call in phase 2 only schedules a scream
            // instead of firing at once.
            if (next <= 0L)
            {
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
                return;
            }
            if (level.m_46467_() < next)
            {
                return;
            }

            // Picks one of 9 images (0..8) and shows it for 84 to 145 ticks.
            showJumpscareImage(player, random.m_188503_(9), 84 + random.m_188503_(62));
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.0F, 0.8F + (random.m_188501_() * 0.25F));
            data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
        }

        private static void updateHorrorMusic(ServerPlayer player,
                                              net.minecraft.server.level.ServerLevel level,
                                              RandomSource random,
                                              CompoundTag data,
                                              int phase)
        {
            long now = level.m_46467_();

            // Postpone ambient and anxiety sounds right around random events.
            if (isNearRandomEvent(data, now))
            {
                data.m_128356_("NextAmbient", Math.max(data.m_128454_("NextAmbient"), now + randomLong(random, 500L, 1100L)));
                data.m_128356_("NextAnxiety", Math.max(data.m_128454_("NextAnxiety"), now + randomLong(random, 450L, 950L)));
                return;
            }

            // Anxiety plays only from phase 2 on, and only at night or underground; afterwards it
            // waits 2600 to 6200 ticks.
            if (phase >= 2 && (isNight(level) || isUnderground(player, level)) && data.m_128454_("NextAnxiety") <= now)
            {
                level.m_5594_(null, player.m_20183_(), ANXIETY_SOUND.get(), SoundSource.AMBIENT, 0.75F, 1.0F);
                data.m_128356_("NextAnxiety", now + randomLong(random, 2600L, 6200L));
            }
        }

        private static boolean isNearRandomEvent(CompoundTag data, long now)
        {
            long nextEvent = data.m_128454_("NextEvent");
            long lastEvent = data.m_128454_("LastEvent");
            // An event counts as near when it is due within 500 ticks or happened within the last
            // 500 ticks; a stored 0 means no event and never counts.
            boolean soon = nextEvent > 0L && nextEvent - now <= 500L;
            boolean recent = lastEvent > 0L && now - lastEvent <= 500L;
            return soon || recent;
        }

        /**
         * Runs the Aster cycle: keeps sanity in 0..100, spawns Aster at home, drains sanity while
         * it is unseen, and kills the player when sanity reaches zero.
         */
        private static void updateAster(ServerPlayer player,
                                        net.minecraft.server.level.ServerLevel level,
                                        RandomSource random,
                                        CompoundTag data,
                                        int phase)
        {
            long now = level.m_46467_();

            // Sanity starts at 100 the first time, so a missing key is not read as 0 and does not
            // kill at once.
            if (!data.m_128441_("Sanity"))
            {
                data.m_128405_("Sanity", 100);
            }

            ShadowEntity aster = findAster(player, level);
            boolean forcedAster = data.m_128454_("AsterForcedUntil") > now;
            // Before phase 2, with no forced window and no Aster present, sanity is held at full
            // and drain progress is dropped.
            if (phase < 2 && !forcedAster && aster == null)
            {
                data.m_128405_("Sanity", 100);
                data.m_128473_("AsterDrainTicks");
                return;
            }

            // A forced window or an Aster already present makes the rest run with phase 2 rules,
            // even if the real phase is lower.
            if (phase < 2)
            {
                phase = 2;
            }

            if (aster == null)
            {
                data.m_128473_("AsterDrainTicks");
                // With no Aster present, sanity comes back one point per call.
                recoverSanity(data, 1);

                if (isPlayerAtHome(player, level) && now >= data.m_128454_("NextAster"))
                {
                    spawnAster(player, level, random, data);
                }

                return;
            }

            faceEntity((Mob) aster, player.m_20182_());

            // Squared distances avoid a square root; past 150 blocks the Aster is removed and
            // respawns 3000 to 9000 ticks later.
            if (player.m_20280_(aster) > 150.0D * 150.0D)
            {
                discardAster(aster);
                data.m_128473_("AsterDrainTicks");
                data.m_128356_("NextAster", now + randomLong(random, 3000L, 9000L));
                return;
            }

            // For 120 ticks after spawning, neither closeness nor looking counts, so an Aster that
            // appears in view is not dismissed at once.
            boolean grace = now < aster.getPersistentData().m_128454_("AsterGraceUntil");
            boolean closeReaction = !grace && player.m_20280_(aster) < 5.0D * 5.0D;
            boolean looking = !grace && isPlayerLookingAtAster(player, aster);
            // Look time grows by 20 per call and resets to 0 as soon as the player looks away, so
            // with the 20 threshold a single looking call is enough.
            int lookTicks = looking ? aster.getPersistentData().m_128451_("AsterLookTicks") + 20 : 0;
            aster.getPersistentData().m_128405_("AsterLookTicks", lookTicks);
            // Looking at the Aster or coming within 5 blocks dismisses it and gives back 5 sanity.
            boolean reacted = closeReaction || lookTicks >= 20;

            if (reacted)
            {
                discardAster(aster);
                data.m_128473_("AsterDrainTicks");
                recoverSanity(data, 5);
                data.m_128356_("NextAster", now + randomLong(random, 3000L, 9000L));
                level.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11852_, SoundSource.HOSTILE, 0.9F, 0.55F);
                return;
            }

            // One sanity point is lost per 24 accumulated drain ticks.
            int sanity = Mth.m_14045_(data.m_128451_("Sanity"), 0, 100);
            // Each call adds 20 drain ticks. For example 20 becomes 40, so one point is lost and
            // 16 remain. Over six calls 120 ticks cost 5 points.
            int drainTicks = data.m_128451_("AsterDrainTicks") + 20;
            // The sanity > 0 check stops the loop at 0, so any drain ticks left over are kept
            // rather than turned into negative sanity.
            while (drainTicks >= 24 && sanity > 0)
            {
                sanity--;
                drainTicks -= 24;
            }
            data.m_128405_("AsterDrainTicks", drainTicks);
            data.m_128405_("Sanity", sanity);

            // At zero the player is killed, sanity is reset to 100, and Aster cannot return for
            // 12000 ticks.
            if (sanity <= 0)
            {
                killPlayerWithJumpscare(player, level, aster);
                discardAster(aster);
                data.m_128405_("Sanity", 100);
                data.m_128473_("AsterDrainTicks");
                data.m_128356_("NextAster", now + 12000L);
                return;
            }

            if (now >= data.m_128454_("NextPsiEvent"))
            {
                runPsiEvent(player, level, random, data, sanity);
                // The lower the sanity, the shorter the gap to the next psi event; see
                // nextPsiDelay.
                data.m_128356_("NextPsiEvent", now + nextPsiDelay(random, sanity));
            }
        }

        private static void spawnAster(ServerPlayer player,
                                       net.minecraft.server.level.ServerLevel level,
                                       RandomSource random,
                                       CompoundTag data)
        {
            BlockPos home = homeCenter(player, level);
            // Up to 28 tries to find a spot; if none fits, nothing spawns and NextAster stays the
            // same, so the next call at home tries again.
            for (int attempt = 0; attempt < 28; attempt++)
            {
                BlockPos ground = randomSurfaceNear(level, home, 38, 64, random);
                // The Aster stands two blocks above the ground it was found on.
                BlockPos spawnPos = ground == null ? null : ground.m_6630_(2);
                // The spot must be at least 28 blocks from the player and outside their view, and
                // both body blocks must be air.
                if (ground == null || ground.m_123331_(player.m_20183_()) < 28.0D * 28.0D)
                {
                    continue;
                }

                if (isPositionInPlayerView(player, spawnPos))
                {
                    continue;
                }

                if (!level.m_46859_(spawnPos) || !level.m_46859_(spawnPos.m_7494_()))
                {
                    continue;
                }

                ShadowEntity asterEntity = spawnAsterEntity(level, spawnPos);
                if (asterEntity != null)
                {
                    faceEntity((Mob) asterEntity, player.m_20182_());
                    // The first psi event comes 200 to 600 ticks after a spawn.
                    data.m_128356_("NextPsiEvent", level.m_46467_() + randomLong(random, 200L, 600L));
                    level.m_5594_(null, ground, GHOST_SOUND.get(), SoundSource.HOSTILE, 0.7F, 0.55F);
                    return;
                }
            }
        }

        private static boolean isPositionInPlayerView(ServerPlayer player, BlockPos pos)
        {
            if (pos == null)
            {
                return false;
            }

            net.minecraft.world.phys.Vec3 eyes = player.m_146892_();
            net.minecraft.world.phys.Vec3 target = net.minecraft.world.phys.Vec3.m_82512_(pos);
            net.minecraft.world.phys.Vec3 toTarget = target.m_82546_(eyes);
            // A target almost at eye level (squared distance under 0.01) counts as seen, because
            // its direction cannot be normalised.
            if (toTarget.m_82556_() < 0.01D)
            {
                return true;
            }

            // A dot product above 0.82 between the unit look vector and the unit direction means
            // within about 35 degrees of where the player is looking.
            return player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_()) > 0.82D;
        }

        private static ShadowEntity spawnAsterEntity(net.minecraft.server.level.ServerLevel level, BlockPos pos)
        {
            AsterEntity aster = ASTER_ENTITY.get().m_20615_(level);
            if (aster == null)
            {
                return null;
            }

            aster.m_20035_(pos, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            aster.m_6518_(level, level.m_6436_(pos), MobSpawnType.TRIGGERED, null, null);
            aster.setAster(true);
            // The Aster has no AI, no gravity, is silent and invulnerable, and is made persistent
            // so it stays until discarded.
            aster.m_21557_(true);
            aster.m_20242_(true);
            aster.m_20225_(true);
            aster.m_20331_(true);
            aster.m_21530_();
            aster.f_19811_ = true;
            aster.m_20049_("voyager_aster");
            aster.getPersistentData().m_128356_("VoyagerShadowSpawn", level.m_46467_());
            aster.getPersistentData().m_128356_("Life", 24000L);
            aster.getPersistentData().m_128379_("DisappearWhenClose", false);
            // Sets the 120-tick grace window read by updateAster.
            aster.getPersistentData().m_128356_("AsterGraceUntil", level.m_46467_() + 120L);

            level.m_7967_(aster);
            return aster;
        }

        private static ShadowEntity findAster(ServerPlayer player, net.minecraft.server.level.ServerLevel level)
        {
            // The search reaches 192 blocks, wider than the 150-block removal distance, so a far
            // Aster can still be found and removed.
            AABB box = player.m_20191_().m_82400_(192.0D);
            List<ShadowEntity> asters = level.m_6443_(ShadowEntity.class, box,
                    e -> e.isAster() || e.m_19880_().contains("voyager_aster"));
            // If several match, only the first is used.
            return asters.isEmpty() ? null : asters.get(0);
        }

        private static void removeAster(ServerPlayer player, net.minecraft.server.level.ServerLevel level)
        {
            AABB box = player.m_20191_().m_82400_(256.0D);
            for (ShadowEntity aster : level.m_6443_(ShadowEntity.class, box,
                    e -> e.isAster() || e.m_19880_().contains("voyager_aster")))
            {
                discardAster(aster);
            }
        }

        private static void discardAster(ShadowEntity aster)
        {
            // Removal must be allowed before discard is called.
            aster.allowAsterRemoval();
            aster.m_146870_();
        }

        private static void recoverSanity(CompoundTag data, int amount)
        {
            data.m_128405_("Sanity", Mth.m_14045_(data.m_128451_("Sanity") + amount, 0, 100));
        }

        /**
         * Thresholds match those in runPsiEvent: below 35, below 60, below 80, and otherwise.
         * Lower sanity means a shorter gap.
         */
        private static long nextPsiDelay(RandomSource random, int sanity)
        {
            if (sanity < 35)
            {
                return randomLong(random, 200L, 360L);
            }

            if (sanity < 60)
            {
                return randomLong(random, 260L, 460L);
            }

            if (sanity < 80)
            {
                return randomLong(random, 360L, 600L);
            }

            return randomLong(random, 500L, 800L);
        }

        private static void runPsiEvent(ServerPlayer player,
                                        net.minecraft.server.level.ServerLevel level,
                                        RandomSource random,
                                        CompoundTag data,
                                        int sanity)
        {
            // Each sanity threshold adds more events on top of the lower ones; one event is picked
            // at random. At 90 or above the list is empty and nothing happens.
            List<Runnable> events = new ArrayList<>();

            if (sanity < 90)
            {
                events.add(() -> footsteps(player, level, random));
                events.add(() -> shuffleNearbyChest(player, level, random));
                events.add(() -> maybeFalseChestInventory(player, level, nearestContainerPos(level, homeCenter(player, level), 24), true));
            }

            if (sanity < 80)
            {
                events.add(() -> shufflePlayerInventory(player, level, random));
                events.add(() -> falseEmptyInventory(player, level));
                events.add(() -> breakSleepNow(player, level, random));
            }

            if (sanity < 60)
            {
                events.add(() -> startPsiTimeFlicker(level, data, random));
                events.add(() -> temporalAnomaly(player, level, data));
            }

            if (sanity < 35)
            {
                events.add(() -> showJumpscareImage(player, random.m_188503_(9), 66 + random.m_188503_(38)));
                events.add(() -> falseVillage(player, level, random, data));
            }

            if (events.isEmpty())
            {
                return;
            }

            Collections.shuffle(events);
            events.get(0).run();
        }

        private static void breakSleepNow(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            if (player.m_5803_())
            {
                player.m_6145_(true, true);
            }

            player.m_213846_(Component.m_237115_("message.voyager_horror.sleep_denied")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            footsteps(player, level, random);
        }

        private static void startPsiTimeFlicker(net.minecraft.server.level.ServerLevel level, CompoundTag data, RandomSource random)
        {
            long now = level.m_46467_();
            // Flicker lasts 120 to 219 ticks; the time of day when it started is stored so it can
            // be put back afterwards.
            data.m_128356_("PsiTimeFlickerUntil", now + 120L + random.m_188503_(100));
            data.m_128356_("PsiTimeFlickerBase", level.m_46468_());
        }

        private static void updatePsiTimeFlicker(net.minecraft.server.level.ServerLevel level, CompoundTag data)
        {
            long until = data.m_128454_("PsiTimeFlickerUntil");
            if (until <= 0L)
            {
                return;
            }

            long now = level.m_46467_();
            if (now > until)
            {
                long base = data.m_128454_("PsiTimeFlickerBase");
                // Puts back the stored time plus the ticks that went by. The 220 is the longest
                // possible length of the flicker window.
                level.m_8615_(base + Math.max(0L, now - (until - 220L)));
                data.m_128473_("PsiTimeFlickerUntil");
                data.m_128473_("PsiTimeFlickerBase");
                return;
            }

            long day = level.m_46468_() / 24000L;
            // Keeps the current day and switches between times 1000 and 18000 every 20 ticks.
            level.m_8615_(day * 24000L + ((now / 20L) % 2L == 0L ? 1000L : 18000L));
        }

        private static void forbiddenDoor(ServerPlayer player,
                                          net.minecraft.server.level.ServerLevel level,
                                          RandomSource random,
                                          CompoundTag data)
        {
            if (!isPlayerAtHome(player, level))
            {
                return;
            }

            BlockPos home = homeCenter(player, level);
            Direction facing = shuffledHorizontalDirections(random).get(0);
            BlockPos door = home.m_5484_(facing, 6);
            // The door is placed 6 blocks from home, and only if that chunk is loaded and both
            // door blocks are air.
            if (!level.m_46805_(door) || !level.m_46859_(door) || !level.m_46859_(door.m_7494_()))
            {
                return;
            }

            // Both halves are set: the lower with the default half and the upper with UPPER, so
            // the door is whole.
            level.m_7731_(door, net.minecraft.world.level.block.Blocks.f_50488_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing), 3);
            level.m_7731_(door.m_7494_(), net.minecraft.world.level.block.Blocks.f_50488_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
            data.m_128405_("ForbiddenDoorX", door.m_123341_());
            data.m_128405_("ForbiddenDoorY", door.m_123342_());
            data.m_128405_("ForbiddenDoorZ", door.m_123343_());
            data.m_128379_("ForbiddenDoorOpened", false);
            level.m_5594_(null, door, net.minecraft.sounds.SoundEvents.f_12626_, SoundSource.HOSTILE, 0.8F, 0.35F);
        }

        private static void someoneWasHome(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            if (!isPlayerAtHome(player, level))
            {
                return;
            }

            BlockPos home = homeCenter(player, level);
            List<BlockPos> openings = findBlocks(level, home, 22, state ->
                    state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof TrapDoorBlock);

            shuffle(openings, random);
            for (BlockPos pos : openings)
            {
                BlockState state = level.m_8055_(pos);
                // Only the first closed door or trapdoor in shuffled order is opened; open ones
                // are skipped.
                if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && !state.m_61143_(DoorBlock.f_52727_))
                {
                    level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 3);
                    dropDontCloseNote(level, pos);
                    level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12627_, SoundSource.HOSTILE, 0.75F, 0.42F);
                    return;
                }

                if (state.m_60734_() instanceof TrapDoorBlock && state.m_61138_(TrapDoorBlock.f_57514_) && !state.m_61143_(TrapDoorBlock.f_57514_))
                {
                    level.m_7731_(pos, state.m_61124_(TrapDoorBlock.f_57514_, true), 3);
                    dropDontCloseNote(level, pos);
                    level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12629_, SoundSource.HOSTILE, 0.75F, 0.42F);
                    return;
                }
            }
        }

        private static void dropDontCloseNote(net.minecraft.server.level.ServerLevel level, BlockPos pos)
        {
            ItemStack note = new ItemStack(Items.f_42516_);
            note.m_41714_(Component.m_237115_("item.voyager_horror.dont_close")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.15D, pos.m_123343_() + 0.5D, note);
            // Changes the pickup delay on the dropped note.
            item.m_32060_();
            level.m_7967_(item);
        }

        private static void notYoursItem(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            ItemStack item = new ItemStack(random.m_188499_() ? Items.f_42516_ : Items.f_42583_);
            item.m_41714_(Component.m_237115_("item.voyager_horror.return")
                    .m_130940_(ChatFormatting.DARK_RED));

            Container chest = findHomeContainer(player, level);
            // The item goes into the first empty slot of the home container; if there is no
            // container or no empty slot, it is given to the player.
            if (chest != null)
            {
                for (int i = 0; i < chest.m_6643_(); i++)
                {
                    if (chest.m_8020_(i).m_41619_())
                    {
                        chest.m_6836_(i, item);
                        chest.m_6596_();
                        return;
                    }
                }
            }

            player.m_36356_(item);
        }

        private static void footsteps(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            net.minecraft.world.phys.Vec3 look = player.m_20154_();
            // A horizontal vector at right angles to the look direction, so the steps are heard to
            // the left or right.
            net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
            for (int i = 0; i < 5; i++)
            {
                net.minecraft.world.phys.Vec3 step = player.m_20182_()
                        .m_82549_(side.m_82490_(random.m_188499_() ? 5.0D : -5.0D))
                        .m_82549_(look.m_82490_(-2.0D - i));
                BlockPos pos = BlockPos.m_274446_(step);
                level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11997_, SoundSource.HOSTILE, 0.8F, 0.55F + (random.m_188501_() * 0.2F));
            }
        }

        private static void nearbyMining(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            // Skipped on the surface unless the player mined recently: above Y 55 and under open
            // sky.
            if (!recentlyMined(player, level) && player.m_20183_().m_123342_() > 55 && level.m_45527_(player.m_20183_()))
            {
                return;
            }

            for (int i = 0; i < 5; i++)
            {
                // Tries 5 random offsets within ±7 horizontally and ±3 vertically; the first spot
                // that can be carved is broken without dropping items.
                BlockPos pos = player.m_20183_().m_7918_(random.m_188503_(15) - 7, random.m_188503_(7) - 3, random.m_188503_(15) - 7);
                if (canCarve(level, pos))
                {
                    level.m_46961_(pos, false);
                    level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12442_, SoundSource.HOSTILE, 0.9F, 0.45F);
                    return;
                }
            }
        }

        private static void undergroundTunnel(ServerPlayer player, net.minecraft.server.level.ServerLevel level, RandomSource random)
        {
            if (!recentlyMined(player, level) && (player.m_20183_().m_123342_() > 50 || level.m_45527_(player.m_20183_())))
            {
                return;
            }

            BlockPos start = randomTunnelStart(level, player.m_20183_(), random);
            if (start == null)
            {
                return;
            }

            // Picks exactly one axis: dx is ±1 or 0, and dz is only set when dx is 0. The tunnel
            // is 8 to 17 blocks long.
            int dx = random.m_188499_() ? (random.m_188499_() ? 1 : -1) : 0;
            int dz = dx == 0 ? (random.m_188499_() ? 1 : -1) : 0;
            carveTunnel(level, start, dx, dz, 8 + random.m_188503_(10), random);
            level.m_5594_(null, start, net.minecraft.sounds.SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.35F);
        }

        private static void cliffPush(ServerPlayer player,
                                      net.minecraft.server.level.ServerLevel level,
                                      RandomSource random,
                                      CompoundTag data)
        {
            // Never pushes players in creative or spectator mode; otherwise it goes on only 35% of
            // the time.
            if (player.m_7500_() || player.m_5833_() || random.m_188501_() > 0.35F)
            {
                return;
            }

            long now = level.m_46467_();
            // At least 6000 ticks must pass between pushes.
            if (now - data.m_128454_("LastCliffPush") < 6000L)
            {
                return;
            }

            // The player must be standing on a solid block, not in mid-air.
            if (level.m_46859_(player.m_20183_().m_7495_()))
            {
                return;
            }

            for (Direction direction : shuffledHorizontalDirections(random))
            {
                BlockPos edge = player.m_20183_().m_121945_(direction);
                if (!isCliffDrop(level, edge))
                {
                    continue;
                }

                player.m_20256_(player.m_20184_().m_82520_(direction.m_122429_() * 0.75D, 0.12D, direction.m_122431_() * 0.75D));
                // Marks the velocity as changed so the push is sent to the client.
                player.f_19812_ = true;
                data.m_128356_("LastCliffPush", now);
                level.m_5594_(null, player.m_20183_().m_5484_(direction.m_122424_(), 2), net.minecraft.sounds.SoundEvents.f_12562_, SoundSource.HOSTILE, 0.9F, 0.35F);
                return;
            }
        }

    }
}
