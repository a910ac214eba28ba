package com.gartevex.horror;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.common.Mod;

@Mod("voyager_horror")
public class VoyagerHorror {

    /*
     * Helpers for world carving, tomb placement, container and block searches,
     * surface lookups, and shadow mimicry.
     */
    public static final class FearEvents {
        private static final String DATA_ROOT = "voyager_horror";
        private static final long NIGHT_START = 13000L;
        private static final long NIGHT_END = 23000L;

        private static void cleanupFloatingBedrockNow(ServerLevel level, CompoundTag data) {
            // Entries are indexed 0 to count-1 under the X, Y and Z keys. A missing count reads as
            // 0, so nothing is removed.
            int count = data.m_128451_("FloatingBedrockCount");
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(data.m_128451_("FloatingBedrockX" + i), data.m_128451_("FloatingBedrockY" + i), data.m_128451_("FloatingBedrockZ" + i));
                // Clears a stored position only if it is loaded and still holds the same block
                // type. Anything the player has since changed there is left as it is.
                if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                // The keys are removed even when the block was skipped because it was unloaded, so
                // those positions are forgotten rather than retried.
                data.m_128473_("FloatingBedrockX" + i);
                data.m_128473_("FloatingBedrockY" + i);
                data.m_128473_("FloatingBedrockZ" + i);
            }
            data.m_128473_("FloatingBedrockCount");
            data.m_128473_("FloatingBedrockUntil");
        }

        private static void carveTunnel(ServerLevel level, BlockPos start, int dx, int dz, int length, RandomSource random) {
            for (int i = 0; i < length; i++) {
                BlockPos base = start.m_7918_(dx * i, 0, dz * i);
                for (int y = 0; y < 2; y++) {
                    for (int w = -1; w <= 1; w++) {
                        // Widens the tunnel across its direction of travel. A tunnel moving along
                        // z spreads along x, and one moving along x spreads along z. Combined with
                        // the two-high loop, each step clears up to a 3-wide by 2-high slice.
                        BlockPos pos = dz != 0 ? base.m_7918_(w, y, 0) : base.m_7918_(0, y, w);
                        if (canCarve(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
                // Tries a torch on steps 0, 4, 8 and so on. A length of 0 carves nothing and
                // places no torch.
                if (i % 4 == 0) {
                    placeTunnelWallTorch(level, base, dx, dz, random);
                }
            }
        }

        private static BlockPos randomTunnelStart(ServerLevel level, BlockPos playerPos, RandomSource random) {
            // Tries 18 random points on a ring 16 to 35 blocks out with a vertical jitter of -3 to
            // 3, and returns null if none passes. Callers must handle the null.
            for (int attempt = 0; attempt < 18; attempt++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                int distance = 16 + random.m_188503_(20);
                BlockPos start = playerPos.m_7918_(Mth.m_14107_(Math.cos(angle) * distance), random.m_188503_(7) - 3, Mth.m_14107_(Math.sin(angle) * distance));
                // Rejects starts closer than 14 blocks, since 196 is 14 squared. A start must also
                // be carvable itself, one above or one below, so the tunnel opens into solid
                // ground. Example: distance 16 at a pure vertical offset of 3 gives about 16.3
                // blocks and passes, but flooring a diagonal can pull a short roll under 14.
                if (level.m_46805_(start) && (!(start.m_123331_(playerPos) < 196.0))
                        && (canCarve(level, start) || canCarve(level, start.m_7494_()) || canCarve(level, start.m_7495_()))) {
                    return start;
                }
            }
            return null;
        }

        private static void placeTunnelWallTorch(ServerLevel level, BlockPos base, int dx, int dz, RandomSource random) {
            // Torch facings run across the tunnel, so torches hang on the side walls. Shuffling
            // picks a random wall first and falls back to the other wall.
            List<Direction> facings = dz != 0 ? new ArrayList<>(List.of(Direction.EAST, Direction.WEST)) : new ArrayList<>(List.of(Direction.SOUTH, Direction.NORTH));
            shuffle(facings, random);
            for (Direction facing : facings) {
                // Each torch sits one block above the floor, on the side opposite its facing. The
                // support block is found by stepping back against the facing, which puts it one
                // further out into the wall.
                BlockPos torch = dz != 0 ? base.m_7918_(facing == Direction.EAST ? -1 : 1, 1, 0) : base.m_7918_(0, 1, facing == Direction.SOUTH ? -1 : 1);
                BlockPos support = torch.m_121945_(facing.m_122424_());
                // Places the torch only on an empty cell backed by a loaded support that passes
                // the state test. If neither wall qualifies, the step gets no torch.
                if (level.m_46859_(torch) && level.m_46805_(support) && level.m_8055_(support).m_280555_()) {
                    level.m_7731_(torch, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, facing), 3);
                    return;
                }
            }
        }

        private static void ensureTomb(ServerLevel level) {
            // The tomb is fixed at x 666, z 666. Its chunk is requested first, so the surface
            // lookup below sees a loaded position.
            ChunkPos chunkPos = new ChunkPos(new BlockPos(666, 0, 666));
            level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
            BlockPos ground = surfaceAt(level, new BlockPos(666, 0, 666));
            if (ground == null) {
                // Falls back to a fixed height when the column has no usable surface.
                ground = new BlockPos(666, level.m_5736_(), 666);
            }
            // Fills a 7 by 9 platform one block above the ground. Only its central 3 by 5 area
            // gets the second layer.
            for (int x = -3; x <= 3; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos pos = ground.m_7918_(x, 1, z);
                    level.m_7731_(pos, Blocks.f_50222_.m_49966_(), 3);
                    if (Math.abs(x) <= 1 && Math.abs(z) <= 2) {
                        level.m_7731_(pos.m_7494_(), Blocks.f_152589_.m_49966_(), 3);
                    }
                }
            }
            // The two markers stand at the z ends of the inner 3 by 5 area, one block above the
            // platform.
            level.m_7731_(ground.m_7918_(0, 2, -3), Blocks.f_50139_.m_49966_(), 3);
            level.m_7731_(ground.m_7918_(0, 2, 3), Blocks.f_50139_.m_49966_(), 3);
        }

        private static void placeCross(ServerLevel level, BlockPos base) {
            level.m_7731_(base, Blocks.f_50132_.m_49966_(), 3);
            level.m_7731_(base.m_7494_(), Blocks.f_50132_.m_49966_(), 3);
            level.m_7731_(base.m_7494_().m_122029_(), Blocks.f_50705_.m_49966_(), 3);
            level.m_7731_(base.m_7494_().m_122024_(), Blocks.f_50705_.m_49966_(), 3);
        }

        private static Container findHomeContainer(ServerPlayer player, ServerLevel level) {
            BlockPos playerPos = player.m_20183_();
            BlockPos center = homeCenter(player, level);
            Container homeContainer = findContainer(level, center, 24);
            if (homeContainer != null) {
                return homeContainer;
            }
            // Searches near the player with radius 12 only when no home point was found other than
            // the player's own position. A home that exists but has no container within 24 returns
            // null.
            return center.equals(playerPos) ? findContainer(level, playerPos, 12) : null;
        }

        private static BlockPos homeCenter(ServerPlayer player, ServerLevel level) {
            BlockPos respawn = player.m_8961_();
            // A respawn point counts only if it is in this level's dimension. Otherwise a bed
            // within 40 is used, and the player's position is the last fallback.
            if (respawn != null && player.m_8963_().equals(level.m_46472_())) {
                return respawn;
            }
            BlockPos nearbyBed = findBed(level, player.m_20183_(), 40);
            if (nearbyBed != null) {
                return nearbyBed;
            }
            return player.m_20183_();
        }

        private static boolean isPlayerAtHome(ServerPlayer player, ServerLevel level) {
            // Compares squared distances, so the player counts as home within 30 blocks of the
            // home centre.
            return player.m_20183_().m_123331_(homeCenter(player, level)) <= 30.0 * 30.0;
        }

        private static boolean isNearTomb(BlockPos pos) {
            // Uses an axis-aligned square of 8 around the tomb centre and ignores height.
            return Math.abs(pos.m_123341_() - 666) <= 8 && Math.abs(pos.m_123343_() - 666) <= 8;
        }

        private static Container findContainer(ServerLevel level, BlockPos center, int radius) {
            BlockPos pos = nearestContainerPos(level, center, radius);
            // Casts the block entity found at the nearest position. The search already checked
            // that it is a Container.
            return pos == null ? null : (Container) level.m_7702_(pos);
        }

        private static BlockPos nearestContainerPos(ServerLevel level, BlockPos center, int radius) {
            List<BlockPos> candidates = new ArrayList<>();
            // The box is radius wide horizontally but only 6 blocks up and down, for every radius.
            // The iterator reuses one mutable position, so each hit is stored as an immutable
            // copy.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
                if (level.m_46805_(pos) && level.m_7702_(pos) instanceof Container) {
                    candidates.add(pos.m_7949_());
                }
            }
            // Nearest first by squared distance. Ties keep scan order because the list sort is
            // stable.
            candidates.sort(Comparator.comparingDouble(pos -> pos.m_123331_(center)));
            if (candidates.isEmpty()) {
                return null;
            }
            return candidates.get(0);
        }

        private static BlockPos findBed(ServerLevel level, BlockPos center, int radius) {
            return findBlock(level, center, radius, state -> state.m_204336_(BlockTags.f_13038_));
        }

        private static BlockPos findBlock(ServerLevel level, BlockPos center, int radius, Predicate<BlockState> predicate) {
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
                if (level.m_46805_(pos) && predicate.test(level.m_8055_(pos))) {
                    double distance = pos.m_123331_(center);
                    // The strict comparison keeps the first position found among equal distances.
                    if (distance < bestDistance) {
                        best = pos.m_7949_();
                        bestDistance = distance;
                    }
                }
            }
            return best;
        }

        private static List<BlockPos> findBlocks(ServerLevel level, BlockPos center, int radius, Predicate<BlockState> predicate) {
            List<BlockPos> blocks = new ArrayList<>();
            // The box reaches 8 above but only 6 below the centre, unlike the symmetric searches.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 8, radius))) {
                if (level.m_46805_(pos) && predicate.test(level.m_8055_(pos))) {
                    blocks.add(pos.m_7949_());
                }
            }
            blocks.sort(Comparator.comparingDouble(pos -> pos.m_123331_(center)));
            return blocks;
        }

        private static BlockPos randomSurfaceNear(ServerLevel level, BlockPos center, int min, int max, RandomSource random) {
            for (int attempt = 0; attempt < 12; attempt++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // The distance is in [min, max]. The max(1, ...) keeps the bound positive when max
                // < min, which then always gives min.
                int distance = min + random.m_188503_(Math.max(1, max - min + 1));
                int x = center.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
                int z = center.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
                BlockPos pos = surfaceAt(level, new BlockPos(x, 0, z));
                if (pos != null) {
                    return pos;
                }
            }
            // After 12 failed tries the centre's own column is used, which can also return null.
            return surfaceAt(level, center);
        }

        private static BlockPos surfaceAt(ServerLevel level, BlockPos pos) {
            if (!level.m_46805_(pos)) {
                return null;
            }
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
            BlockPos ground = top.m_7495_();
            // Returns the block under the heightmap top. It gives null at or below the level's
            // minimum height, which is an empty column.
            if (ground.m_123342_() <= level.m_141937_()) {
                return null;
            }
            return ground;
        }

        private static boolean canReplaceGround(BlockState state) {
            return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_) || state.m_204336_(BlockTags.f_144266_)
                    || state.m_60713_(Blocks.f_50440_);
        }

        private static boolean canOverwrite(Level level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_278411_);
        }

        private static boolean canShadowStand(ServerLevel level, BlockPos pos) {
            return level.m_46805_(pos) && level.m_46859_(pos) && level.m_46859_(pos.m_7494_())
                    && !level.m_46859_(pos.m_7495_()) && !level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13035_);
        }

        private static boolean canBreachStand(ServerLevel level, BlockPos pos) {
            return level.m_46805_(pos) && level.m_46859_(pos) && level.m_46859_(pos.m_7494_())
                    && !level.m_46859_(pos.m_7495_());
        }

        private static boolean canCarve(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            // Refuses empty cells, block entities, tagged blocks, the floating-block type, and
            // negative hardness, which marks blocks that cannot be broken.
            return !state.m_60795_() && !state.m_155947_() && !state.m_204336_(BlockTags.f_144287_)
                    && !state.m_60713_(Blocks.f_50752_) && state.m_60800_(level, pos) >= 0.0F;
        }

        private static boolean canCarveOrUse(ServerLevel level, BlockPos pos) {
            return level.m_46859_(pos) || canCarve(level, pos);
        }

        private static boolean canBreakForBreach(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            // Uses the same exclusions as canCarve and also requires a loaded position and a
            // house-like block.
            return level.m_46805_(pos) && !state.m_60795_() && !state.m_155947_() && !state.m_204336_(BlockTags.f_144287_)
                    && !state.m_60713_(Blocks.f_50752_) && isBreachableHouseBlock(state) && state.m_60800_(level, pos) >= 0.0F;
        }

        private static boolean isBreachableHouseBlock(BlockState state) {
            return state.m_204336_(BlockTags.f_13090_) || state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13095_)
                    || state.m_204336_(BlockTags.f_13096_) || state.m_204336_(BlockTags.f_13097_) || state.m_204336_(BlockTags.f_13049_)
                    || state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_) || state.m_60713_(Blocks.f_152498_)
                    || state.m_60713_(Blocks.f_50652_) || state.m_60713_(Blocks.f_50222_) || state.m_60713_(Blocks.f_50076_);
        }

        private static Direction directionToward(BlockPos from, BlockPos to) {
            int dx = to.m_123341_() - from.m_123341_();
            int dz = to.m_123343_() - from.m_123343_();
            // Ties go to the z axis, and a zero offset gives NORTH.
            if (Math.abs(dx) > Math.abs(dz)) {
                return dx > 0 ? Direction.EAST : Direction.WEST;
            }
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }

        private static boolean isCliffDrop(ServerLevel level, BlockPos edge) {
            // The edge must be loaded and must fail the state test. It is a drop only if at least
            // 5 of the 9 cells from the edge downward pass, counted contiguously until the first
            // blocking or unloaded cell.
            if (!level.m_46805_(edge) || level.m_8055_(edge).m_280555_()) {
                return false;
            }
            int clear = 0;
            for (int y = 0; y <= 8; y++) {
                BlockPos pos = edge.m_6625_(y);
                if (!level.m_46805_(pos) || level.m_8055_(pos).m_280555_()) {
                    break;
                }
                clear++;
            }
            return clear >= 5;
        }

        private static boolean looksLikeHouseBlock(BlockState state) {
            return state.m_204336_(BlockTags.f_13090_) || state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13095_)
                    || state.m_204336_(BlockTags.f_13096_) || state.m_204336_(BlockTags.f_13097_) || state.m_204336_(BlockTags.f_13039_)
                    || state.m_204336_(BlockTags.f_13032_) || state.m_204336_(BlockTags.f_13049_) || state.m_60713_(Blocks.f_50652_)
                    || state.m_60713_(Blocks.f_50222_) || state.m_60713_(Blocks.f_50076_);
        }

        private static boolean isWindowBlock(BlockState state) {
            return state.m_204336_(BlockTags.f_13049_) || state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_)
                    || state.m_60713_(Blocks.f_152498_);
        }

        private static boolean hasTreeNearby(ServerLevel level, BlockPos center, int radius) {
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -1, -radius), center.m_7918_(radius, 8, radius))) {
                if (level.m_46805_(pos) && (level.m_8055_(pos).m_204336_(BlockTags.f_13106_) || level.m_8055_(pos).m_204336_(BlockTags.f_13035_))) {
                    return true;
                }
            }
            return false;
        }

        private static List<Direction> shuffledHorizontalDirections(RandomSource random) {
            List<Direction> directions = new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
            shuffle(directions, random);
            return directions;
        }

        private static void faceBlock(WitherSkeleton shadow, BlockPos target) {
            double dx = target.m_123341_() + 0.5 - shadow.m_20185_();
            double dz = target.m_123343_() + 0.5 - shadow.m_20189_();
            // Converts atan2 to degrees and subtracts 90 for the entity yaw. Example: a target due
            // south (dz > 0, dx = 0) gives 90 - 90 = 0. Body and head rotation are set as well, so
            // the model does not turn back.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
            shadow.m_146922_(yaw);
            shadow.m_5616_(yaw);
            shadow.f_20883_ = yaw;
            shadow.f_20885_ = yaw;
        }

        private static boolean isNight(ServerLevel level) {
            // Day time wraps every 24000 ticks. Night covers 13000 to 23000 inclusive.
            long time = level.m_46468_() % 24000L;
            return time >= NIGHT_START && time <= NIGHT_END;
        }

        private static long randomLong(RandomSource random, long minInclusive, long maxInclusive) {
            // An empty or reversed range returns the minimum. The span is clamped to int for the
            // bound, so very wide ranges never go above min + Integer.MAX_VALUE - 1.
            if (maxInclusive <= minInclusive) {
                return minInclusive;
            }
            return minInclusive + random.m_188503_((int) Math.min(Integer.MAX_VALUE, maxInclusive - minInclusive + 1));
        }

        private static boolean isUnderground(ServerPlayer player, ServerLevel level) {
            BlockPos pos = player.m_20183_();
            // Needs both a height of 55 or below and a position that fails the sky test.
            return pos.m_123342_() <= 55 && !level.m_45527_(pos);
        }

        private static boolean isAnimalLike(LivingEntity entity) {
            EntityType<?> type = entity.m_6095_();
            return type == EntityType.f_20557_ || type == EntityType.f_20510_ || type == EntityType.f_20555_
                    || type == EntityType.f_20520_ || type == EntityType.f_20517_ || type == EntityType.f_20457_
                    || type == EntityType.f_20560_ || type == EntityType.f_147035_;
        }

        private static boolean isTorch(BlockState state) {
            return state.m_60713_(Blocks.f_50081_) || state.m_60713_(Blocks.f_50082_) || state.m_60713_(Blocks.f_50139_)
                    || state.m_60713_(Blocks.f_50140_) || state.m_60713_(Blocks.f_50174_) || state.m_60713_(Blocks.f_50123_);
        }

        private static List<BlockPos> shuffledNearbyPositions(BlockPos center, int horizontalRadius, int verticalRadius, RandomSource random) {
            List<BlockPos> positions = new ArrayList<>();
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-horizontalRadius, -verticalRadius, -horizontalRadius), center.m_7918_(horizontalRadius, verticalRadius, horizontalRadius))) {
                positions.add(pos.m_7949_());
            }
            shuffle(positions, random);
            return positions;
        }

        private static boolean recentlyMined(ServerPlayer player, ServerLevel level) {
            long lastMined = horrorData(player).m_128454_("LastMined");
            // A missing key reads as 0, which means never mined. Within 2400 ticks counts as
            // recent.
            return lastMined > 0L && level.m_46467_() - lastMined <= 2400L;
        }

        private static void mimicPlayer(ServerPlayer player, WitherSkeleton shadow) {
            copySlot(player, shadow, EquipmentSlot.MAINHAND);
            copySlot(player, shadow, EquipmentSlot.HEAD);
            copySlot(player, shadow, EquipmentSlot.CHEST);
            copySlot(player, shadow, EquipmentSlot.LEGS);
            copySlot(player, shadow, EquipmentSlot.FEET);
        }

        private static void copySlot(ServerPlayer player, WitherSkeleton shadow, EquipmentSlot slot) {
            ItemStack source = player.m_6844_(slot);
            if (source.m_41619_()) {
                return;
            }
            ItemStack copy = source.m_41777_();
            // The shadow gets a single-item copy, and its drop chance is 0 so the copy is never
            // dropped. Empty slots are skipped, which keeps any earlier equipment in them.
            copy.m_41764_(1);
            shadow.m_8061_(slot, copy);
            shadow.m_21409_(slot, 0.0F);
        }

        private static void equipBlackArmor(WitherSkeleton shadow) {
            shadow.m_8061_(EquipmentSlot.HEAD, blackLeather(Items.f_42407_));
            shadow.m_8061_(EquipmentSlot.CHEST, blackLeather(Items.f_42408_));
            shadow.m_8061_(EquipmentSlot.LEGS, blackLeather(Items.f_42462_));
            shadow.m_8061_(EquipmentSlot.FEET, blackLeather(Items.f_42463_));
            shadow.m_21409_(EquipmentSlot.HEAD, 0.0F);
            shadow.m_21409_(EquipmentSlot.CHEST, 0.0F);
            shadow.m_21409_(EquipmentSlot.LEGS, 0.0F);
            shadow.m_21409_(EquipmentSlot.FEET, 0.0F);
        }

        private static ItemStack blackLeather(Item item) {
            ItemStack stack = new ItemStack(item);
            // The dye colour is near-black, 0x050505. The armour drop chances below are 0.
            stack.m_41698_("display").m_128405_("color", 0x050505);
            return stack;
        }

        private static <T> void shuffle(List<T> list, RandomSource random) {
            // Fisher-Yates shuffle in place, so every order is equally likely for a uniform random
            // source. Lists of size 0 or 1 are left unchanged.
            for (int i = list.size() - 1; i > 0; i--) {
                int j = random.m_188503_(i + 1);
                T value = list.get(i);
                list.set(i, list.get(j));
                list.set(j, value);
            }
        }

        private static CompoundTag horrorData(ServerPlayer player) {
            CompoundTag persistent = player.getPersistentData();
            // Creates the subtag on first use, so callers always get one that is stored in the
            // player's persistent data.
            if (!persistent.m_128441_(DATA_ROOT)) {
                persistent.m_128365_(DATA_ROOT, new CompoundTag());
            }
            return persistent.m_128469_(DATA_ROOT);
        }
    }
}
