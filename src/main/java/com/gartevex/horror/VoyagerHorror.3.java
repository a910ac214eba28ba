package com.gartevex.horror;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("voyager_horror")
public class VoyagerHorror {
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND =
        registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND =
        registerSound("ghost");

    public static final class FearEvents {
        private static final List<PendingChestRestore> PENDING_CHEST_RESTORES = new ArrayList<>();
        private static final List<PendingInventoryRestore> PENDING_INVENTORY_RESTORES = new ArrayList<>();

        private record PendingChestRestore(ServerLevel level, BlockPos pos, List<ItemStack> items, long restoreAt) {}
        private record PendingInventoryRestore(UUID playerId, List<ItemStack> items, long restoreAt) {}

        private static void netherMarks(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos center = randomSurfaceNear(level, player.m_20183_(), 24, 48, random);
            if (center == null) return;

            for (int i = 0; i < 16; i++) {
                BlockPos pos = center.m_7918_(random.m_188503_(7) - 3, 0, random.m_188503_(7) - 3);
                BlockPos ground = surfaceAt(level, pos);
                if (ground != null && canReplaceGround(level.m_8055_(ground)) && level.m_46859_(ground.m_7494_())) {
                    level.m_7731_(ground, Blocks.f_50134_.m_49966_(), 3);
                }
            }

            level.m_5594_(null, center, SoundEvents.f_12203_, SoundSource.HOSTILE, 0.5F, 0.5F);
        }

        private static void torchTrail(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos start = player.m_20183_();
            int dx = random.m_188499_() ? (random.m_188499_() ? 1 : -1) : 0;
            int dz = dx == 0 ? (random.m_188499_() ? 1 : -1) : 0;
            int length = 22 + random.m_188503_(14);

            for (int i = 12; i < length; i++) {
                BlockPos rough = start.m_7918_(dx * i, 0, dz * i);
                BlockPos ground = surfaceAt(level, rough);
                if (ground == null || !level.m_46859_(ground.m_7494_()) || random.m_188503_(3) == 0) {
                    continue;
                }
                level.m_7731_(ground.m_7494_(), Blocks.f_50081_.m_49966_(), 3);
            }

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12627_, SoundSource.HOSTILE, 0.45F, 0.6F);
        }

        private static void shuffleNearbyChest(ServerPlayer player, ServerLevel level, RandomSource random) {
            Container chest = findHomeContainer(player, level);
            if (chest == null) return;

            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack stack = chest.m_8020_(i);
                if (!stack.m_41619_()) {
                    stacks.add(stack.m_41777_());
                    chest.m_6836_(i, ItemStack.f_41583_);
                }
            }

            // Chests holding fewer than two stacks are not shuffled; the zero or one stack is
            // written back into the lowest slot, so a lone item in slot 5 ends up in slot 0.
            if (stacks.size() < 2) {
                for (int i = 0; i < stacks.size(); i++) {
                    chest.m_6836_(i, stacks.get(i));
                }
                chest.m_6596_();
                return;
            }

            // Both the stacks and the full slot list are shuffled, and the first stacks.size()
            // shuffled slots receive the stacks, so items can land in any slot, including ones
            // that were empty before. Every slot was cleared above, so none of the old contents
            // survive except through this list.
            shuffle(stacks, random);
            List<Integer> slots = new ArrayList<>();
            for (int i = 0; i < chest.m_6643_(); i++) {
                slots.add(i);
            }

            shuffle(slots, random);
            for (int i = 0; i < stacks.size(); i++) {
                chest.m_6836_(slots.get(i), stacks.get(i));
            }

            chest.m_6596_();
        }

        private static void shufflePlayerInventory(ServerPlayer player, ServerLevel level, RandomSource random) {
            List<Integer> slots = new ArrayList<>();
            // Only indices 0 to 35 are considered, so armor and offhand slots are never part of
            // the swap.
            for (int i = 0; i < 36; i++) {
                if (!player.m_150109_().m_8020_(i).m_41619_()) {
                    slots.add(i);
                }
            }

            if (slots.size() < 2) return;

            shuffle(slots, random);
            // Each swap uses two distinct slots, so the count is capped at half the occupied
            // slots. With 5 occupied slots and a roll of 2, swaps = min(2, 3) = 2, touching 4
            // slots and leaving one untouched.
            int swaps = Math.min(slots.size() / 2, 1 + random.m_188503_(3));
            for (int i = 0; i < swaps; i++) {
                int first = slots.get(i * 2);
                int second = slots.get(i * 2 + 1);
                // Both stacks are copied before either slot is written, because the second read
                // would otherwise return the stack already placed by the first write.
                ItemStack a = player.m_150109_().m_8020_(first).m_41777_();
                ItemStack b = player.m_150109_().m_8020_(second).m_41777_();
                player.m_150109_().m_6836_(first, b);
                player.m_150109_().m_6836_(second, a);
            }

            player.m_150109_().m_6596_();
        }

        /**
         * The original contents are snapshotted and the chest is filled with decoy items.
         * updateFalseChests writes the snapshot back once the game time reaches restoreAt, 30
         * ticks later. When force is false, the decoy only appears on a roll of 12% at phase 3 or
         * above, and 6% otherwise.
         */
        private static boolean maybeFalseChestInventory(ServerPlayer player, ServerLevel level, BlockPos pos, boolean force) {
            if (pos == null) return false;
            if (!(level.m_7702_(pos) instanceof Container chest)) return false;

            if (!force) {
                int fear = horrorData(player).m_128451_("Fear");
                float chance = phaseFor(fear) >= 3 ? 0.12F : 0.06F;
                if (level.f_46441_.m_188501_() > chance) return false;
            }

            // Only one pending restore is allowed per chest. A second snapshot taken while decoys
            // are inside would capture the decoys and later restore them over the real items.
            for (PendingChestRestore pending : PENDING_CHEST_RESTORES) {
                if (pending.level == level && pending.pos.equals(pos)) return false;
            }

            List<ItemStack> snapshot = new ArrayList<>();
            for (int i = 0; i < chest.m_6643_(); i++) {
                snapshot.add(chest.m_8020_(i).m_41777_());
                chest.m_6836_(i, ItemStack.f_41583_);
            }

            ItemStack paper = new ItemStack(Items.f_42516_);
            paper.m_41714_(Component.m_237115_("item.voyager_horror.i_was_here").m_130940_(ChatFormatting.DARK_GRAY));
            ItemStack bone = new ItemStack(Items.f_42500_);
            bone.m_41714_(Component.m_237115_("item.voyager_horror.return").m_130940_(ChatFormatting.DARK_RED));
            ItemStack dirt = new ItemStack(Items.f_42329_);
            dirt.m_41714_(Component.m_237115_("message.voyager_horror.too_quiet").m_130940_(ChatFormatting.DARK_GRAY));
            List<ItemStack> falseItems = new ArrayList<>(List.of(
                paper,
                bone,
                dirt,
                new ItemStack(Items.f_42583_),
                new ItemStack(Items.f_42398_)
            ));
            shuffle(falseItems, level.f_46441_);

            // Each decoy goes into a randomly drawn slot, so two decoys can land on the same slot
            // and overwrite each other. The i < size guard stops a chest smaller than five slots
            // from receiving more decoys than it has slots.
            for (int i = 0; i < falseItems.size() && i < chest.m_6643_(); i++) {
                chest.m_6836_(level.f_46441_.m_188503_(chest.m_6643_()), falseItems.get(i));
            }
            chest.m_6596_();
            // The position is stored with m_7949_() rather than the caller's reference, because
            // the BlockPos passed in may be a mutable instance that the caller goes on changing.
            PENDING_CHEST_RESTORES.add(new PendingChestRestore(level, pos.m_7949_(), snapshot, level.m_46467_() + 30L));
            return true;
        }

        private static void falseEmptyInventory(ServerPlayer player, ServerLevel level) {
            // Only one pending inventory snapshot is kept per player, for the same reason as the
            // chest check: a second call would snapshot an already emptied inventory.
            for (PendingInventoryRestore pending : PENDING_INVENTORY_RESTORES) {
                if (pending.playerId.equals(player.m_20148_())) return;
            }
            List<ItemStack> snapshot = new ArrayList<>();
            for (int i = 0; i < 36; i++) {
                snapshot.add(player.m_150109_().m_8020_(i).m_41777_());
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
            player.m_150109_().m_6596_();
            PENDING_INVENTORY_RESTORES.add(new PendingInventoryRestore(player.m_20148_(), snapshot, level.m_46467_() + 30L));
        }

        /**
         * Restores only for this player, and only once the game time of this level has reached
         * restoreAt. Entries for other players stay in the list until their own update runs.
         */
        private static void updateInventoryRestores(ServerPlayer player, ServerLevel level) {
            Iterator<PendingInventoryRestore> iterator = PENDING_INVENTORY_RESTORES.iterator();
            while (iterator.hasNext()) {
                PendingInventoryRestore pending = iterator.next();
                // The restore writes the snapshot straight over slots 0 to 35, so anything the
                // player picked up during the empty window is overwritten and lost.
                if (!pending.playerId.equals(player.m_20148_()) || level.m_46467_() < pending.restoreAt) continue;
                for (int i = 0; i < 36 && i < pending.items.size(); i++) {
                    player.m_150109_().m_6836_(i, pending.items.get(i).m_41777_());
                }
                player.m_150109_().m_6596_();
                iterator.remove();
            }
        }

        /**
         * An entry is removed once its time is due, even if the block entity is no longer a
         * Container. A broken or replaced chest therefore drops its pending restore rather than
         * retrying it.
         */
        private static void updateFalseChests(ServerLevel level) {
            Iterator<PendingChestRestore> iterator = PENDING_CHEST_RESTORES.iterator();
            while (iterator.hasNext()) {
                PendingChestRestore pending = iterator.next();
                // Entries are compared by level identity, so each dimension's tick only restores
                // its own chests.
                if (pending.level != level || level.m_46467_() < pending.restoreAt) continue;
                if (level.m_7702_(pending.pos) instanceof Container chest) {
                    for (int i = 0; i < chest.m_6643_() && i < pending.items.size(); i++) {
                        chest.m_6836_(i, pending.items.get(i).m_41777_());
                    }
                    chest.m_6596_();
                }
                iterator.remove();
            }
        }

        private static void dirtPillar(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos base = randomSurfaceNear(level, player.m_20183_(), 24, 54, random);
            if (base == null) return;

            int height = 3 + random.m_188503_(4);
            for (int y = 1; y <= height; y++) {
                BlockPos pos = base.m_6630_(y);
                // Only air or blocks in the checked tag are replaced, so the pillar never
                // overwrites solid terrain; gaps can appear where a solid block sits in the way.
                if (level.m_46859_(pos) || level.m_8055_(pos).m_204336_(BlockTags.f_278411_)) {
                    level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
                }
            }

            BlockPos top = base.m_6630_(height + 1);
            if (level.m_46859_(top)) {
                level.m_7731_(top, Blocks.f_50081_.m_49966_(), 3);
            }
        }

        private static void floatingBedrock(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // This runs only about 55% of the time. Any earlier bedrock is cleaned up first,
            // because the stored coordinates are reused from index 0 and would otherwise lose
            // track of the old blocks.
            if (random.m_188501_() > 0.45F) return;
            cleanupFloatingBedrockNow(level, data);

            int count = 0;
            int target = 2 + random.m_188503_(4);
            // At most 18 placement attempts are made for a target of 2 to 5 blocks, so fewer can
            // be placed when the surroundings are unloaded or occupied.
            for (int attempt = 0; attempt < 18 && count < target; attempt++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 14, 32, random);
                if (ground == null) continue;

                BlockPos pos = ground.m_6630_(4 + random.m_188503_(5))
                    .m_7918_(random.m_188503_(5) - 2, 0, random.m_188503_(5) - 2);
                // The chunk is checked as loaded before any block is read, so no chunk is loaded
                // or generated just to place bedrock.
                if (!level.m_46805_(pos) || !level.m_46859_(pos)) continue;

                level.m_7731_(pos, Blocks.f_50752_.m_49966_(), 3);
                // Coordinates are stored under indexed keys in the order placed.
                // FloatingBedrockCount is written only when at least one block was placed, and it
                // bounds which of those keys are valid.
                data.m_128405_("FloatingBedrockX" + count, pos.m_123341_());
                data.m_128405_("FloatingBedrockY" + count, pos.m_123342_());
                data.m_128405_("FloatingBedrockZ" + count, pos.m_123343_());
                count++;
            }

            if (count > 0) {
                data.m_128405_("FloatingBedrockCount", count);
                // The bedrock is kept for 1200 ticks, which is one minute at 20 ticks per second.
                data.m_128356_("FloatingBedrockUntil", level.m_46467_() + 1200L);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12200_, SoundSource.HOSTILE, 0.9F, 0.35F);
            }
        }

        private static void openNearbyDoors(ServerPlayer player, ServerLevel level) {
            BlockPos center = homeCenter(player, level);
            // The scanned box spans 37 by 15 by 37 blocks around the home center, and unloaded
            // positions are skipped. Only doors that are currently closed are opened.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-18, -6, -18), center.m_7918_(18, 8, 18))) {
                if (!level.m_46805_(pos)) continue;
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(DoorBlock.f_52727_)) continue;
                if (state.m_61143_(DoorBlock.f_52727_)) continue;
                level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.75F, 0.5F);
            }
        }

        private static void spawnDistantShadow(ServerPlayer player, ServerLevel level, RandomSource random) {
            for (int attempt = 0; attempt < 12; attempt++) {
                BlockPos pos = randomSurfaceNear(level, player.m_20183_(), 26, 58, random);
                // A sky-visible spot is required, so the shadow stands in the open rather than
                // inside a cave or a house.
                if (pos == null || !level.m_45527_(pos.m_7494_())) continue;
                if (level.m_46859_(pos.m_7494_()) && level.m_46859_(pos.m_6630_(2))) {
                    WitherSkeleton shadow = spawnShadow(level, pos.m_7494_(), 1600L, false, randomCrawlingPose(random));
                    if (shadow != null) faceEntity(shadow, player.m_20182_());
                    // The sound plays only when a spot was found, and it is placed at the player
                    // so it is audible regardless of the spawn distance.
                    level.m_5594_(null, player.m_20183_(), GHOST_SOUND.get(), SoundSource.HOSTILE, 0.7F, 0.85F);
                    return;
                }
            }
        }

        private static void knockOnDoor(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isPlayerAtHome(player, level)) return;

            BlockPos door = findBlock(level, homeCenter(player, level), 22, state -> state.m_60734_() instanceof DoorBlock);
            if (door == null) return;
            // At night there are 3 to 5 louder knocks, and during the day 1 or 2. All of them are
            // issued in the same tick.
            int knocks = isNight(level) ? 3 + random.m_188503_(3) : 1 + random.m_188503_(2);
            for (int i = 0; i < knocks; i++) {
                level.m_5594_(null, door, SoundEvents.f_12599_, SoundSource.HOSTILE, isNight(level) ? 0.65F : 0.45F, 0.42F + random.m_188501_() * 0.12F);
            }
        }

        private static void removeLight(ServerPlayer player, ServerLevel level, RandomSource random) {
            // After recent mining or while underground, the search centers on the player;
            // otherwise it centers on the home.
            BlockPos center = recentlyMined(player, level) || isUnderground(player, level)
                ? player.m_20183_()
                : homeCenter(player, level);
            int removed = 0;
            int max = 1 + random.m_188503_(3);

            // The positions are shuffled, so the 1 to 3 torches removed are scattered rather than
            // the first ones in scan order.
            for (BlockPos pos : shuffledNearbyPositions(center, 20, 7, random)) {
                if (!level.m_46805_(pos) || !isTorch(level.m_8055_(pos))) continue;
                level.m_46961_(pos, false);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.6F, 0.45F);
                removed++;
                if (removed >= max) break;
            }
        }

        private static void extinguishTorchLineTowardPlayer(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isUnderground(player, level) && !recentlyMined(player, level)) return;

            List<BlockPos> torches = new ArrayList<>();
            for (BlockPos pos : shuffledNearbyPositions(player.m_20183_(), 26, 8, random)) {
                if (!level.m_46805_(pos) || !isTorch(level.m_8055_(pos))) continue;
                torches.add(pos.m_7949_());
                // Collection stops at 12 torches, and fewer than 2 cancels the event entirely.
                if (torches.size() >= 12) break;
            }

            if (torches.size() < 2) return;
            // Farthest torches go out first, so the darkness closes in on the player
            torches.sort(Comparator.comparingDouble(pos -> -pos.m_123331_(player.m_20183_())));

            int removed = 0;
            for (BlockPos torch : torches) {
                if (removed >= 5) break;
                level.m_46961_(torch, false);
                // The pitch rises by 0.08 for each torch removed, from 0.45 up to 0.77 on the
                // fifth.
                level.m_5594_(null, torch, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.65F, 0.45F + removed * 0.08F);
                removed++;
            }
        }

        private static void spawnPlayerMannequin(ServerPlayer player, ServerLevel level, RandomSource random) {
            for (int attempt = 0; attempt < 10; attempt++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 18, 36, random);
                if (ground == null || !level.m_46859_(ground.m_7494_()) || !level.m_46859_(ground.m_6630_(2))) {
                    continue;
                }

                WitherSkeleton shadow = spawnShadow(level, ground.m_7494_(), 800L);
                if (shadow != null) {
                    mimicPlayer(player, shadow);
                    faceEntity(shadow, player.m_20182_());
                    level.m_5594_(null, player.m_20183_(), GHOST_SOUND.get(), SoundSource.HOSTILE, 0.65F, 0.75F);
                }
                // This returns after the first suitable spot even if the spawn failed, so a failed
                // spawn is never retried.
                return;
            }
        }

        private static void jumpscare(ServerPlayer player, ServerLevel level, RandomSource random) {
            // The target is 2.6 blocks ahead along the look vector, kept at the player's feet
            // height. If that spot is blocked, the fallback is 2 blocks ahead in the horizontal
            // facing direction, and if both are blocked nothing spawns.
            Vec3 target = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(2.6D));
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                pos = player.m_20183_().m_5484_(player.m_6350_(), 2);
            }
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                return;
            }

            WitherSkeleton shadow = spawnShadow(level, pos, 55L, true, randomCrawlingPose(random));
            if (shadow != null) {
                markDeadlyIf(player, shadow, random);
                faceEntity(shadow, player.m_20182_());
                showJumpscareImage(player, random.m_188503_(3), 66 + random.m_188503_(32));
                level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.5F, 1.0F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.2F, 1.4F);
            }
        }

        private static void dontTurnAround(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // The player is watched for 160 ticks against the yaw recorded here, while the figure
            // behind them lasts 180 ticks.
            data.m_128356_("DontTurnUntil", level.m_46467_() + 160L);
            data.m_128350_("DontTurnYaw", player.m_146908_());
            player.m_213846_(Component.m_237115_("message.voyager_horror.dont_turn").m_130940_(ChatFormatting.DARK_RED));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.7F, 0.5F);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.2F, 0.85F);
            spawnBehindForDontTurn(player, level, 180L);
        }

        private static void shiftedHomeGlimpse(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            BlockPos home = homeCenter(player, level);
            // This only happens when the player is at least 16 blocks from home, since 256 is the
            // squared distance.
            if (player.m_20183_().m_123331_(home) < 256.0D) return;

            // Any previous fake home is removed first, because placeFakeBlock restarts its index
            // at 0.
            removeFakeHome(level, data);
            BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 18, 34, random);
            if (ground == null) return;

            int count = 0;
            BlockPos base = ground.m_7494_();
            count = placeFakeBlock(level, data, count, base, Blocks.f_50745_.m_49966_());
            count = placeFakeBlock(level, data, count, base.m_7494_(), Blocks.f_50185_.m_49966_());
            count = placeFakeBlock(level, data, count, base.m_122029_(), Blocks.f_50745_.m_49966_());
            count = placeFakeBlock(level, data, count, base.m_122029_().m_7494_(), Blocks.f_50081_.m_49966_());
            count = placeFakeBlock(level, data, count, base.m_122024_(), Blocks.f_50745_.m_49966_());

            if (count > 0) {
                data.m_128405_("FakeHomeCount", count);
                data.m_128356_("FakeHomeUntil", level.m_46467_() + 180L);
                level.m_5594_(null, base, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.6F, 0.4F);
            }
        }

    }
}
