package com.gartevex.horror;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND = registerSound("ghost");
    public static final RegistryObject<SoundEvent> STONE_BREAKING_SOUND = registerSound("stone_breaking");

    public static final class FearEvents {
        // --- COPY-PASTE HOME ---------------------------------------------
        private static void copyHome(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // The copy happens at most once per player. The flag is set only after a copy that
            // placed enough blocks, so a poor copy can be tried again later.
            if (data.m_128471_("CopyDone")) return;
            BlockPos source = homeCenter(player, level);
            // The destination is a surface spot between 70 and 120 blocks from the player. A null
            // result aborts before any block is written.
            BlockPos destGround = randomSurfaceNear(level, player.m_20183_(), 70, 120, random);
            if (destGround == null) return;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            int copied = 0;
            // The scanned box is 11 x 8 x 11 around the home centre, from one block below it to
            // six above. Each block keeps its offset, so the copy has the same layout.
            for (int x = -5; x <= 5; x++) {
                for (int y = -1; y <= 6; y++) {
                    for (int z = -5; z <= 5; z++) {
                        BlockPos searched = source.m_7918_(x, y, z);
                        // Unloaded positions are skipped rather than read, so nothing in the copy
                        // comes from chunks that are not loaded.
                        if (!level.m_46805_(searched)) continue;
                        BlockState state = level.m_8055_(searched);
                        // Air, blocks that hold a block entity, and anything that does not look
                        // like part of a house are not copied. Only the plain block state goes
                        // across.
                        if (state.m_60795_() || state.m_155947_() || !looksLikeHouseBlock(state)) continue;
                        // The copy sits one block higher than the source, so the source floor row
                        // (y = -1) lands on the destination ground level rather than below it.
                        cursor.m_122178_(destGround.m_123341_() + x, destGround.m_123342_() + 1 + y, destGround.m_123343_() + z);
                        if (canOverwrite(level, cursor)) { level.m_7731_(cursor, state, 3); copied++; }
                    }
                }
            }
            // The copy only counts as done, and only plays its sound, when more than 16 blocks
            // were placed. A destination that was mostly blocked leaves the event able to retry.
            if (copied > 16) {
                data.m_128379_("CopyDone", true);
                level.m_5594_(null, destGround, SoundEvents.f_12559_, SoundSource.HOSTILE, 0.8F, 0.25F);
            }
        }

        // --- WINDOW PEEK -------------------------------------------------
        private static void windowPeek(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos home = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, home, 22, FearEvents::isWindowBlock);
            // Windows are shuffled so the chosen window changes from event to event. The first
            // window with a usable standing spot wins.
            shuffle(windows, random);
            for (BlockPos window : windows) {
                BlockPos stand = outsideWindowStand(level, window, home);
                if (stand == null) continue;
                WitherSkeleton shadow = spawnShadow(level, stand, 100L, true);
                if (shadow != null) {
                    markDeadlyIf(player, shadow, random);
                    faceBlock(shadow, window);
                    level.m_5594_(null, stand, SoundEvents.f_12559_, SoundSource.HOSTILE, 0.7F, 0.18F);
                }
                // The method returns after the first window that has a stand, even when
                // spawnShadow gives null. The distant fallback runs only when no window had a
                // stand at all.
                return;
            }
            spawnDistantShadow(player, level, random);
        }

        private static void windowFace(ServerPlayer player, ServerLevel level, RandomSource random) {
            // This event only runs at night while the player is at home.
            if (!isNight(level) || !isPlayerAtHome(player, level)) return;
            // A window the player is looking at, within 24 blocks, is preferred. A random home
            // window is used only when none is looked at.
            BlockPos window = windowPlayerIsLookingAt(player, level, 24);
            if (window == null) {
                List<BlockPos> windows = findBlocks(level, homeCenter(player, level), 22, FearEvents::isWindowBlock);
                if (windows.isEmpty()) return;
                shuffle(windows, random);
                window = windows.get(0);
            }
            BlockPos stand = outsideWindowStand(level, window, homeCenter(player, level));
            if (stand == null) return;
            WitherSkeleton shadow = spawnShadow(level, stand, 100L, true, randomCrawlingPose(random));
            if (shadow != null) {
                markDeadlyIf(player, shadow, random);
                faceBlock(shadow, window);
                level.m_5594_(null, stand, GHOST_SOUND.get(), SoundSource.HOSTILE, 0.75F, 0.7F);
            }
        }

        private static void windowPull(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Creative and spectator players are never pulled. A further 35% roll means most calls
            // do nothing.
            if (!isNight(level) || !isPlayerAtHome(player, level) || player.m_7500_() || player.m_5833_()) return;
            if (random.m_188501_() > 0.35F) return;
            BlockPos home = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, home, 22, FearEvents::isWindowBlock);
            shuffle(windows, random);
            for (BlockPos window : windows) {
                BlockPos outside = outsideWindowStand(level, window, home);
                if (outside == null) continue;
                WitherSkeleton shadow = spawnShadow(level, outside, 90L, true, true);
                if (shadow != null) {
                    markDeadlyIf(player, shadow, random);
                    // The shadow turns toward the player's position before the teleport, so it
                    // faces where the player stood inside.
                    faceEntity(shadow, player.m_20182_());
                }
                Vec3 insideWindow = Vec3.m_82539_(outside);
                level.m_5594_(null, window, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
                level.m_5594_(null, window, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 0.55F);
                // The player is moved to the centre of the outside stand block, next to the
                // shadow.
                player.m_6021_(insideWindow.f_82479_, insideWindow.f_82480_, insideWindow.f_82481_);
                // The damage source is the shadow when one spawned. Otherwise the player is used,
                // so 3.0 damage is dealt either way.
                player.m_6469_(level.m_269111_().m_269333_(shadow != null ? shadow : player), 3.0F);
                return;
            }
        }

        private static boolean forceWindowFace(ServerPlayer player, ServerLevel level, RandomSource random, long life) {
            BlockPos center = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, center, 24, FearEvents::isWindowBlock);
            // With no windows near the home centre, the search falls back to the player's own
            // position. Outward direction is still judged from the home centre.
            if (windows.isEmpty()) windows = findBlocks(level, player.m_20183_(), 24, FearEvents::isWindowBlock);
            shuffle(windows, random);
            for (BlockPos window : windows) {
                BlockPos stand = outsideWindowStand(level, window, center);
                if (stand == null) continue;
                WitherSkeleton shadow = spawnShadow(level, stand, life, true, randomCrawlingPose(random));
                if (shadow != null) {
                    faceBlock(shadow, window);
                    level.m_5594_(null, stand, GHOST_SOUND.get(), SoundSource.HOSTILE, 0.85F, 0.7F);
                }
                // A true result means a stand was found, even if the shadow itself failed to
                // spawn.
                return true;
            }
            return false;
        }

        private static boolean forceWindowPull(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (player.m_7500_() || player.m_5833_()) return false;
            BlockPos center = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, center, 24, FearEvents::isWindowBlock);
            if (windows.isEmpty()) windows = findBlocks(level, player.m_20183_(), 24, FearEvents::isWindowBlock);
            shuffle(windows, random);
            for (BlockPos window : windows) {
                BlockPos outside = outsideWindowStand(level, window, center);
                if (outside == null) continue;
                WitherSkeleton shadow = spawnShadow(level, outside, 90L, true, true);
                if (shadow != null) faceEntity(shadow, player.m_20182_());
                Vec3 insideWindow = Vec3.m_82539_(outside);
                level.m_5594_(null, window, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
                level.m_5594_(null, window, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 0.55F);
                player.m_6021_(insideWindow.f_82479_, insideWindow.f_82480_, insideWindow.f_82481_);
                player.m_6469_(level.m_269111_().m_269333_(shadow != null ? shadow : player), 3.0F);
                return true;
            }
            return false;
        }

        private static void barricadeHome(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos center = homeCenter(player, level);
            int placed = 0;
            // For two-block doors only the lower half is kept, so each door is counted once. Doors
            // without a half property are kept as they are.
            List<BlockPos> doors = findBlocks(level, center, 24, state -> state.m_60734_() instanceof DoorBlock && (!state.m_61138_(DoorBlock.f_52730_) || state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER));
            shuffle(doors, random);
            for (BlockPos door : doors) {
                placed += barricadeOpening(level, center, door, true);
                // Doors take priority. Window barricading starts only when the doors placed fewer
                // than 8 planks, and the combined total stops at 12. The counts can overshoot,
                // because whole openings are added at once.
                if (placed >= 8) return;
            }
            List<BlockPos> windows = findBlocks(level, center, 24, FearEvents::isWindowBlock);
            shuffle(windows, random);
            for (BlockPos window : windows) {
                placed += barricadeOpening(level, center, window, false);
                if (placed >= 12) return;
            }
        }

        private static int barricadeOpening(ServerLevel level, BlockPos center, BlockPos opening, boolean door) {
            if (!level.m_46805_(opening)) return 0;
            BlockState state = level.m_8055_(opening);
            // An open door is closed before planks go in front of it.
            if (door && state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_)) {
                level.m_7731_(opening, state.m_61124_(DoorBlock.f_52727_, false), 3);
            }
            Direction outward = outwardDirectionFromCenter(opening, center);
            int placed = 0;
            // Every opening gets a plank one step outward. Doors also get one above that and one
            // two steps out, so at most 3 for a door and 2 for a window.
            placed += placeBarricadePlank(level, opening.m_121945_(outward));
            if (door) {
                placed += placeBarricadePlank(level, opening.m_7494_().m_121945_(outward));
                placed += placeBarricadePlank(level, opening.m_121945_(outward).m_121945_(outward));
            } else {
                placed += placeBarricadePlank(level, opening.m_7494_().m_121945_(outward));
            }
            return placed;
        }

        private static int placeBarricadePlank(ServerLevel level, BlockPos pos) {
            // Planks go only into loaded air blocks, so existing blocks are never replaced. The
            // return value counts what was actually placed.
            if (!level.m_46805_(pos) || !level.m_46859_(pos)) return 0;
            level.m_7731_(pos, Blocks.f_50745_.m_49966_(), 3);
            return 1;
        }

        private static Direction outwardDirectionFromCenter(BlockPos pos, BlockPos center) {
            int dx = pos.m_123341_() - center.m_123341_();
            int dz = pos.m_123343_() - center.m_123343_();
            // The dominant horizontal axis decides the direction, and ties go to the x axis. For
            // example, dx = 3 and dz = -3 gives EAST. A position equal to the centre also gives
            // EAST.
            if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
            return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        }

        private static BlockPos outsideWindowStand(ServerLevel level, BlockPos window, BlockPos center) {
            Direction outward = outwardDirectionFromCenter(window, center);
            Direction side = outward.m_122427_();
            BlockPos outside = window.m_121945_(outward);
            // Candidates are tried in order: straight out, then one and two blocks down, then one
            // block to either side, then those side spots one block down. The first spot where a
            // shadow can stand is used.
            List<BlockPos> candidates = List.of(
                    outside,
                    outside.m_7495_(),
                    outside.m_6625_(2),
                    outside.m_121945_(side),
                    outside.m_121945_(side.m_122424_()),
                    outside.m_121945_(side).m_7495_(),
                    outside.m_121945_(side.m_122424_()).m_7495_()
            );
            for (BlockPos candidate : candidates) {
                if (canShadowStand(level, candidate)) return candidate;
            }
            return null;
        }

        // --- MOB CLEARING ------------------------------------------------
        private static void vanishMobs(ServerPlayer player, ServerLevel level) {
            // Mobs stay suppressed for 6000 ticks from now. maintainNoMobs keeps clearing them
            // until then.
            horrorData(player).m_128356_("NoMobsUntil", level.m_46467_() + 6000L);
            int removed = clearNormalMobs(player, level, 72.0D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 1.0F, 0.1F);
            // The second sound plays only when there was nothing to remove, so the player still
            // gets a cue.
            if (removed == 0) level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.7F, 0.35F);
        }

        private static void emptyWorld(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // While a scream is pending, the event cannot be re-armed.
            if (data.m_128454_("EmptyWorldScreamAt") > level.m_46467_()) return;
            long until = level.m_46467_() + 1200L;
            data.m_128356_("NoMobsUntil", until);
            // The suppression and the scream share one deadline, 1200 ticks from now. When it
            // passes, updateEmptyWorldScreamer fires once and removes the key.
            data.m_128356_("EmptyWorldScreamAt", until);
            clearNormalMobs(player, level, 96.0D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.get(), SoundSource.HOSTILE, 0.9F, 0.45F);
        }

        private static void updateEmptyWorldScreamer(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long screamAt = data.m_128454_("EmptyWorldScreamAt");
            // A missing key reads as 0, so nothing is pending.
            if (screamAt <= 0L) return;
            if (level.m_46467_() < screamAt) {
                clearNormalMobs(player, level, 96.0D);
                return;
            }
            data.m_128473_("EmptyWorldScreamAt");
            // The image index is 0, 1 or 2, and it is shown for 84.
            showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.6F, 0.9F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.1F);
        }

        private static int clearNormalMobs(ServerPlayer player, ServerLevel level, double radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            // Players, AsterEntity, and anything tagged as a shadow, aster or fake animal survive.
            // Every other Mob inside the box around the player is removed.
            List<LivingEntity> mobs = level.m_6443_(LivingEntity.class, box, entity ->
                    !(entity instanceof Player) &&
                            entity instanceof Mob &&
                            !(entity instanceof AsterEntity) &&
                            !entity.m_19880_().contains("voyager_shadow") &&
                            !entity.m_19880_().contains("voyager_aster") &&
                            !entity.m_19880_().contains("voyager_fake_animal"));
            for (LivingEntity mob : mobs) {
                mob.m_146870_();
            }
            return mobs.size();
        }

        private static void maintainNoMobs(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("NoMobsUntil");
            if (until <= 0L) return;
            // The deadline tick itself still clears mobs. The key is removed on the first tick
            // after it.
            if (level.m_46467_() > until) {
                data.m_128473_("NoMobsUntil");
                return;
            }
            clearNormalMobs(player, level, 72.0D);
        }

        // --- ANIMAL WATCHERS ---------------------------------------------
        private static void spawnWatcherAnimal(ServerPlayer player, ServerLevel level, RandomSource random) {
            for (int i = 0; i < 12; i++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 28, 58, random);
                // A spot needs two free blocks above the ground, so the animal has head room. Up
                // to 12 surface picks are tried.
                if (ground == null || !level.m_46859_(ground.m_7494_()) || !level.m_46859_(ground.m_6630_(2))) continue;
                Mob animal = createFakeAnimal(level, random);
                // A null animal ends the attempt entirely instead of trying another spot.
                if (animal == null) return;
                animal.m_20035_(ground.m_7494_(), random.m_188501_() * 360F, 0.0F);
                animal.m_6518_(level, level.m_6436_(ground), MobSpawnType.TRIGGERED, null, null);
                animal.m_21557_(true);
                animal.m_21530_();
                animal.m_20049_("voyager_fake_animal");
                // The spawn tick is stored so updateFakeAnimals can remove the animal after 6000
                // ticks.
                animal.getPersistentData().m_128356_("VoyagerShadowSpawn", level.m_46467_());
                level.m_7967_(animal);
                faceEntity(animal, player.m_20182_());
                level.m_5594_(null, ground, SoundEvents.f_11992_, SoundSource.HOSTILE, 0.8F, 0.45F);
                return;
            }
        }

        private static Mob createFakeAnimal(ServerLevel level, RandomSource random) {
            return switch (random.m_188503_(3)) {
                case 0 -> EntityType.f_20557_.m_20615_(level);
                case 1 -> EntityType.f_20510_.m_20615_(level);
                default -> EntityType.f_20555_.m_20615_(level);
            };
        }

        private static void updateFakeAnimals(ServerPlayer player, ServerLevel level) {
            AABB box = player.m_20191_().m_82400_(96.0D);
            List<Mob> animals = level.m_6443_(Mob.class, box, entity -> entity.m_19880_().contains("voyager_fake_animal"));
            long now = level.m_46467_();
            for (Mob animal : animals) {
                long spawnTime = animal.getPersistentData().m_128454_("VoyagerShadowSpawn");
                if (now - spawnTime > 6000L) {
                    animal.m_146870_();
                    continue;
                }
                double distance = animal.m_20280_(player);
                // Distances are squared. Beyond 16 blocks (256) the animal stands still and stares
                // at the player.
                if (distance > 256.0D) {
                    animal.m_21557_(true);
                    faceEntity(animal, player.m_20182_());
                    continue;
                }
                // Between 3.2 and 16 blocks it stays frozen but faces away from the player. Within
                // 3.2 blocks it chases the player.
                if (distance > 3.2D * 3.2D) {
                    animal.m_21557_(true);
                    Vec3 away = animal.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                    faceEntity(animal, animal.m_20182_().m_82549_(away));
                    continue;
                }
                animal.m_21557_(false);
                animal.m_21573_().m_5624_(player, 1.2D);
                faceEntity(animal, player.m_20182_());
                long lastAttack = animal.getPersistentData().m_128454_("LastFakeAttack");
                // Contact damage of 3.0 is limited to once every 20 ticks per animal. The tick is
                // stored in the animal's persistent data.
                if (now - lastAttack >= 20L) {
                    animal.getPersistentData().m_128356_("LastFakeAttack", now);
                    player.m_6469_(level.m_269111_().m_269333_(animal), 3.0F);
                    animal.m_5496_(SoundEvents.f_12600_, 0.9F, 0.6F);
                }
            }
        }

        private static void faceEntity(Mob mob, Vec3 target) {
            double dx = target.f_82479_ - mob.m_20185_();
            double dz = target.f_82481_ - mob.m_20189_();
            // The angle is converted to degrees and shifted by 90 so that a target straight along
            // +z gives yaw 0. For example, dz = 1 and dx = 0 gives atan2 = 90 degrees, so yaw = 0.
            float yaw = (float)(Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
            // Body and head rotation are set along with the yaw, so the whole model turns together
            // rather than only the head.
            mob.f_20883_ = yaw;
            mob.f_20885_ = yaw;
        }

        private static void faceLivingEntity(LivingEntity entity, Vec3 target) {
            double dx = target.f_82479_ - entity.m_20185_();
            double dz = target.f_82481_ - entity.m_20189_();
            float yaw = (float)(Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
            entity.m_146922_(yaw);
            entity.m_5616_(yaw);
            entity.f_20883_ = yaw;
            entity.f_20885_ = yaw;
        }

        // --- MINING TRAP -------------------------------------------------
        private static void miningTrap(ServerPlayer player, ServerLevel level, RandomSource random) {
            // The trap needs the player at y 50 or lower and somewhere that cannot see the sky.
            if (player.m_20183_().m_123342_() > 50 || level.m_45527_(player.m_20183_())) return;
            miningFallTunnel(player, level, random, false);
        }

        private static void miningFallTunnel(ServerPlayer player, ServerLevel level, RandomSource random, boolean force) {
            BlockPos feet = player.m_20183_();
            // Keeping at least 8 blocks above the world bottom leaves room for a drop of up to 4
            // and a landing that is still 4 or more above the floor.
            if (feet.m_123342_() < level.m_141937_() + 8) return;
            Direction direction = (Direction) shuffledHorizontalDirections(random).get(0);
            int drop = 3 + random.m_188503_(2); // 3 - 4 blocks below floor
            int forwardReach = 3 + random.m_188503_(2); // 3-4 blocks before shaft
            int backReach = 1 + random.m_188503_(2);    // 1-2 blocks behind shaft
            // The width is 2 * halfWidth + 1.
            int halfWidth = 2 + random.m_188503_(2);    // 5-7 blocks wide
            BlockPos landing = feet.m_6625_(drop).m_121945_(direction);
            if (!level.m_46805_(landing) || landing.m_123342_() < level.m_141937_() + 4) return;
            carveWideMinefallPit(level, feet, direction, forwardReach, backReach, halfWidth, drop, force, random);
            // Two blocks of air are cleared at the landing, so the fallen player has standing
            // room.
            level.m_7731_(landing, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(landing.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            int length = 12 + random.m_188503_(8); // 12-19 blocks long
            // The tunnel starts one block beyond the forward reach, at the same depth as the
            // landing.
            BlockPos tunnelStart = feet.m_6625_(drop).m_5484_(direction, forwardReach + 1);
            carveLongFearTunnel(level, tunnelStart, direction, length);
            BlockPos shadowPos = tunnelStart.m_5484_(direction, length - 2);
            // The shadow is placed 2 blocks before the tunnel's end, or 3 blocks if that spot is
            // blocked. If both fail, the second spot is cleared by force and given a floor where
            // one can be carved.
            if (!canShadowStand(level, shadowPos)) shadowPos = tunnelStart.m_5484_(direction, length - 3);
            if (!canShadowStand(level, shadowPos)) {
                level.m_7731_(shadowPos, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(shadowPos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                if (canCarveOrUse(level, shadowPos.m_7495_())) level.m_7731_(shadowPos.m_7495_(), Blocks.f_152550_.m_49966_(), 3);
            }
            // The shadow lives for 70 to 90.
            WitherSkeleton shadow = spawnShadow(level, shadowPos, 70L + random.m_188503_(21), true, randomCrawlingPose(random));
            if (shadow != null) faceEntity(shadow, player.m_20182_());
            level.m_5594_(null, feet, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            level.m_5594_(null, landing, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.15F, 0.7F);
        }
    }
}
