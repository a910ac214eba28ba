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
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> GHOST_SOUND = registerSound("ghost");
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> STONE_BREAKING_SOUND = registerSound("stone_breaking");

    public static final class FearEvents {

        private static void falseVillage(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Any earlier fake village is cleared first, because the block index in data restarts
            // at zero and would otherwise overwrite the stored positions of the old blocks.
            cleanupFakeVillageNow(level, data);
            BlockPos center = randomSurfaceNear(level, player.m_20183_(), 58, 88, random);
            if (center == null || !level.m_45527_(center.m_7494_())) {
                return;
            }
            int count = 0;
            for (int house = 0; house < 3; house++) {
                // The houses are spaced 8 blocks apart along x at offsets -8, 0 and +8. Each house
                // is jittered by -4 to +4 on z, and each uses its own surface height.
                BlockPos ground = surfaceAt(level, center.m_7918_((house - 1) * 8, 0, random.m_188503_(9) - 4));
                if (ground == null) {
                    continue;
                }
                BlockPos base = ground.m_7494_();
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        count = placeFakeVillageBlock(level, data, count, base.m_7918_(x, 0, z), Blocks.f_50652_.m_49966_());
                        boolean wall = Math.abs(x) == 2 || Math.abs(z) == 2;
                        if (wall) {
                            count = placeFakeVillageBlock(level, data, count, base.m_7918_(x, 1, z), Blocks.f_50705_.m_49966_());
                            count = placeFakeVillageBlock(level, data, count, base.m_7918_(x, 2, z), Blocks.f_50705_.m_49966_());
                        }
                    }
                }
                // The door is placed on the wall on the side opposite the direction from the
                // player to the house, so that it faces the player.
                Direction doorFacing = directionToward(base, player.m_20183_()).m_122424_();
                BlockPos door = base.m_5484_(doorFacing, 2);
                if (level.m_46805_(door)) {
                    level.m_7731_(door, Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, doorFacing), 3);
                    level.m_7731_(door.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, doorFacing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
                    // The two door halves are recorded under the same numbered keys that
                    // placeFakeVillageBlock uses, so that cleanup removes the doors together with
                    // the rest of the village. The count must be increased after each record so
                    // that the keys stay contiguous.
                    data.m_128405_("FakeVillageX" + count, door.m_123341_());
                    data.m_128405_("FakeVillageY" + count, door.m_123342_());
                    data.m_128405_("FakeVillageZ" + count, door.m_123343_());
                    count++;
                    data.m_128405_("FakeVillageX" + count, door.m_7494_().m_123341_());
                    data.m_128405_("FakeVillageY" + count, door.m_7494_().m_123342_());
                    data.m_128405_("FakeVillageZ" + count, door.m_7494_().m_123343_());
                    count++;
                }
                for (int x = -3; x <= 3; x++) {
                    for (int z = -3; z <= 3; z++) {
                        if (Math.abs(x) + Math.abs(z) <= 4) {
                            count = placeFakeVillageBlock(level, data, count, base.m_7918_(x, 3, z), Blocks.f_50741_.m_49966_());
                        }
                    }
                }
                count = placeFakeVillageBlock(level, data, count, base.m_7918_(0, 1, -3), Blocks.f_50081_.m_49966_());
            }
            for (int i = 0; i < 5; i++) {
                BlockPos ground = surfaceAt(level, center.m_7918_(random.m_188503_(18) - 9, 0, random.m_188503_(18) - 9));
                if (ground != null) {
                    count = placeFakeVillageBlock(level, data, count, ground.m_7494_(), Blocks.f_50335_.m_49966_());
                }
            }
            // A village with 18 or fewer tracked blocks is treated as too sparse and is removed at
            // once. This threshold is reached only when most house placements succeeded.
            if (count > 18) {
                data.m_128405_("FakeVillageCount", count);
                data.m_128356_("FakeVillageUntil", level.m_46467_() + 2400L);
            } else {
                cleanupFakeVillageNow(level, data);
            }
        }

        private static void movedBed(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos bed = findBed(level, homeCenter(player, level), 24);
            if (bed == null) {
                return;
            }
            // Half of the time the existing bed is only rotated in place, and the other half a new
            // bed is placed nearby.
            if (random.m_188499_()) {
                BlockState state = level.m_8055_(bed);
                if (state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_54117_)) {
                    Direction facing = shuffledHorizontalDirections(random).get(0);
                    level.m_7731_(bed, state.m_61124_(BedBlock.f_54117_, facing), 3);
                }
                return;
            }
            Direction facing = shuffledHorizontalDirections(random).get(0);
            for (BlockPos ground : shuffledNearbyPositions(homeCenter(player, level), 10, 3, random)) {
                BlockPos foot = ground.m_7494_();
                BlockPos head = foot.m_121945_(facing);
                // A bed is only placed where both bed cells are air and both cells below them are
                // solid, so no half of the bed floats.
                if (!level.m_46859_(foot) || !level.m_46859_(head) || level.m_46859_(ground) || level.m_46859_(head.m_7495_())) {
                    continue;
                }
                level.m_7731_(foot, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, facing).m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3);
                level.m_7731_(head, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, facing).m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
                return;
            }
        }

        private static void underHouseRoom(ServerPlayer player, ServerLevel level, RandomSource random) {
            CompoundTag data = horrorData(player);
            if (data.m_128471_("UnderHouseDone")) {
                return;
            }
            BlockPos home = homeCenter(player, level);
            BlockPos center = home.m_6625_(7 + random.m_188503_(5));
            // The room is never carved within 8 blocks of the world's minimum height or in an
            // unloaded chunk. Its centre lies 7 to 11 blocks below home.
            if (center.m_123342_() < level.m_141937_() + 8 || !level.m_46805_(center)) {
                return;
            }
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        if (canCarve(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
            BlockPos torch = center.m_7918_(0, 1, -2);
            if (level.m_46859_(torch) && level.m_8055_(torch.m_122012_()).m_280555_()) {
                level.m_7731_(torch, Blocks.f_50123_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.SOUTH), 3);
            }
            BlockPos chestPos = center.m_7918_(1, 0, 1);
            if (level.m_46859_(chestPos)) {
                level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
                if (level.m_7702_(chestPos) instanceof Container chest) {
                    ItemStack paper = new ItemStack(Items.f_42516_);
                    paper.m_41714_(Component.m_237115_("item.voyager_horror.under_house_note").m_130940_(ChatFormatting.DARK_GRAY));
                    chest.m_6836_(13, paper);
                    chest.m_6596_();
                }
            }
            // If the chest could not be placed, the event is left incomplete so that it can try
            // again later. UnderHouseDone and the coordinates are stored only once a real chest
            // exists.
            if (!level.m_8055_(chestPos).m_60713_(Blocks.f_50087_)) {
                return;
            }
            data.m_128379_("UnderHouseDone", true);
            data.m_128405_("UnderHouseChestX", chestPos.m_123341_());
            data.m_128405_("UnderHouseChestY", chestPos.m_123342_());
            data.m_128405_("UnderHouseChestZ", chestPos.m_123343_());
            data.m_128405_("UnderHouseTorchX", torch.m_123341_());
            data.m_128405_("UnderHouseTorchY", torch.m_123342_());
            data.m_128405_("UnderHouseTorchZ", torch.m_123343_());
        }

        private static boolean handleUnderHouseChest(ServerPlayer player, ServerLevel level, BlockPos clicked) {
            CompoundTag data = horrorData(player);
            if (!data.m_128471_("UnderHouseDone")) {
                return false;
            }
            BlockPos chestPos = new BlockPos(data.m_128451_("UnderHouseChestX"), data.m_128451_("UnderHouseChestY"), data.m_128451_("UnderHouseChestZ"));
            if (!clicked.equals(chestPos)) {
                return false;
            }
            BlockPos torchPos = new BlockPos(data.m_128451_("UnderHouseTorchX"), data.m_128451_("UnderHouseTorchY"), data.m_128451_("UnderHouseTorchZ"));
            // The chest and torch are removed only if they still hold the expected block, so a
            // block the player later placed there is not destroyed. UnderHouseDone is left set, so
            // the room is never regenerated.
            VoyagerHorror.showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, chestPos, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.4F, 0.85F);
            level.m_5594_(null, chestPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.1F);
            if (level.m_8055_(chestPos).m_60713_(Blocks.f_50087_)) {
                level.m_7731_(chestPos, Blocks.f_50016_.m_49966_(), 3);
            }
            if (level.m_8055_(torchPos).m_60713_(Blocks.f_50123_) || level.m_8055_(torchPos).m_60713_(Blocks.f_50174_)) {
                level.m_7731_(torchPos, Blocks.f_50016_.m_49966_(), 3);
            }
            data.m_128473_("UnderHouseChestX");
            data.m_128473_("UnderHouseChestY");
            data.m_128473_("UnderHouseChestZ");
            data.m_128473_("UnderHouseTorchX");
            data.m_128473_("UnderHouseTorchY");
            data.m_128473_("UnderHouseTorchZ");
            return true;
        }

        private static void treeShadows(ServerPlayer player, ServerLevel level, RandomSource random) {
            int spawned = 0;
            // Placement is limited to 56 attempts or 5 shadows, whichever comes first.
            for (int attempt = 0; attempt < 56 && spawned < 5; attempt++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 18, 56, random);
                if (ground == null || !hasTreeNearby(level, ground, 5) || !canShadowStand(level, ground.m_7494_())) {
                    continue;
                }
                WitherSkeleton shadow = spawnShadow(level, ground.m_7494_(), 1800L, false, randomCrawlingPose(random));
                if (shadow != null) {
                    shadow.m_20049_("voyager_tree_shadow");
                    markDeadlyIf(player, shadow, random);
                    faceEntity(shadow, player.m_20182_());
                    spawned++;
                }
            }
            if (spawned > 0) {
                level.m_5594_(null, player.m_20183_(), GHOST_SOUND.get(), SoundSource.HOSTILE, 0.75F, 0.75F);
            }
        }

        private static void stoneBreakingSound(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Away from mining and from underground, the sound plays only 35% of the time.
            if (!recentlyMined(player, level) && !isUnderground(player, level) && random.m_188501_() > 0.35F) {
                return;
            }
            BlockPos base = isUnderground(player, level) ? player.m_20183_() : homeCenter(player, level);
            // The sound comes from up to 8 blocks away horizontally and up to 3 blocks away
            // vertically.
            BlockPos pos = base.m_7918_(random.m_188503_(17) - 8, random.m_188503_(7) - 3, random.m_188503_(17) - 8);
            level.m_5594_(null, pos, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.HOSTILE, 0.45F, 0.45F);
        }

        private static void homeBreachCrawl(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isPlayerAtHome(player, level)) {
                return;
            }
            BlockPos home = homeCenter(player, level);
            List<BlockPos> candidates = findBlocks(level, home, 22, FearEvents::isBreachableHouseBlock);
            shuffle(candidates, random);
            for (BlockPos breach : candidates) {
                Direction inward = directionToward(breach, home);
                for (Direction direction : List.of(
                        inward,
                        inward.m_122427_(),
                        inward.m_122428_(),
                        inward.m_122424_()
                )) {
                    BlockPos inside = breach.m_121945_(direction);
                    BlockPos outside = breach.m_121945_(direction.m_122424_());
                    // A block is breached if a shadow can stand on either side of it. The four
                    // directions are tried starting with the one pointing inward toward home, then
                    // the two sides, then the outward direction.
                    if ((!canBreachStand(level, inside) && !canBreachStand(level, outside)) || !canBreakForBreach(level, breach)) {
                        continue;
                    }
                    level.m_46961_(breach, false);
                    if (canBreakForBreach(level, breach.m_7494_()) && random.m_188499_()) {
                        level.m_46961_(breach.m_7494_(), false);
                    }
                    // Choix de spawn : préfère l'extérieur
                    BlockPos spawnPos = canBreachStand(level, outside) ? outside : inside;
                    WitherSkeleton shadow = spawnShadow(level, spawnPos, 1400L, false, true);
                    if (shadow != null) {
                        shadow.getPersistentData().m_128379_("BreachChaser", true);
                        shadow.getPersistentData().m_128379_("DeadlyWhenSeen", true);
                        shadow.getPersistentData().m_128356_("Life", 1400L);
                        faceEntity(shadow, player.m_20182_());
                    }
                    level.m_5594_(null, breach, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.2F, 0.9F);
                    level.m_5594_(null, breach, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.35F);
                    return;
                }
            }
            // If no breachable block with standable space was found, the event falls back to a
            // window peek instead of doing nothing.
            windowPeek(player, level, random);
        }

        private static void dontGoDown(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isUnderground(player, level)) {
                return;
            }
            data.m_128356_("DescendWarningUntil", level.m_46467_() + 3600L);
            data.m_128405_("DescendWarningY", player.m_20183_().m_123342_());
            player.m_213846_(Component.m_237115_("message.voyager_horror.dont_go_down").m_130940_(ChatFormatting.DARK_RED));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.7F, 0.35F);
        }

        private static void impossibleRoom(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            if (!isPlayerAtHome(player, level)) {
                return;
            }
            cleanupImpossibleRoomNow(level, data);
            BlockPos home = homeCenter(player, level);
            Direction direction = shuffledHorizontalDirections(random).get(0);
            BlockPos door = home.m_5484_(direction, 5);
            BlockPos room = door.m_121945_(direction);
            if (!level.m_46805_(room) || !level.m_46859_(door) || !level.m_46859_(door.m_7494_())) {
                return;
            }
            int count = 0;
            count = placeImpossibleBlock(level, data, count, door, Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, direction));
            count = placeImpossibleBlock(level, data, count, door.m_7494_(),
                    Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, direction).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 3; y++) {
                    for (int z = 0; z <= 4; z++) {
                        // Across the width of the room, x is applied only on the axis
                        // perpendicular to the direction, and z extends the room along the
                        // direction. The result is a 5-wide, 4-tall, 5-deep shell. Only its walls,
                        // floor, ceiling and far end are placed, and the side by the door is left
                        // open.
                        BlockPos pos = room.m_7918_(direction.m_122431_() == 0 ? 0 : x, y, direction.m_122429_() == 0 ? 0 : x)
                                .m_5484_(direction, z);
                        boolean wall = x == -2 || x == 2 || y == 0 || y == 3 || z == 4;
                        if (wall) {
                            count = placeImpossibleBlock(level, data, count, pos, Blocks.f_152589_.m_49966_());
                        }
                    }
                }
            }
            // The chest sits at depth 3 and one block up, inside the shell and in front of the far
            // wall at depth 4.
            BlockPos chestPos = room.m_5484_(direction, 3).m_7494_();
            count = placeImpossibleBlock(level, data, count, chestPos, Blocks.f_50087_.m_49966_());
            if (level.m_7702_(chestPos) instanceof Container chest) {
                ItemStack paper = new ItemStack(Items.f_42516_);
                paper.m_41714_(Component.m_237115_("item.voyager_horror.return").m_130940_(ChatFormatting.DARK_RED));
                chest.m_6836_(13, paper);
                chest.m_6596_();
            }
            if (count > 0) {
                data.m_128405_("ImpossibleRoomCount", count);
                data.m_128356_("ImpossibleRoomUntil", level.m_46467_() + 2400L);
                level.m_5594_(null, door, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.7F, 0.35F);
            }
        }

        private static void silenceWorld(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // Silence lasts between 600 and 1199 ticks.
            data.m_128356_("SilenceUntil", level.m_46467_() + 600L + level.f_46441_.m_188503_(600));
            clearNormalMobs(player, level, 80.0D);
            removeLight(player, level, level.f_46441_);
        }

        private static void falseDawn(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isNight(level)) {
                return;
            }
            CompoundTag data = horrorData(player);
            // A false dawn already running is never restarted, because restarting would overwrite
            // FalseDayRestoreTime with the fake daytime and the real night would be lost.
            if (data.m_128454_("FalseDayUntil") > level.m_46467_()) {
                return;
            }
            long gameTime = level.m_46467_();
            long dayTime = level.m_46468_();
            // The value of day is the index of the current day, so the new time set below falls in
            // the morning of that same day. It adds 1000 to 1899 ticks to the start of the day
            // rather than jumping into the next one.
            long day = dayTime / 24000L;
            data.m_128356_("FalseDayStart", gameTime);
            data.m_128356_("FalseDayRestoreTime", dayTime);
            data.m_128356_("FalseDayUntil", gameTime + 400L);
            level.m_8615_(day * 24000L + 1000L + random.m_188503_(900));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.get(), SoundSource.HOSTILE, 0.8F, 0.75F);
            footsteps(player, level, random);
        }

        private static void updateFalseDay(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("FalseDayUntil");
            if (until <= 0L) {
                return;
            }
            long now = level.m_46467_();
            // Until the deadline passes nothing is restored, so the fake daytime set by falseDawn
            // holds for the full 400 ticks after it starts.
            if (now < until) {
                return;
            }
            // Restoring the saved day time plus the game ticks elapsed since the event began
            // leaves the clock where it would have been had the false dawn never happened. For
            // example, saved day time 18000 and 400 ticks elapsed restores 18400. The clamp to
            // zero keeps a missing or later start value from moving time backwards.
            long elapsed = Math.max(0L, now - data.m_128454_("FalseDayStart"));
            long restoreTime = data.m_128454_("FalseDayRestoreTime") + elapsed;
            level.m_8615_(restoreTime);
            data.m_128473_("FalseDayUntil");
            data.m_128473_("FalseDayStart");
            data.m_128473_("FalseDayRestoreTime");
            Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(5.0D));
            BlockPos pos = BlockPos.m_274561_(behind.f_82479_, player.m_20186_(), behind.f_82481_);
            if (level.m_46859_(pos) && level.m_46859_(pos.m_7494_())) {
                WitherSkeleton shadow = spawnShadow(level, pos, 160L, true, randomCrawlingPose(level.f_46441_));
                if (shadow != null) {
                    faceEntity(shadow, player.m_20182_());
                }
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.2F, 0.45F);
        }

        private static void temporalAnomaly(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (data.m_128454_("TimeAnomalyUntil") > level.m_46467_()) {
                return;
            }
            // The anomaly lasts 40 ticks, and a new one is not started while one is still active.
            long until = level.m_46467_() + 40L;
            data.m_128356_("TimeAnomalyUntil", until);
            freezeTemporalEntities(player, level, until);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 0.9F, 0.35F);
        }

        private static void updateTemporalAnomaly(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("TimeAnomalyUntil");
            if (until <= 0L) {
                return;
            }
            // Entities are frozen again on every update while the anomaly lasts, which also
            // catches entities that have moved into the box since the event started. Because the
            // test below uses <= until, the freeze is still applied on the tick the deadline is
            // reached, and release only happens on the tick after it.
            freezeTemporalEntities(player, level, until);
            if (level.m_46467_() <= until) {
                return;
            }
            data.m_128473_("TimeAnomalyUntil");
            restoreTemporalEntities(player, level);
            Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(5.0D));
            level.m_5594_(null, BlockPos.m_274446_(behind), SoundEvents.f_12561_, SoundSource.HOSTILE, 1.1F, 0.25F);
        }

        private static void freezeTemporalEntities(ServerPlayer player, ServerLevel level, long until) {
            AABB box = player.m_20191_().m_82400_(42.0D);
            // Players, shadows and Aster entities are left out of the freeze, so only the
            // surroundings stop while the event's own creatures keep moving.
            for (Entity entity : level.m_6249_(player, box, entity -> !(entity instanceof Player) && !entity.m_19880_().contains("voyager_shadow") && !(entity instanceof AsterEntity) && !entity.m_19880_().contains("voyager_aster"))) {
                entity.m_20334_(0.0D, 0.0D, 0.0D);
                entity.f_19864_ = true;
                entity.getPersistentData().m_128356_("VoyagerTemporalFrozen", until);
                if (entity instanceof Mob mob) {
                    // The original no-AI flag is recorded only the first time an entity is frozen.
                    // Repeated freezes would otherwise record the forced true value and leave the
                    // mob without AI after it is restored.
                    if (!mob.getPersistentData().m_128441_("VoyagerTemporalWasNoAi")) {
                        mob.getPersistentData().m_128379_("VoyagerTemporalWasNoAi", mob.m_21525_());
                    }
                    mob.m_21557_(true);
                    mob.m_21573_().m_26573_();
                }
            }
        }

    }
}
