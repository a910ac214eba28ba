package com.gartevex.horror;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<Item> WOODEN_CROSS = ITEMS.register("wooden_cross",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND = registerSound("ghost");

    public static final class FearEvents {

        private static void carveWideMinefallPit(ServerLevel level, BlockPos center, Direction direction, int forwardReach,
                                                 int backReach, int halfWidth, int drop, boolean force, RandomSource random) {
            Direction side = direction.m_122427_();
            for (int y = 1; y <= drop; y++) {
                // Each layer of the pit shrinks by one block every two levels down, but never
                // below 1. With forwardReach 4, layers y=1..4 reach 4,4,3,3.
                int layerForward = Math.max(1, forwardReach - ((y - 1) / 2));
                // The back edge shrinks one level earlier than the front edge, so the pit slopes
                // more steeply behind the center. With backReach 3, layers y=1..4 reach 3,2,2,1.
                int layerBack = Math.max(1, backReach - (y / 2));
                int layerWidth = Math.max(1, halfWidth - ((y - 1) / 2));
                for (int f = -layerBack; f <= layerForward; f++) {
                    for (int w = -layerWidth; w <= layerWidth; w++) {
                        // Only the far-forward corners are roughened. The back corners at
                        // -layerBack never match, because the test compares against layerForward.
                        boolean roughCorner = Math.abs(f) == layerForward && Math.abs(w) == layerWidth;
                        // Each rough corner is skipped on a coin flip, so the pit outline differs
                        // between calls.
                        if (roughCorner && random.m_188499_()) {
                            continue;
                        }
                        BlockPos pos = center.m_5484_(direction, f).m_5484_(side, w).m_6625_(y);
                        // Unloaded positions are skipped, so carving never forces a chunk to load.
                        // With force set, the looser canCarveOrUse check applies, which allows
                        // more blocks to be cleared.
                        if (level.m_46805_(pos) && (force ? canCarveOrUse(level, pos) : canCarve(level, pos))) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
                // The sound position is offset by at most one block forward, since layerForward is
                // always at least 1.
                BlockPos soundPos = center.m_6625_(y).m_5484_(direction, Math.min(layerForward, 1));
                // The pitch rises by 0.04 per layer: 0.26 at y=1 and 0.42 at y=5.
                level.m_5594_(null, soundPos, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.22F + y * 0.04F);
            }
        }

        private static void carveLongFearTunnel(ServerLevel level, BlockPos start, Direction direction, int length) {
            Direction side = direction.m_122427_();
            // Each slice is 3 wide and 3 tall, running from y 0 to 2 and w -1 to 1, measured from
            // start along direction.
            for (int i = 0; i < length; i++) {
                BlockPos base = start.m_5484_(direction, i);
                for (int y = 0; y <= 2; y++) {
                    for (int w = -1; w <= 1; w++) {
                        BlockPos pos = base.m_6630_(y).m_5484_(side, w);
                        if (canCarveOrUse(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
                // A torch goes on slices 1, 5, 9 and so on, which is every fourth slice starting
                // at the second.
                if (i % 4 == 1) {
                    placeTunnelWallTorch(level, base, direction.m_122429_(), direction.m_122431_(), level.f_46441_);
                }
            }
        }

        private static void dragUnderground(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Creative and spectator players are never dragged. Otherwise there is about a 28%
            // chance to continue.
            if (player.m_7500_() || player.m_5833_() || random.m_188501_() > 0.28F) {
                return;
            }
            // The depth is 2 to 4 blocks below the feet.
            int depth = 2 + random.m_188503_(3);
            dragUndergroundToDepth(player, level, random, depth, false);
        }

        private static boolean dragUndergroundToDepth(ServerPlayer player, ServerLevel level, RandomSource random, int depth, boolean force) {
            BlockPos feet = player.m_20183_();
            // Unless forced, the drag only happens when there is a non-air block under the feet.
            if (!force && level.m_46859_(feet.m_7495_())) {
                return false;
            }
            // The feet must sit at least depth+4 above the world floor, so the pocket stays clear
            // of the bottom. The next check also requires the pocket to be at least 3 above the
            // floor.
            if (feet.m_123342_() < level.m_141937_() + depth + 4) {
                return false;
            }
            BlockPos pocket = feet.m_6625_(depth);
            if (!level.m_46805_(pocket) || pocket.m_123342_() < level.m_141937_() + 3) {
                return false;
            }
            // Both the pocket and the block above it must be clearable, so the player has a
            // two-tall space to land in.
            if (!canCarveOrUse(level, pocket) || !canCarveOrUse(level, pocket.m_7494_())) {
                return false;
            }
            level.m_7731_(pocket, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(pocket.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            // Each horizontal neighbor of the pocket is widened on a coin flip, but only where the
            // strict canCarve check passes.
            for (Direction direction : shuffledHorizontalDirections(random)) {
                BlockPos side = pocket.m_121945_(direction);
                if (canCarve(level, side) && random.m_188499_()) {
                    level.m_7731_(side, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // The center of the pocket block is used as the target, so the player lands in the
            // middle and not on an edge.
            Vec3 target = Vec3.m_82539_(pocket);
            // The sounds play at the old feet position, before the teleport moves the player.
            level.m_5594_(null, feet, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.2F, 0.75F);
            level.m_5594_(null, feet, SoundEvents.f_11993_, SoundSource.HOSTILE, 1.1F, 0.35F);
            player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
            player.m_6469_(level.m_269111_().m_269425_(), 2.0F);
            // At most one shadow is spawned, in the first shuffled direction with a clearable
            // two-tall space. The method returns true whether or not a shadow appears.
            for (Direction direction : shuffledHorizontalDirections(random)) {
                BlockPos shadowPos = pocket.m_121945_(direction);
                if (!canCarveOrUse(level, shadowPos) || !canCarveOrUse(level, shadowPos.m_7494_())) {
                    continue;
                }
                level.m_7731_(shadowPos, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(shadowPos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                WitherSkeleton shadow = spawnShadow(level, shadowPos, 80L, true, randomCrawlingPose(random));
                if (shadow != null) faceEntity(shadow, player.m_20182_());
                return true;
            }
            return true;
        }

        private static void carveSmallChamber(ServerLevel level, BlockPos chamber) {
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 3; y++) {
                    for (int z = -2; z <= 2; z++) {
                        BlockPos pos = chamber.m_7918_(x, y, z);
                        if (canCarveOrUse(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }

        private static void spawnInFront(ServerPlayer player, ServerLevel level, RandomSource random) {
            // The target point is 7 blocks ahead along the look vector, starting from eye height.
            Vec3 target = player.m_146892_().m_82549_(player.m_20154_().m_82490_(7.0));
            // The look target's x and z are used with the player's own feet y, so pitch does not
            // move the spawn point up or down.
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            // If the spot or the block above it is blocked, the shadow spawns on the surface
            // instead. When surfaceAt returns null, nothing spawns.
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                pos = surfaceAt(level, pos);
                if (pos != null) pos = pos.m_7494_();
            }
            if (pos == null) return;
            WitherSkeleton shadow = spawnShadow(level, pos, 400L);
            if (shadow != null) {
                markDeadlyIf(player, shadow, random);
                faceEntity(shadow, player.m_20182_());
            }
            level.m_5594_(null, pos, GHOST_SOUND.get(), SoundSource.HOSTILE, 0.9F, 0.75F);
        }

        private static void setHomeFire(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isPlayerAtHome(player, level) || !level.m_46469_().m_46207_(GameRules.f_46131_)) {
                return;
            }
            BlockPos center = homeCenter(player, level);
            int fires = 0;
            // This scans a 37x15x37 box around the home center, up to about 20,000 positions.
            // Unloaded positions are skipped.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-18, -6, -18), center.m_7918_(18, 8, 18))) {
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (!state.m_204336_(BlockTags.f_13090_)
                        && !state.m_204336_(BlockTags.f_13106_)
                        && !state.m_204336_(BlockTags.f_13098_)) {
                    continue;
                }
                for (BlockPos side : List.of(pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_(), pos.m_7494_())) {
                    // Each air neighbor ignites with a 1-in-3 chance.
                    if (level.m_46859_(side) && random.m_188503_(3) == 0) {
                        level.m_7731_(side, Blocks.f_50083_.m_49966_(), 3);
                        level.m_5594_(null, side, SoundEvents.f_11942_, SoundSource.HOSTILE, 1.0F, 0.55F);
                        fires++;
                        // At most 3 fires are lit per call. Each one plays its own sound.
                        if (fires >= 3) {
                            return;
                        }
                    }
                }
            }
        }

        private static void forestFireNearHome(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!level.m_46469_().m_46207_(GameRules.f_46131_)) {
                return;
            }
            BlockPos home = homeCenter(player, level);
            int fires = 0;
            for (BlockPos pos : shuffledNearbyPositions(home, 42, 8, random)) {
                // Positions within 14 blocks of home are skipped, since 14 squared is 196. This
                // keeps the fire out in the surrounding area.
                if (pos.m_123331_(home) < 196.0D || !level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (!state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13035_)) {
                    continue;
                }
                for (BlockPos side : List.of(pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_(), pos.m_7494_())) {
                    if (level.m_46859_(side) && random.m_188503_(3) == 0) {
                        level.m_7731_(side, Blocks.f_50083_.m_49966_(), 3);
                        fires++;
                        // At most 6 fires are lit, and the single sound plays only when the sixth
                        // one is lit. If fewer catch, the call is silent.
                        if (fires >= 6) {
                            level.m_5594_(null, side, SoundEvents.f_11942_, SoundSource.HOSTILE, 1.0F, 0.45F);
                            return;
                        }
                    }
                }
            }
        }

        private static void storyChest(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            BlockPos home = homeCenter(player, level);
            // The method makes up to 16 attempts to find a free spot 6 to 16 blocks from home. If
            // every attempt fails, no chest is placed.
            for (int attempt = 0; attempt < 16; attempt++) {
                BlockPos ground = randomSurfaceNear(level, home, 6, 16, random);
                if (ground == null) {
                    continue;
                }
                BlockPos chestPos = ground.m_7494_();
                if (!level.m_46805_(chestPos)
                        || !level.m_46859_(chestPos)
                        || !level.m_46859_(chestPos.m_7494_())) {
                    continue;
                }
                level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
                if (level.m_7702_(chestPos) instanceof Container chest) {
                    // The book always goes in slot 13, which is the middle of a 27-slot chest.
                    chest.m_6836_(13, nextStoryBook(data));
                    chest.m_6596_();
                }
                return;
            }
        }

        private static ItemStack nextStoryBook(CompoundTag data) {
            // A missing index reads as 0. The index is stored before the book is built, so each
            // call gives the next title.
            int index = data.m_128451_("StoryBookIndex");
            data.m_128405_("StoryBookIndex", index + 1);
            String[] titles = {"Voyager I", "Voyager II", "666, 666", "Voyager III", "Voyager IV"};
            String[] pages = {
                    "book.voyager_horror.story.0",
                    "book.voyager_horror.story.1",
                    "book.voyager_horror.story.2",
                    "book.voyager_horror.story.3",
                    "book.voyager_horror.story.4"
            };
            ItemStack book = new ItemStack(Items.f_42615_);
            CompoundTag tag = book.m_41784_();
            tag.m_128359_("author", "???");
            // Titles cycle every five books. Index 7 gives "666, 666".
            tag.m_128359_("title", titles[index % titles.length]);
            ListTag pageList = new ListTag();
            pageList.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_(pages[index % pages.length]))));
            tag.m_128365_("pages", pageList);
            return book;
        }

        private static void falseChest(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos home = homeCenter(player, level);
            for (int attempt = 0; attempt < 14; attempt++) {
                BlockPos ground = randomSurfaceNear(level, home, 10, 24, random);
                if (ground == null) {
                    continue;
                }
                BlockPos chestPos = ground.m_7494_();
                if (!level.m_46859_(chestPos) || !level.m_46859_(chestPos.m_7494_())) {
                    continue;
                }
                level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
                if (level.m_7702_(chestPos) instanceof Container chest) {
                    ItemStack item = switch (random.m_188503_(3)) {
                        case 0 -> new ItemStack(Items.f_42398_);
                        case 1 -> new ItemStack(Items.f_42500_);
                        default -> new ItemStack(Items.f_42516_);
                    };
                    item.m_41714_(Component.m_237115_("item.voyager_horror.i_was_here").m_130940_(ChatFormatting.DARK_GRAY));
                    // The item goes in a random slot. Math.max guards against a zero-size
                    // container, where the random bound would be invalid.
                    chest.m_6836_(random.m_188503_(Math.max(1, chest.m_6643_())), item);
                    chest.m_6596_();
                }
                return;
            }
        }

        private static void revealRitual(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // When the ritual is already known, the method only gives a hint. ritualHint sends
            // back here only when the ritual is not known, so the two calls cannot loop.
            if (data.m_128471_("RitualKnown")) {
                ritualHint(player, level, data);
                return;
            }
            data.m_128379_("RitualKnown", true);
            ensureTomb(level);
            placeCrossInChest(player, level);
            placeRitualPaper(player, level);
            // The first hint is held back 3600 ticks after the reveal.
            data.m_128356_("NextRitualHint", level.m_46467_() + 3600L);
            player.m_213846_(Component.m_237113_("666, 666").m_130940_(ChatFormatting.DARK_RED));
        }

        private static void ritualHint(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long now = level.m_46467_();
            if (!data.m_128471_("RitualKnown")) {
                revealRitual(player, level, data);
                return;
            }
            if (now < data.m_128454_("NextRitualHint")) {
                return;
            }
            // Hints are spaced 2400 to 4199 ticks apart.
            data.m_128356_("NextRitualHint", now + 2400L + level.f_46441_.m_188503_(1800));
            if (level.f_46441_.m_188501_() < 0.65F) {
                placeRitualPaper(player, level);
            }
            player.m_213846_(Component.m_237113_("666, 666").m_130940_(ChatFormatting.DARK_RED));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.8F, 0.25F);
        }

        private static void placeRitualPaper(ServerPlayer player, ServerLevel level) {
            Container chest = findHomeContainer(player, level);
            if (chest == null) {
                return;
            }
            // The paper goes in the first empty slot. If the chest is full, nothing is placed.
            for (int i = 0; i < chest.m_6643_(); i++) {
                if (chest.m_8020_(i).m_41619_()) {
                    ItemStack paper = new ItemStack(Items.f_42516_);
                    paper.m_41714_(Component.m_237113_("666, 666").m_130940_(ChatFormatting.DARK_RED));
                    chest.m_6836_(i, paper);
                    chest.m_6596_();
                    return;
                }
            }
        }

        private static void placeCrossInChest(ServerPlayer player, ServerLevel level) {
            Container chest = findHomeContainer(player, level);
            ItemStack cross = new ItemStack(WOODEN_CROSS.get());
            if (chest != null) {
                for (int i = 0; i < chest.m_6643_(); i++) {
                    if (chest.m_8020_(i).m_41619_()) {
                        chest.m_6836_(i, cross);
                        chest.m_6596_();
                        return;
                    }
                }
            }
            // If there is no container or no empty slot, the cross goes to the player instead.
            player.m_36356_(cross);
        }

        private static void nightWithoutSleep(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isNight(level)) {
                return;
            }
            // The day number is derived from the day time, 24000 ticks per day. The check below
            // makes the sound play at most once per night.
            long day = level.m_46468_() / 24000L;
            if (data.m_128454_("SleeplessDay") == day) {
                return;
            }
            data.m_128356_("SleeplessDay", day);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 0.9F, 0.18F);
        }

        private static void completeRitual(ServerPlayer player, ServerLevel level, ItemStack cross, InteractionHand hand, BlockPos clicked) {
            CompoundTag data = horrorData(player);
            data.m_128379_("Freed", true);
            data.m_128405_("Fear", 0);
            // In creative mode the cross is not used up. Otherwise one item is removed and the
            // shrunken stack is set back into the hand.
            if (!player.m_150110_().f_35937_) {
                cross.m_41774_(1);
                player.m_21008_(hand, cross);
            }
            // A click at or below the world's min build height falls back to the surface at
            // 666,666. If that surface is null, the sea level there is used.
            BlockPos base = clicked.m_123342_() > level.m_141937_() ? clicked : surfaceAt(level, new BlockPos(666, 0, 666));
            if (base == null) {
                base = new BlockPos(666, level.m_5736_(), 666);
            }
            placeCross(level, base.m_7494_());
            removeNearbyShadows(player, level, 96.0D);
            removeNearbyFakeAnimals(player, level, 96.0D);
            player.m_213846_(Component.m_237115_("message.voyager_horror.free").m_130940_(ChatFormatting.GRAY));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12556_, SoundSource.HOSTILE, 0.8F, 1.4F);
        }

        private static void updateDontTurn(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("DontTurnUntil");
            // A value of 0 or less, including a missing key, means no watch is active.
            if (until <= 0) {
                return;
            }
            if (level.m_46467_() > until) {
                data.m_128473_("DontTurnUntil");
                return;
            }
            float startYaw = data.m_128457_("DontTurnYaw");
            // The yaw change is wrapped to -180..180, so turning past the ±180 boundary is not
            // counted as a huge change.
            float delta = Math.abs(Mth.m_14177_(player.m_146908_() - startYaw));
            if (delta < 105.0F) {
                return;
            }
            data.m_128473_("DontTurnUntil");
            spawnBehindForDontTurn(player, level, 90L);
        }

        private static void spawnBehindForDontTurn(ServerPlayer player, ServerLevel level, long life) {
            // The spawn point is 4.5 blocks behind the player along the flattened look direction,
            // using the player's feet y.
            Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(4.5));
            BlockPos pos = BlockPos.m_274561_(behind.f_82479_, player.m_20186_(), behind.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                BlockPos ground = surfaceAt(level, pos);
                pos = ground == null ? null : ground.m_7494_();
            }
            if (pos == null) {
                return;
            }
            WitherSkeleton shadow = spawnShadow(level, pos, life, false, randomCrawlingPose(level.f_46441_));
            if (shadow != null) faceEntity(shadow, player.m_20182_());
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 1.0F, 0.18F);
        }

        private static void updateDescendWarning(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("DescendWarningUntil");
            if (until <= 0) {
                return;
            }
            if (level.m_46467_() > until || !isUnderground(player, level)) {
                data.m_128473_("DescendWarningUntil");
                return;
            }
            int warnedY = data.m_128451_("DescendWarningY");
            // After a drop of 8 or more blocks below the warned height, a sound plays once every
            // 80 ticks.
            if (player.m_20183_().m_123342_() <= warnedY - 8 && level.m_46467_() % 80L == 0L) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12442_, SoundSource.HOSTILE, 0.8F, 0.28F);
            }
        }

        private static void updateHomeMemory(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isPlayerAtHome(player, level)) {
                return;
            }
            // Home memory grows by 1 per call during the day and 2 at night, held within 0..100.
            int gain = isNight(level) ? 2 : 1;
            data.m_128405_("HomeMemory", Mth.m_14045_(data.m_128451_("HomeMemory") + gain, 0, 100));
        }

        private static void updateWindowStare(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            if (!isNight(level) || !isPlayerAtHome(player, level)) {
                data.m_128473_("WindowStareTicks");
                return;
            }
            if (windowPlayerIsLookingAt(player, level, 24) == null) {
                data.m_128473_("WindowStareTicks");
                return;
            }
            // Stare time goes up by 20 per call, which assumes the caller runs this once a second.
            // It takes 4 calls to reach 80.
            int stareTicks = data.m_128451_("WindowStareTicks") + 20;
            data.m_128405_("WindowStareTicks", stareTicks);
            // A face appears only after 80 ticks of staring, once the 2400-tick cooldown has
            // passed, and then on a 35% roll.
            if (stareTicks < 80 || level.m_46467_() < data.m_128454_("NextWindowFace") || random.m_188501_() > 0.35F) {
                return;
            }
            data.m_128356_("NextWindowFace", level.m_46467_() + 2400L);
            data.m_128473_("WindowStareTicks");
            windowFace(player, level, random);
        }

        private static void updateSilenceWorld(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("SilenceUntil");
            if (until <= 0) {
                return;
            }
            // While the silence lasts, normal mobs within 80 blocks are cleared on every call.
            // After it ends, a single sound plays 6 blocks behind the player.
            if (level.m_46467_() <= until) {
                clearNormalMobs(player, level, 80.0D);
                return;
            }
            data.m_128473_("SilenceUntil");
            Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(6.0));
            level.m_5594_(null, BlockPos.m_274446_(behind), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.4F, 0.45F);
        }

        private static void somethingChanged(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // There is a 50% chance of the item effect. Otherwise a moved bed needs fear phase 2
            // or higher, and lower phases get floating bedrock.
            if (level.f_46441_.m_188499_()) {
                notYoursItem(player, level, level.f_46441_);
            } else if (phaseFor(data.m_128451_("Fear")) >= 2) {
                movedBed(player, level, level.f_46441_);
            } else {
                floatingBedrock(player, level, level.f_46441_, data);
            }
        }
    }
}
