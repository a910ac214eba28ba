package com.gartevex.horror;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");

    public static final class FearEvents {
        private static void tryBreakSleep(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data, int phase) {
            if (!player.m_5803_()) {
                return;
            }

            if (!isNight(level)) {
                return;
            }

            // Whole in-game days since world start; 24000 ticks per day, so game time 50000 gives
            // day 2. Keys stored per player compare against this value.
            long day = level.m_46468_() / 24000L;
            // At phase 4 or higher a night marked SleeplessDay wakes the player on every call,
            // with no chance roll and without touching LastSleepBreak.
            if (phase >= 4 && data.m_128454_("SleeplessDay") == day) {
                player.m_6145_(true, true);
                player.m_213846_(Component.m_237115_("message.voyager_horror.not_alone").m_130940_(ChatFormatting.DARK_RED));
                footsteps(player, level, random);
                return;
            }
            // This false-dawn roll is made before the once-per-day check below, so at phase 3 or
            // higher it can fire again on a night that was already broken.
            if (phase >= 3 && random.m_188501_() < 0.035F) {
                data.m_128356_("LastSleepBreak", day);
                player.m_6145_(true, true);
                falseDawn(player, level, random);
                return;
            }
            float breakChance = phase >= 3 ? 0.045F : 0.025F;
            // At most one ordinary sleep break per day: the roll is skipped once LastSleepBreak
            // equals today. Phase 3 or higher raises the chance from 2.5% to 4.5% per call.
            if (data.m_128454_("LastSleepBreak") == day || random.m_188501_() > breakChance) {
                return;
            }

            data.m_128356_("LastSleepBreak", day);
            player.m_6145_(true, true);
            player.m_213846_(Component.m_237115_("message.voyager_horror.sleep_denied").m_130940_(ChatFormatting.DARK_GRAY));
            footsteps(player, level, random);
        }
        private static void updateShadows(ServerPlayer player, ServerLevel level) {
            AABB box = player.m_20191_().m_82400_(96.0D);
            List<WitherSkeleton> shadows = level.m_6443_(WitherSkeleton.class, box, shadow -> shadow.m_19880_().contains("voyager_shadow"));
            long now = level.m_46467_();

            for (WitherSkeleton shadow : shadows) {
                long spawnTime = shadow.getPersistentData().m_128454_("VoyagerShadowSpawn");
                // Lifetime is floored at 200 ticks, so a shadow with no stored Life lasts at least
                // 200 ticks instead of vanishing on its first update.
                long life = Math.max(200L, shadow.getPersistentData().m_128454_("Life"));
                boolean breachChaser = shadow.getPersistentData().m_128471_("BreachChaser");
                // Breach chasers ignore the close trap even when DisappearWhenClose is set. 64.0
                // is a squared distance, so the trap fires inside 8 blocks.
                boolean closeTrap = !breachChaser
                        && shadow.getPersistentData().m_128471_("DisappearWhenClose")
                        && player.m_20280_(shadow) < 64.0D;
                boolean lookedAt = isPlayerLookingAt(player, shadow);

                // Squared distance check, so the shadow turns to face the player within 80 blocks.
                if (player.m_20280_(shadow) < 80.0D * 80.0D) {
                    faceEntity(shadow, player.m_20182_());
                }

                // Aster-tagged shadows only get the facing update above. They never expire, flash
                // or kill here.
                if (shadow.m_19880_().contains("voyager_aster")) {
                    continue;
                }
                long flashUntil = shadow.getPersistentData().m_128454_("ShadowFlashUntil");
                // A nonzero ShadowFlashUntil marks a short-lived flash shadow. It is removed on
                // the first update at or after that tick and skips every other rule.
                if (flashUntil > 0L) {
                    if (now >= flashUntil) {
                        shadow.m_146870_();
                    }
                    continue;
                }

                if (breachChaser) {
                    updateBreachChaser(player, level, shadow);
                    // Contact radius 2.35 blocks, compared squared. The chaser is removed whether
                    // or not the kill applies, so creative and spectator players just see it
                    // vanish.
                    if (player.m_20280_(shadow) < 2.35D * 2.35D) {
                        shadow.m_146870_();
                        if (!player.m_7500_() && !player.m_5833_()) {
                            killPlayerWithJumpscare(player, level, shadow);
                        }
                    }
                    continue;
                }

                // The DeadlyWhenSeen check comes before the tree and flash rules, so a deadly
                // shadow always kills when seen and never converts into a flash.
                if (lookedAt && shadow.getPersistentData().m_128471_("DeadlyWhenSeen")) {
                    shadow.m_146870_();
                    if (!player.m_7500_() && !player.m_5833_()) {
                        killPlayerWithJumpscare(player, level, shadow);
                    }
                    continue;
                }

                if (lookedAt && shadow.m_19880_().contains("voyager_tree_shadow")) {
                    removeTreeShadows(player, level);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12561_, SoundSource.HOSTILE, 0.8F, 0.2F);
                    continue;
                }

                // Rolled once per update while looked at. On a miss, the lifetime check below
                // still removes the shadow because lookedAt is true.
                if (lookedAt && level.f_46441_.m_188501_() < shadowFaceFlashChance(player)) {
                    shadow.m_146870_();
                    flashShadowInFront(player, level);
                    continue;
                }

                // Any shadow still here disappears when its life runs out, when it is looked at,
                // or when the close trap fires.
                if (now - spawnTime > life || lookedAt || closeTrap) {
                    shadow.m_146870_();
                }
            }
        }
        private static float shadowFaceFlashChance(ServerPlayer player) {
            int phase = phaseFor(horrorData(player).m_128451_("Fear"));
            return phase >= 3 ? 0.36F : 0.26F;
        }

        private static void flashShadowInFront(ServerPlayer player, ServerLevel level) {
            // Tries distances of 2.2, 2.8 and 3.4 blocks along the look direction. At each
            // distance it tries feet level, then one block below, then one above. The first
            // position with two free blocks of height gets the flash.
            Vec3 look = player.m_20154_().m_82541_();
            for (double distance : List.of(2.2D, 2.8D, 3.4D)) {
                BlockPos base = BlockPos.m_274561_(
                        player.m_20185_() + look.f_82479_ * distance,
                        player.m_20186_(),
                        player.m_20189_() + look.f_82481_ * distance
                );
                for (BlockPos pos : List.of(base, base.m_7495_(), base.m_7494_())) {
                    if (!level.m_46805_(pos) || !level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                        continue;
                    }
                    WitherSkeleton flash = spawnShadow(level, pos, 30L, false, false);
                    if (flash == null) {
                        // A failed entity creation ends the attempt rather than trying the
                        // remaining positions.
                        return;
                    }
                    flash.m_20242_(true);
                    // The flash lasts 24 ticks. updateShadows removes it once this tick is
                    // reached, regardless of the 30-tick Life passed in.
                    flash.getPersistentData().m_128356_("ShadowFlashUntil", level.m_46467_() + 24L);
                    flash.getPersistentData().m_128379_("DisappearWhenClose", false);
                    faceEntity(flash, player.m_20182_());
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.75F, 0.55F);
                    return;
                }
            }
        }
        private static void updateBreachChaser(ServerPlayer player, ServerLevel level, WitherSkeleton shadow) {
            Vec3 toPlayer = player.m_20182_().m_82546_(shadow.m_20182_());
            Vec3 flat = new Vec3(toPlayer.f_82479_, 0.0D, toPlayer.f_82481_);
            // Skips the move when the chaser is horizontally within 0.1 block of the player
            // (squared 0.01), which keeps normalizing a near-zero vector from giving an unusable
            // direction.
            if (flat.m_82556_() < 0.01D) {
                return;
            }

            // Moves 0.18 blocks per call on the horizontal plane only; height is never changed.
            Vec3 step = flat.m_82541_().m_82490_(0.18D);
            double nextX = shadow.m_20185_() + step.f_82479_;
            double nextZ = shadow.m_20189_() + step.f_82481_;
            BlockPos next = BlockPos.m_274561_(nextX, shadow.m_20186_(), nextZ);
            if (level.m_46805_(next) && level.m_46859_(next) && level.m_46859_(next.m_7494_())) {
                // Moving through air/caves.
            } else {
                // Clears a two-block-tall opening ahead so the chaser can tunnel. Only blocks that
                // pass canCarve are removed.
                if (canCarve(level, next)) {
                    level.m_7731_(next, Blocks.f_50016_.m_49966_(), 3);
                }
                if (canCarve(level, next.m_7494_())) {
                    level.m_7731_(next.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                }
            }

            shadow.m_6021_(nextX, shadow.m_20186_(), nextZ);
            shadow.m_20334_(step.f_82479_, 0.0D, step.f_82481_);
            shadow.f_19812_ = true;
            // The step sound plays only on ticks divisible by 12, at most once every 12 ticks.
            if (level.m_46467_() % 12L == 0L) {
                level.m_5594_(null, shadow.m_20183_(), SoundEvents.f_11997_, SoundSource.HOSTILE, 0.65F, 0.45F);
            }
        }

        private static boolean isPlayerLookingAt(ServerPlayer player, LivingEntity entity) {
            Vec3 eyes = player.m_146892_();
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
            Vec3 toTarget = target.m_82546_(eyes);
            // Anything beyond 72 blocks never counts as seen, whatever the facing.
            if (toTarget.m_82556_() > 72.0D * 72.0D) {
                return false;
            }
            double dot = player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_());
            // The view-direction dot product must exceed 0.965, roughly within 15 degrees of the
            // crosshair, and line of sight is also required. The aim point is 55% up the target's
            // height.
            return dot > 0.965D && player.m_142582_(entity);
        }

        private static boolean isPlayerLookingAtAster(ServerPlayer player, LivingEntity entity) {
            Vec3 eyes = player.m_146892_();
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
            Vec3 toTarget = target.m_82546_(eyes);
            // Wider reach than isPlayerLookingAt (96 blocks) but a tighter cone: a dot above 0.985
            // is roughly 10 degrees.
            if (toTarget.m_82556_() > 96.0D * 96.0D) {
                return false;
            }
            // Aster should only react when clearly and intentionally looked at.
            double dot = player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_());
            return dot > 0.985D && player.m_142582_(entity);
        }

        /**
         * Returns the closest window block within the 0.985 cone and between 1.5 and radius blocks
         * of the eyes. Returns null if none qualifies. The search is centred on homeCenter, not on
         * the player.
         */
        private static BlockPos windowPlayerIsLookingAt(ServerPlayer player, ServerLevel level, int radius) {
            Vec3 eyes = player.m_146892_();
            Vec3 look = player.m_20154_().m_82541_();
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            BlockPos center = homeCenter(player, level);

            for (BlockPos window : findBlocks(level, center, radius, FearEvents::isWindowBlock)) {
                Vec3 target = Vec3.m_82512_(window);
                Vec3 toTarget = target.m_82546_(eyes);
                double distance = toTarget.m_82553_();
                if (distance < 1.5D || distance > radius || !level.m_46805_(window)) {
                    continue;
                }
                double dot = look.m_82526_(toTarget.m_82541_());
                if (dot > 0.985D && distance < bestDistance) {
                    best = window;
                    bestDistance = distance;
                }
            }
            return best;
        }

        private static WitherSkeleton spawnShadow(ServerLevel level, BlockPos pos, long life) {
            return spawnShadow(level, pos, life, false, false);
        }

        private static WitherSkeleton spawnShadow(ServerLevel level, BlockPos pos, long life, boolean disappearWhenClose) {
            return spawnShadow(level, pos, life, disappearWhenClose, false);
        }

        private static WitherSkeleton spawnShadow(ServerLevel level, BlockPos pos, long life, boolean disappearWhenClose, boolean crawling) {
            WitherSkeleton shadow = SHADOW_ENTITY.get().m_20615_(level);
            if (shadow == null) {
                return null;
            }

            shadow.m_20035_(pos, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            shadow.m_6518_(level, level.m_6436_(pos), MobSpawnType.TRIGGERED, null, null);
            shadow.m_21557_(true);
            shadow.m_20225_(true);
            shadow.m_20331_(true);
            shadow.m_21530_();
            equipBlackArmor(shadow);
            shadow.m_20049_("voyager_shadow");
            shadow.getPersistentData().m_128356_("VoyagerShadowSpawn", level.m_46467_());
            // Any requested life above 600 ticks is replaced by a random 240 to 360 ticks;
            // m_188503_(121) yields 0 to 120. Shorter lives are kept as given.
            long actualLife = life > 600L ? 240L + level.f_46441_.m_188503_(121) : life;
            shadow.getPersistentData().m_128356_("Life", actualLife);
            // Always stored as true here, so the disappearWhenClose argument has no effect on this
            // flag. Callers that need false overwrite it after spawning, as flashShadowInFront
            // does.
            shadow.getPersistentData().m_128379_("DisappearWhenClose", true);
            if (shadow instanceof ShadowEntity shadowEntity) {
                shadowEntity.setCrawlingShadow(crawling);
            }
            level.m_7967_(shadow);
            return shadow;
        }

        private static void markDeadlyIf(ServerPlayer player, WitherSkeleton shadow, RandomSource random) {
            if (phaseFor(horrorData(player).m_128451_("Fear")) >= 3 && random.m_188501_() < 0.30F) {
                shadow.getPersistentData().m_128379_("DeadlyWhenSeen", true);
            }
        }

        private static boolean randomCrawlingPose(RandomSource random) {
            return random.m_188501_() < 0.25F;
        }

        private static void killPlayerWithJumpscare(ServerPlayer player, ServerLevel level, Mob attacker) {
            // Picks one of three jumpscare images (0 to 2) and shows it for 84 ticks.
            showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.4F, 0.9F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.2F);
            // 1000 damage is meant to kill regardless of health or armour, and it is attributed to
            // the attacker.
            player.m_6469_(level.m_269111_().m_269333_(attacker), 1000.0F);
        }

        private static void removeNearbyShadows(ServerPlayer player, ServerLevel level, double radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            for (WitherSkeleton shadow : level.m_6443_(WitherSkeleton.class, box, entity -> entity.m_19880_().contains("voyager_shadow") && !entity.m_19880_().contains("voyager_aster"))) {
                shadow.m_146870_();
            }
        }

        private static void removeTreeShadows(ServerPlayer player, ServerLevel level) {
            AABB box = player.m_20191_().m_82400_(96.0D);
            for (WitherSkeleton shadow : level.m_6443_(WitherSkeleton.class, box, entity -> entity.m_19880_().contains("voyager_tree_shadow") && !entity.m_19880_().contains("voyager_aster"))) {
                shadow.m_146870_();
            }
        }

        private static void removeNearbyFakeAnimals(ServerPlayer player, ServerLevel level, double radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            for (Mob animal : level.m_6443_(Mob.class, box, entity -> entity.m_19880_().contains("voyager_fake_animal"))) {
                animal.m_146870_();
            }
        }
        private static boolean handleForbiddenDoor(ServerPlayer player, ServerLevel level, BlockPos clicked) {
            CompoundTag data = horrorData(player);
            if (!data.m_128441_("ForbiddenDoorY")) {
                return false;
            }
            BlockPos door = new BlockPos(
                    data.m_128451_("ForbiddenDoorX"),
                    data.m_128451_("ForbiddenDoorY"),
                    data.m_128451_("ForbiddenDoorZ")
            );
            // The door occupies two blocks, so a click on either the stored lower half or the
            // block above it counts.
            if (!clicked.equals(door) && !clicked.equals(door.m_7494_())) {
                return false;
            }

            BlockState state = level.m_8055_(door);
            // Falls back to NORTH when the block at the stored position is no longer a door.
            Direction facing = state.m_61138_(DoorBlock.f_52726_) ? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
            // First use of the door only fills the air block it faces and records that it was
            // opened. The tunnel is dug on the next use.
            if (!data.m_128471_("ForbiddenDoorOpened")) {
                data.m_128379_("ForbiddenDoorOpened", true);
                BlockPos wall = door.m_121945_(facing);
                if (level.m_46805_(wall) && level.m_46859_(wall)) {
                    level.m_7731_(wall, Blocks.f_152589_.m_49966_(), 3);
                }
                level.m_5594_(null, door, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.7F, 0.3F);
                return true;
            }

            BlockPos start = door.m_121945_(facing);
            // Second use digs a 10-block shaft going straight down from the block in front of the
            // door, placing a block beside it every 4 levels (i = 0, 4, 8). All forbidden-door
            // keys are then cleared, so a third click does nothing.
            for (int i = 0; i < 10; i++) {
                BlockPos pos = start.m_6625_(i);
                if (canCarve(level, pos)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                BlockPos torch = pos.m_121945_(facing);
                if (i % 4 == 0 && level.m_46859_(torch)) {
                    level.m_7731_(torch, Blocks.f_50081_.m_49966_(), 3);
                }
            }
            level.m_5594_(null, door, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.25F);
            data.m_128473_("ForbiddenDoorX");
            data.m_128473_("ForbiddenDoorY");
            data.m_128473_("ForbiddenDoorZ");
            data.m_128473_("ForbiddenDoorOpened");
            return true;
        }

        private static int placeFakeBlock(ServerLevel level, CompoundTag data, int index, BlockPos pos, BlockState state) {
            // Caps the fake home at 12 tracked blocks and never overwrites a non-air block. The
            // caller must store the returned index as FakeHomeCount.
            if (index >= 12 || !level.m_46805_(pos) || !level.m_46859_(pos)) {
                return index;
            }
            level.m_7731_(pos, state, 3);
            data.m_128405_("FakeHomeX" + index, pos.m_123341_());
            data.m_128405_("FakeHomeY" + index, pos.m_123342_());
            data.m_128405_("FakeHomeZ" + index, pos.m_123343_());
            return index + 1;
        }

        private static void cleanupFakeHome(ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("FakeHomeUntil");
            // An Until value of 0 or less means nothing is pending. Removal happens only after
            // that tick has passed.
            if (until <= 0L || level.m_46467_() <= until) {
                return;
            }
            removeFakeHome(level, data);
        }

        private static void removeFakeHome(ServerLevel level, CompoundTag data) {
            int count = data.m_128451_("FakeHomeCount");
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(
                        data.m_128451_("FakeHomeX" + i),
                        data.m_128451_("FakeHomeY" + i),
                        data.m_128451_("FakeHomeZ" + i)
                );
                // Only blocks still of a fake-home type are cleared, so anything the player has
                // replaced there survives. The stored keys are dropped either way.
                if (level.m_46805_(pos) && isFakeHomeBlock(level.m_8055_(pos))) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                data.m_128473_("FakeHomeX" + i);
                data.m_128473_("FakeHomeY" + i);
                data.m_128473_("FakeHomeZ" + i);
            }
            data.m_128473_("FakeHomeCount");
            data.m_128473_("FakeHomeUntil");
        }

        private static boolean isFakeHomeBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50745_)
                    || state.m_60713_(Blocks.f_50185_)
                    || state.m_60713_(Blocks.f_50081_);
        }

        private static int placeFakeVillageBlock(ServerLevel level, CompoundTag data, int index, BlockPos pos, BlockState state) {
            // Same scheme as placeFakeBlock with a cap of 240 blocks.
            if (index >= 240 || !level.m_46805_(pos) || !level.m_46859_(pos)) {
                return index;
            }
            level.m_7731_(pos, state, 3);
            data.m_128405_("FakeVillageX" + index, pos.m_123341_());
            data.m_128405_("FakeVillageY" + index, pos.m_123342_());
            data.m_128405_("FakeVillageZ" + index, pos.m_123343_());
            return index + 1;
        }

        private static void cleanupFakeVillage(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("FakeVillageUntil");
            int count = data.m_128451_("FakeVillageCount");
            if (count <= 0 || until <= 0L) {
                return;
            }

            boolean close = false;
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(
                        data.m_128451_("FakeVillageX" + i),
                        data.m_128451_("FakeVillageY" + i),
                        data.m_128451_("FakeVillageZ" + i)
                );
                // The village is removed early if any of its blocks is within 34 blocks of the
                // player (squared comparison). The scan stops at the first such block.
                if (pos.m_123331_(player.m_20183_()) < 34.0D * 34.0D) {
                    close = true;
                    break;
                }
            }
            if (close || level.m_46467_() > until) {
                cleanupFakeVillageNow(level, data);
            }
        }

        private static void cleanupFakeVillageNow(ServerLevel level, CompoundTag data) {
            int count = data.m_128451_("FakeVillageCount");
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(
                        data.m_128451_("FakeVillageX" + i),
                        data.m_128451_("FakeVillageY" + i),
                        data.m_128451_("FakeVillageZ" + i)
                );
                if (level.m_46805_(pos) && isFakeVillageBlock(level.m_8055_(pos))) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                data.m_128473_("FakeVillageX" + i);
                data.m_128473_("FakeVillageY" + i);
                data.m_128473_("FakeVillageZ" + i);
            }
            data.m_128473_("FakeVillageCount");
            data.m_128473_("FakeVillageUntil");
        }

        private static boolean isFakeVillageBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50652_)
                    || state.m_60713_(Blocks.f_50705_)
                    || state.m_60713_(Blocks.f_50741_)
                    || state.m_60713_(Blocks.f_50154_)
                    || state.m_60713_(Blocks.f_50081_)
                    || state.m_60713_(Blocks.f_50335_);
        }

        private static int placeImpossibleBlock(ServerLevel level, CompoundTag data, int index, BlockPos pos, BlockState state) {
            // Same scheme with a cap of 96 blocks.
            if (index >= 96 || !level.m_46805_(pos) || !level.m_46859_(pos)) {
                return index;
            }
            level.m_7731_(pos, state, 3);
            data.m_128405_("ImpossibleRoomX" + index, pos.m_123341_());
            data.m_128405_("ImpossibleRoomY" + index, pos.m_123342_());
            data.m_128405_("ImpossibleRoomZ" + index, pos.m_123343_());
            return index + 1;
        }

        private static void cleanupImpossibleRoom(ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("ImpossibleRoomUntil");
            if (until <= 0L || level.m_46467_() <= until) {
                return;
            }
            cleanupImpossibleRoomNow(level, data);
        }

        private static void cleanupImpossibleRoomNow(ServerLevel level, CompoundTag data) {
            int count = data.m_128451_("ImpossibleRoomCount");
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(
                        data.m_128451_("ImpossibleRoomX" + i),
                        data.m_128451_("ImpossibleRoomY" + i),
                        data.m_128451_("ImpossibleRoomZ" + i)
                );
                if (level.m_46805_(pos) && isImpossibleRoomBlock(level.m_8055_(pos))) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                data.m_128473_("ImpossibleRoomX" + i);
                data.m_128473_("ImpossibleRoomY" + i);
                data.m_128473_("ImpossibleRoomZ" + i);
            }
            data.m_128473_("ImpossibleRoomCount");
            data.m_128473_("ImpossibleRoomUntil");
        }

        private static boolean isImpossibleRoomBlock(BlockState state) {
            return state.m_60713_(Blocks.f_152589_)
                    || state.m_60713_(Blocks.f_50488_)
                    || state.m_60713_(Blocks.f_50087_);
        }

        private static void cleanupFloatingBedrock(ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("FloatingBedrockUntil");
            // A non-positive Until means nothing is scheduled. Removal waits until that tick has
            // passed.
            if (until <= 0L || level.m_46467_() <= until) {
                return;
            }

            cleanupFloatingBedrockNow(level, data);
        }
    }
}
