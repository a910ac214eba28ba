/*
 * Runs a horror mod entirely from server-side events. It registers an item, five sounds, two
 * entity types and a two-message network channel. FearEvents then raises a per-player fear value
 * once per in-game day and maps it to a phase from 0 to 4. At randomized intervals it runs one
 * scare from a weighted pool that grows with the phase. Each player keeps a persistent compound,
 * reached through horrorData, that holds fear, sanity, schedules and the coordinates of every
 * temporary structure, so later ticks can undo timed effects. Using the wooden cross near 666, 666
 * sets the Freed flag, which stops fear gain and skips most of the tick logic.
 */
package com.gartevex.horror;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.gartevex.horror.client.VoyagerClientEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod entry point. The loader builds one instance, and its constructor wires the deferred
 * registers, the attribute listener, the packet registrations and the game-event handler, in that
 * order.
 */
@Mod(VoyagerHorror.MODID)
public class VoyagerHorror {
    /**
     * Namespace for every registry name, resource location, translation-free id and the channel
     * name "voyager_horror:main"; changing it changes all saved ids.
     */
    public static final String MODID = "voyager_horror";

    /**
     * Version string offered by both sides. The channel's two predicates accept a peer only when
     * its string equals this exactly, so a client and server built with different values refuse
     * each other.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Deferred registers hold suppliers until the mod bus fires registry events. Their
     * RegistryObjects must not be read with get() before that point, which is why entity
     * attributes and spawns read them only inside events.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    /**
     * One channel carries both messages. The supplier is the version this side advertises; the
     * first predicate judges the version seen by the client, the second the version seen by the
     * server, and both compare against PROTOCOL_VERSION.
     */
    private static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * The cross item. onRightClickBlock compares the held stack against it, completeRitual shrinks
     * it, and placeCrossInChest creates new copies of it.
     */
    public static final RegistryObject<Item> WOODEN_CROSS = ITEMS.register("wooden_cross",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Each sound id equals its name under MODID because registerSound builds the ResourceLocation
     * from the same string.
     */
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND = registerSound("ghost");
    public static final RegistryObject<SoundEvent> STONE_BREAKING_SOUND = registerSound("stone_breaking");
    public static final RegistryObject<SoundEvent> AMBIENT_SOUND = registerSound("ambient");
    public static final RegistryObject<SoundEvent> ANXIETY_SOUND = registerSound("anxiety");

    /**
     * Shadow entity type. spawnShadow stores its instances in WitherSkeleton variables, so
     * ShadowEntity is a WitherSkeleton subtype, and the shadow queries by WitherSkeleton class
     * find it.
     */
    public static final RegistryObject<EntityType<ShadowEntity>> SHADOW_ENTITY = ENTITY_TYPES.register(
            "shadow",
            () -> EntityType.Builder.m_20704_(ShadowEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(96)
                    .m_20717_(2)
                    .m_20712_(new ResourceLocation(MODID, "shadow").toString())
    );

    /**
     * Aster entity type. spawnAsterEntity returns an AsterEntity as a ShadowEntity, so AsterEntity
     * extends ShadowEntity, and findAster's ShadowEntity query can match it.
     */
    public static final RegistryObject<EntityType<AsterEntity>> ASTER_ENTITY = ENTITY_TYPES.register(
            "aster",
            () -> EntityType.Builder.m_20704_(AsterEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.8F)
                    .m_20702_(192)
                    .m_20717_(1)
                    .m_20712_(new ResourceLocation(MODID, "aster").toString())
    );

    public VoyagerHorror() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ITEMS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);

        // EntityAttributeCreationEvent fires on the mod bus, not the game bus. Each custom living
        // entity type needs an attribute set supplied through it before any instance can exist.
        modEventBus.addListener(VoyagerHorror::registerEntityAttributes);
        registerNetworkPackets();
        MinecraftForge.EVENT_BUS.register(new FearEvents());
    }

    /**
     * Registers a sound under MODID with the same path as its registry name, so the registry id
     * and the sound's own location match.
     */
    private static RegistryObject<SoundEvent> registerSound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(MODID, name)));
    }

    /**
     * Both custom types reuse the attribute set built from the WitherSkeleton builder. Removing
     * either entry leaves that type without attributes.
     */
    private static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(SHADOW_ENTITY.get(), WitherSkeleton.m_32166_().m_22265_());
        event.put(ASTER_ENTITY.get(), WitherSkeleton.m_32166_().m_22265_());
    }

    /**
     * Discriminators 0 and 1 identify each message on the wire. They must stay stable and
     * identical on client and server, and each class needs its own id.
     */
    private static void registerNetworkPackets() {
        NETWORK.registerMessage(0, JumpscarePacket.class, JumpscarePacket::encode, JumpscarePacket::decode, JumpscarePacket::handle);
        NETWORK.registerMessage(1, SanityPacket.class, SanityPacket::encode, SanityPacket::decode, SanityPacket::handle);
    }

    /**
     * Sends the jumpscare message only to the given player. Callers use variant ranges 0 to 2 or 0
     * to 8 and durations between 66 and 145 ticks; the client side decides what a variant shows.
     */
    private static void showJumpscareImage(ServerPlayer player, int variant, int ticks) {
        NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new JumpscarePacket(variant, ticks));
    }

    /**
     * Sends the current sanity value to one player. onPlayerTick calls it every 20 ticks, or every
     * tick once the player is freed.
     */
    private static void sendSanityOverlay(ServerPlayer player, int sanity) {
        NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new SanityPacket(sanity));
    }

    /**
     * Jumpscare message with two ints. encode writes variant then ticks, and decode reads them
     * back in that same order; swapping either order swaps the values on the client.
     */
    private record JumpscarePacket(int variant, int ticks) {
        private static void encode(JumpscarePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.variant);
            buffer.m_130130_(packet.ticks);
        }

        private static JumpscarePacket decode(FriendlyByteBuf buffer) {
            return new JumpscarePacket(buffer.m_130242_(), buffer.m_130242_());
        }

        /**
         * Network handlers run off the main thread, so the work is queued onto it. DistExecutor
         * runs the VoyagerClientEvents call only on a client, which keeps a dedicated server from
         * loading that client class. Marking the packet handled stops it being reported as
         * unhandled.
         */
        private static void handle(JumpscarePacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> VoyagerClientEvents.showJumpscare(packet.variant, packet.ticks)));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Sanity message with one int, encoded and decoded in the same single-field order as the
     * jumpscare message.
     */
    private record SanityPacket(int sanity) {
        private static void encode(SanityPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.sanity);
        }

        private static SanityPacket decode(FriendlyByteBuf buffer) {
            return new SanityPacket(buffer.m_130242_());
        }

        /**
         * Same threading and dist handling as the jumpscare handler, forwarding the sanity value
         * to the client overlay state.
         */
        private static void handle(SanityPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> VoyagerClientEvents.setSanity(packet.sanity)));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Game-event handler holding all fear logic. Its only mutable state outside player data is the
     * two static restore lists, which are shared by every player and level on the server.
     */
    public static final class FearEvents {
        /**
         * Key names for the per-player compound. Many methods write the same keys as string
         * literals instead of these constants, so renaming a key means changing both the constant
         * and each literal.
         */
        private static final String TAG_ROOT = "voyager_horror";
        private static final String TAG_START_DAY = "StartDay";
        private static final String TAG_LAST_DAY = "LastDay";
        private static final String TAG_FEAR = "Fear";
        private static final String TAG_NEXT_EVENT = "NextEvent";
        private static final String TAG_FREED = "Freed";
        private static final String TAG_RITUAL_KNOWN = "RitualKnown";
        private static final String TAG_NEXT_RITUAL_HINT = "NextRitualHint";
        private static final String TAG_COPY_DONE = "CopyDone";
        private static final String TAG_LAST_MINED = "LastMined";
        private static final String TAG_DONT_TURN_UNTIL = "DontTurnUntil";
        private static final String TAG_DONT_TURN_YAW = "DontTurnYaw";
        private static final String TAG_LAST_SLEEP_BREAK = "LastSleepBreak";
        private static final String TAG_NO_MOBS_UNTIL = "NoMobsUntil";
        private static final String TAG_SLEEPLESS_DAY = "SleeplessDay";
        private static final String TAG_DESCEND_WARNING_UNTIL = "DescendWarningUntil";
        private static final String TAG_DESCEND_WARNING_Y = "DescendWarningY";
        private static final String TAG_FAKE_HOME_UNTIL = "FakeHomeUntil";
        private static final String TAG_FAKE_HOME_COUNT = "FakeHomeCount";
        private static final String TAG_FAKE_VILLAGE_UNTIL = "FakeVillageUntil";
        private static final String TAG_FAKE_VILLAGE_COUNT = "FakeVillageCount";
        private static final String TAG_FLOATING_BEDROCK_UNTIL = "FloatingBedrockUntil";
        private static final String TAG_FLOATING_BEDROCK_COUNT = "FloatingBedrockCount";
        private static final String TAG_UNDER_HOUSE_DONE = "UnderHouseDone";
        private static final String TAG_UNDER_HOUSE_CHEST_X = "UnderHouseChestX";
        private static final String TAG_UNDER_HOUSE_CHEST_Y = "UnderHouseChestY";
        private static final String TAG_UNDER_HOUSE_CHEST_Z = "UnderHouseChestZ";
        private static final String TAG_UNDER_HOUSE_TORCH_X = "UnderHouseTorchX";
        private static final String TAG_UNDER_HOUSE_TORCH_Y = "UnderHouseTorchY";
        private static final String TAG_UNDER_HOUSE_TORCH_Z = "UnderHouseTorchZ";
        private static final String TAG_HOME_MEMORY = "HomeMemory";
        private static final String TAG_MINING_MEMORY = "MiningMemory";
        private static final String TAG_ANIMAL_MEMORY = "AnimalMemory";
        private static final String TAG_IMPOSSIBLE_ROOM_UNTIL = "ImpossibleRoomUntil";
        private static final String TAG_IMPOSSIBLE_ROOM_COUNT = "ImpossibleRoomCount";
        private static final String TAG_SILENCE_UNTIL = "SilenceUntil";
        private static final String TAG_FALSE_DAY_UNTIL = "FalseDayUntil";
        private static final String TAG_FALSE_DAY_START = "FalseDayStart";
        private static final String TAG_FALSE_DAY_RESTORE_TIME = "FalseDayRestoreTime";
        private static final String TAG_TIME_ANOMALY_UNTIL = "TimeAnomalyUntil";
        private static final String TAG_EMPTY_WORLD_SCREAM_AT = "EmptyWorldScreamAt";
        private static final String TAG_NEXT_RANDOM_SCREAM = "NextRandomScream";
        private static final String TAG_SANITY = "Sanity";
        private static final String TAG_NEXT_ASTER = "NextAster";
        private static final String TAG_ASTER_DRAIN_TICKS = "AsterDrainTicks";
        private static final String TAG_NEXT_PSI_EVENT = "NextPsiEvent";
        private static final String TAG_PSI_TIME_FLICKER_UNTIL = "PsiTimeFlickerUntil";
        private static final String TAG_PSI_TIME_FLICKER_BASE = "PsiTimeFlickerBase";
        private static final String TAG_FORBIDDEN_DOOR_X = "ForbiddenDoorX";
        private static final String TAG_FORBIDDEN_DOOR_Y = "ForbiddenDoorY";
        private static final String TAG_FORBIDDEN_DOOR_Z = "ForbiddenDoorZ";
        private static final String TAG_FORBIDDEN_DOOR_OPENED = "ForbiddenDoorOpened";
        private static final String TAG_CURSED_ENDING = "CursedEnding";
        private static final String TAG_STORY_BOOK_INDEX = "StoryBookIndex";
        private static final String TAG_LAST_CLIFF_PUSH = "LastCliffPush";
        private static final String TAG_WINDOW_STARE_TICKS = "WindowStareTicks";
        private static final String TAG_NEXT_WINDOW_FACE = "NextWindowFace";
        /**
         * From here the keys belong to spawned mobs, as entity tags or mob persistent data, rather
         * than to the player compound.
         */
        private static final String TAG_SHADOW = "voyager_shadow";
        private static final String TAG_SHADOW_DEADLY = "DeadlyWhenSeen";
        private static final String TAG_TREE_SHADOW = "voyager_tree_shadow";
        private static final String TAG_FAKE_ANIMAL = "voyager_fake_animal";
        private static final String TAG_FAKE_ATTACK = "LastFakeAttack";
        private static final String TAG_SHADOW_SPAWN = "VoyagerShadowSpawn";
        private static final String TAG_SHADOW_CLOSE = "DisappearWhenClose";
        private static final String TAG_SHADOW_FLASH_UNTIL = "ShadowFlashUntil";
        private static final String TAG_BREACH_CHASER = "BreachChaser";
        private static final String TAG_ASTER = "voyager_aster";
        private static final String TAG_ASTER_GRACE_UNTIL = "AsterGraceUntil";
        private static final String TAG_ASTER_LOOK_TICKS = "AsterLookTicks";
        private static final String TAG_ASTER_FORCED_UNTIL = "AsterForcedUntil";
        /**
         * Keys written on frozen entities. The frozen key holds the end tick, and the other key
         * holds whether the mob had its AI flag set before freezing.
         */
        private static final String TAG_TEMPORAL_FROZEN = "VoyagerTemporalFrozen";
        private static final String TAG_TEMPORAL_WAS_NO_AI = "VoyagerTemporalWasNoAi";
        private static final String TAG_NEXT_AMBIENT = "NextAmbient";
        private static final String TAG_NEXT_ANXIETY = "NextAnxiety";
        private static final String TAG_LAST_EVENT = "LastEvent";
        /**
         * Tomb coordinates. The ritual click check and isNearTomb both accept any position within
         * 8 blocks of these on x and z, ignoring height.
         */
        private static final int TOMB_X = 666;
        private static final int TOMB_Z = 666;
        /**
         * Chest snapshots waiting to be written back. The list lives only in memory and holds a
         * level reference; updateFalseChests drains due entries for its own level.
         */
        private static final List<PendingChestRestore> PENDING_CHEST_RESTORES = new ArrayList<>();
        /**
         * Inventory snapshots waiting to be written back, keyed by player UUID. Only that player's
         * own tick restores an entry.
         */
        private static final List<PendingInventoryRestore> PENDING_INVENTORY_RESTORES = new ArrayList<>();

        /**
         * Snapshot of every slot in slot order, with the game tick at or after which it may be
         * restored.
         */
        private record PendingChestRestore(ServerLevel level, BlockPos pos, List<ItemStack> items, long restoreAt) {
        }

        /**
         * Snapshot of the 36 main inventory slots, plus its restore tick.
         */
        private record PendingInventoryRestore(UUID playerId, List<ItemStack> items, long restoreAt) {
        }

        /**
         * Server-side only. It records the tick of the break for recentlyMined, which uses a
         * 2400-tick window, and raises the mining memory. Near the tomb it can also flip a freed
         * player to the cursed ending.
         */
        @SubscribeEvent
        public void onBlockBreak(BlockEvent.BreakEvent event) {
            Player playerEntity = event.getPlayer();
            if (playerEntity.m_9236_().f_46443_ || !(playerEntity instanceof ServerPlayer player)) return;

            CompoundTag data = horrorData(player);
            data.m_128356_(TAG_LAST_MINED, player.m_284548_().m_46467_());
            // MiningMemory rises by one per break and stops at 80. runRandomEvent adds extra
            // mining events once it exceeds 25, so the 26th counted break unlocks them.
            data.m_128405_(TAG_MINING_MEMORY, Mth.m_14045_(data.m_128451_(TAG_MINING_MEMORY) + 1, 0, 80));
            // Breaking blocks at the tomb after freeing it turns the ending into the cursed one
            if (data.m_128471_(TAG_FREED) && isNearTomb(event.getPos())) {
                data.m_128379_(TAG_FREED, false);
                data.m_128379_(TAG_CURSED_ENDING, true);
                // A fear of 95 puts the player in phase 4 immediately, and the next random event
                // becomes due 200 ticks later instead of waiting out the normal delay.
                data.m_128405_(TAG_FEAR, 95);
                data.m_128356_(TAG_NEXT_EVENT, player.m_284548_().m_46467_() + 200L);
                player.m_213846_(Component.m_237115_("message.voyager_horror.chosen").m_130940_(ChatFormatting.DARK_RED));
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.5F, 0.55F);
            }
        }

        /**
         * Counts attacks on animal-like targets and, rarely, turns the target toward the attacker.
         * Players, asters and every mob the mod spawned are excluded, so the mod's own entities
         * never feed these counters.
         */
        @SubscribeEvent
        public void onAttackEntity(AttackEntityEvent event) {
            if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player || target instanceof AsterEntity) return;
            if (target.m_19880_().contains(TAG_SHADOW) || target.m_19880_().contains(TAG_ASTER) || target.m_19880_().contains(TAG_FAKE_ANIMAL)) return;

            int phase = phaseFor(horrorData(player).m_128451_(TAG_FEAR));
            // AnimalMemory rises by one per qualifying hit from phase 2 on and stops at 60. Above
            // 12, runRandomEvent adds two extra watcher-animal entries.
            if (phase >= 2 && isAnimalLike(target)) {
                CompoundTag data = horrorData(player);
                data.m_128405_(TAG_ANIMAL_MEMORY, Mth.m_14045_(data.m_128451_(TAG_ANIMAL_MEMORY) + 1, 0, 60));
            }
            // Roughly an 8 percent roll per hit at phase 2 or higher: the target is turned to face
            // the player and a low-pitched sound plays at the target.
            if (phase >= 2 && player.m_284548_().f_46441_.m_188501_() < 0.08F) {
                faceLivingEntity(target, player.m_20182_());
                player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 0.7F, 0.22F);
            }
        }

        /**
         * Cancels ordinary mobs joining the level while any nearby player has an active no-mobs
         * window. The mod's own shadows, asters and fake animals are exempt, so scares can still
         * spawn during that window.
         */
        @SubscribeEvent
        public void onEntityJoinLevel(EntityJoinLevelEvent event) {
            if (event.getLevel().f_46443_ || !(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) return;
            if (mob instanceof AsterEntity || mob.m_19880_().contains(TAG_SHADOW) || mob.m_19880_().contains(TAG_ASTER) || mob.m_19880_().contains(TAG_FAKE_ANIMAL)) return;
            for (ServerPlayer player : level.m_6907_()) {
                CompoundTag data = horrorData(player);
                // Distance is compared squared, so 72 * 72 means within 72 blocks. The first
                // matching player cancels the join and stops the loop.
                if (data.m_128454_(TAG_NO_MOBS_UNTIL) > level.m_46467_() && mob.m_20280_(player) <= 72.0D * 72.0D) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        /**
         * Two operator commands for testing: setfear forces a fear value, and voyagerevent runs
         * one named scare on the command's player.
         */
        @SubscribeEvent
        public void onRegisterCommands(RegisterCommandsEvent event) {
            event.getDispatcher().register(
                    Commands.m_82127_("setfear")
                            .requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> {
                                        // The command source must be a player, because the fear
                                        // data and every event are tied to a ServerPlayer.
                                        ServerPlayer player = context.getSource().m_81375_();
                                        int fear = IntegerArgumentType.getInteger(context, "value");
                                        setFearForTesting(player, fear);
                                        // The feedback message receives both the fear value and
                                        // its phase, for example 75 reports phase 3. The command's
                                        // result value is the fear itself.
                                        context.getSource().m_288197_(() -> Component.m_237110_("command.voyager_horror.setfear", fear, phaseFor(fear)), true);
                                        return fear;
                                    }))
            );

            event.getDispatcher().register(
                    Commands.m_82127_("voyagerevent")
                            .requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("event", StringArgumentType.word())
                                    .suggests((context, builder) -> {
                                        // These suggestion names match the cases in runDebugEvent.
                                        // A new case there needs adding here as well for tab
                                        // completion to offer it.
                                        for (String name : List.of("shadow", "forest", "window", "pull", "breach", "jumpscare", "minefall", "underground", "underhouse", "aster", "psi", "dontturn", "falseday", "timefreeze", "invshuffle", "falsechest", "village", "emptyworld")) {
                                            builder.suggest(name);
                                        }
                                        return builder.buildFuture();
                                    })
                                    .executes(context -> {
                                        ServerPlayer player = context.getSource().m_81375_();
                                        String eventName = StringArgumentType.getString(context, "event");
                                        boolean ran = runDebugEvent(player, player.m_284548_(), eventName);
                                        // Reports the event as run whenever the name matched, even
                                        // if the event found no place to act. The result is 1 for
                                        // a known name and 0 otherwise.
                                        context.getSource().m_288197_(() -> Component.m_237113_(ran ? "Voyager event: " + eventName : "Unknown voyager event: " + eventName), false);
                                        return ran ? 1 : 0;
                                    }))
            );
        }

        /**
         * Main driver, running once per player per tick at the END phase on the server. Work is
         * split by tick modulus so the heavier scans run every 5, 10, 20 or 40 ticks rather than
         * every tick.
         */
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.m_284548_();
            long now = level.m_46467_();

            // Fear and pending inventory restores advance once every 20 ticks. A pending inventory
            // snapshot is therefore written back up to 19 ticks after its restoreAt.
            if (now % 20 == 0) {
                updateFear(player, level);
                updateInventoryRestores(player, level);
            }

            CompoundTag data = horrorData(player);
            // Cleanup of timed structures runs before the Freed check, so structures placed before
            // the ritual are still removed afterwards.
            if (now % 10 == 0) {
                updateShadows(player, level);
                cleanupFakeHome(level, data);
                cleanupFakeVillage(player, level, data);
                cleanupFloatingBedrock(level, data);
                cleanupImpossibleRoom(level, data);
            }
            // These timers finish or undo effects already in progress. They run every 5 ticks
            // regardless of the Freed flag.
            if (now % 5 == 0) {
                updateFalseDay(player, level, data);
                updateTemporalAnomaly(player, level, data);
                updateFalseChests(level);
                updateEmptyWorldScreamer(player, level, data);
            }
            // A freed player is pinned at full sanity and gets the overlay every tick. The return
            // skips fake animals, music, asters, phase effects and random events.
            if (data.m_128471_("Freed")) {
                data.m_128405_("Sanity", 100);
                sendSanityOverlay(player, 100);
                return;
            }
            if (now % 10 == 0) {
                updateFakeAnimals(player, level);
            }
            if (now % 40 == 0) {
                maintainNoMobs(player, level, data);
                updateHomeMemory(player, level, data);
                updateSilenceWorld(player, level, data);
            }

            // All randomness here comes from the level's shared random, so events for different
            // players draw from one sequence.
            RandomSource random = level.f_46441_;
            int phase = phaseFor(data.m_128451_("Fear"));

            if (now % 20 == 0) {
                updateHorrorMusic(player, level, random, data, phase);
                updateRandomJumpscare(player, level, random, data, phase);
                updateAster(player, level, random, data, phase);
                updatePsiTimeFlicker(level, data);
                sendSanityOverlay(player, data.m_128451_("Sanity"));
            }

            // From phase 2 the don't-turn, sleep and descent checks run every tick. The
            // under-house room is tried every 200 ticks until underHouseRoom records it as built.
            if (phase >= 2) {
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

            // Phase 0 never gets random events. Otherwise nothing happens until the stored
            // NextEvent tick arrives.
            if (phase <= 0 || now < data.m_128454_("NextEvent")) {
                return;
            }

            // Delay shrinks with fear. Example: fear 50 gives 3000 - 900 = 2100 plus 0 to 1399, so
            // 2100 to 3499 ticks; at night 500 is taken off, giving 1600 to 2999.
            long delay = 3000L - data.m_128451_("Fear") * 18L + random.m_188503_(1400);
            if (isNight(level)) {
                delay -= 500L;
            }
            if (data.m_128454_("DescendWarningUntil") > now) {
                delay -= 450L;
            }
            // Clamps the delay to 900 to 4200 ticks. NextEvent is stored before the roll below, so
            // a failed roll still waits the full delay.
            delay = Math.max(900L, Math.min(4200L, delay));
            data.m_128356_("NextEvent", now + delay);

            // Base chance is 0.18 plus 0.005 per fear point, held between 0.18 and 0.75. Example:
            // fear 50 gives 0.43; at night with an active descent warning it becomes 0.63.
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
            // Final bounds after the bonuses. Phase 4 at night with a descent warning reaches 0.75
            // + 0.30 = 1.05, which is cut to 0.90.
            chance = Mth.m_14036_(chance, 0.18F, 0.90F);
            if (random.m_188501_() > chance) {
                return;
            }

            // After an event runs, LastEvent marks it for isNearRandomEvent, and ambient and
            // anxiety sounds are pushed back so music does not land on top of the scare.
            runRandomEvent(player, level, phase, random, data);
            data.m_128356_("LastEvent", now);
            data.m_128356_("NextAmbient", Math.max(data.m_128454_("NextAmbient"), now + randomLong(random, 700L, 1400L)));
            data.m_128356_("NextAnxiety", Math.max(data.m_128454_("NextAnxiety"), now + randomLong(random, 600L, 1200L)));
        }

        /**
         * Right-click handling runs in a fixed order: forbidden door, under-house chest, fake
         * chest contents, then the ritual. Each of the first two cancels the click when it handled
         * it.
         */
        @SubscribeEvent
        public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.m_284548_();
            if (handleForbiddenDoor(player, level, event.getPos())) {
                event.setCanceled(true);
                return;
            }
            if (handleUnderHouseChest(player, level, event.getPos())) {
                event.setCanceled(true);
                return;
            }
            int phase = phaseFor(horrorData(player).m_128451_("Fear"));
            // The fake-contents swap does not cancel the event, so the container still opens and
            // shows the swapped items. The return stops the ritual check from also running.
            if (phase >= 2 && maybeFalseChestInventory(player, level, event.getPos(), false)) {
                return;
            }

            // The stack comes from the hand that fired the event, so holding the cross in the off
            // hand works as well.
            ItemStack held = player.m_21120_(event.getHand());
            if (!held.m_150930_(WOODEN_CROSS.get())) {
                return;
            }

            // The ritual only works within 8 blocks of x=666, z=666.
            BlockPos clicked = event.getPos();
            if (Math.abs(clicked.m_123341_() - TOMB_X) > 8 || Math.abs(clicked.m_123343_() - TOMB_Z) > 8) {
                return;
            }

            CompoundTag data = horrorData(player);
            // The ritual works once. A freed player is ignored until onBlockBreak clears Freed at
            // the tomb or setfear resets it.
            if (data.m_128471_("Freed")) {
                return;
            }

            // The click is cancelled after completing the ritual, so the clicked block's own use
            // action does not run.
            completeRitual(player, level, held, event.getHand(), clicked);
            event.setCanceled(true);
        }

        /**
         * Runs every 20 ticks. The day index is the day time divided by 24000, so fear changes
         * only when that index advances.
         */
        private static void updateFear(ServerPlayer player, ServerLevel level) {
            CompoundTag data = horrorData(player);
            long day = level.m_46468_() / 24000L;
            if (!data.m_128441_("StartDay")) {
                data.m_128356_("StartDay", day);
                data.m_128356_("LastDay", day);
                data.m_128405_("Fear", 0);
                data.m_128405_("Sanity", 100);
                // On first contact the player gets zero fear and full sanity, and no random event
                // can run for a full 24000 ticks.
                data.m_128356_("NextEvent", level.m_46467_() + 24000L);
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(level.f_46441_, 6000L, 48000L));
                return;
            }

            long lastDay = data.m_128454_("LastDay");
            if (day > lastDay && !data.m_128471_("Freed")) {
                // Gain is 9 per elapsed day, capped at 30. Example: LastDay 4 and day 5 gives 9; a
                // jump from day 4 to day 9 gives min(30, 45) = 30.
                int gained = (int) Math.min(30L, (day - lastDay) * 9L);
                data.m_128405_("Fear", Mth.m_14045_(data.m_128451_("Fear") + gained, 0, 100));
                data.m_128356_("LastDay", day);

                int current = data.m_128451_("Fear");
                // With steady gains of 9 from zero, fear passes exactly 27, 54 and 81. At each of
                // those there is an 80 percent roll for a "something changed" event; a capped jump
                // that skips these values triggers nothing.
                if ((current == 27 || current == 54 || current == 81) && level.f_46441_.m_188501_() < 0.80F) {
                    somethingChanged(player, level, data);
                }
            }
        }

        /**
         * Testing hook for setfear. It keeps the earlier of the stored StartDay and today, sets
         * LastDay to today so no catch-up gain follows, clears Freed, and schedules an event in
         * 100 ticks and a scream in 200.
         */
        private static void setFearForTesting(ServerPlayer player, int fear) {
            CompoundTag data = horrorData(player);
            long day = player.m_284548_().m_46468_() / 24000L;
            data.m_128356_("StartDay", Math.min(data.m_128454_("StartDay"), day));
            data.m_128356_("LastDay", day);
            data.m_128405_("Fear", Mth.m_14045_(fear, 0, 100));
            data.m_128405_("Sanity", 100);
            data.m_128379_("Freed", false);
            data.m_128356_("NextEvent", player.m_284548_().m_46467_() + 100L);
            data.m_128356_("NextRandomScream", player.m_284548_().m_46467_() + 200L);
        }

        private static boolean runDebugEvent(ServerPlayer player, ServerLevel level, String eventName) {
            RandomSource random = level.f_46441_;
            CompoundTag data = horrorData(player);
            // Names are matched after lowercasing. Each case calls the event directly, bypassing
            // phase, chance and schedule checks, though most events still return early when they
            // find no valid place.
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
                // Sanity is capped at 75 for this forced run, so the events below 80 are in the
                // pool even at full sanity.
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

        /**
         * Tries a face at a home window first. Only when no window has a free outside spot does it
         * fall back to a shadow in front of the player.
         */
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

            // Fallback target is 4 blocks ahead along the look vector, taken at the player's foot
            // height.
            Vec3 target = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(4.0D));
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                BlockPos ground = surfaceAt(level, pos);
                // When that cell or the one above is occupied, the spawn moves to the surface
                // above it. If no surface is found, it uses 3 blocks ahead along the player's
                // horizontal facing.
                pos = ground == null ? player.m_20183_().m_5484_(player.m_6350_(), 3) : ground.m_7494_();
            }

            WitherSkeleton shadow = spawnShadow(level, pos, 90L, true, true);
            if (shadow != null) {
                faceEntity(shadow, player.m_20182_());
            }
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.90F);
            // The player is moved onto the spot only if both cells there are still empty;
            // otherwise only the shadow and the sound happen.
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
            // Clearing the flag lets underHouseRoom build again, even if a room was already built
            // earlier.
            data.m_128473_("UnderHouseDone");
            underHouseRoom(player, level, random);
        }

        private static void debugSpawnAster(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            removeAster(player, level);
            // A forced window of 7200 ticks keeps updateAster managing the aster below phase 2,
            // where it would otherwise reset sanity and do nothing.
            data.m_128356_("AsterForcedUntil", level.m_46467_() + 7200L);
            spawnAster(player, level, random, data);
        }

        private static void debugFalseChestInventory(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Collects matching block positions within 24 blocks of home, nearest first, then
            // shuffles them and applies the fake-contents swap to the first one that accepts it.
            // When none accepts, a new fake chest is placed instead.
            List<BlockPos> chests = findBlocks(level, homeCenter(player, level), 24,
                    state -> state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_) || state.m_60713_(Blocks.f_50618_));
            shuffle(chests, random);
            for (BlockPos pos : chests) {
                if (maybeFalseChestInventory(player, level, pos, true)) {
                    return;
                }
            }
            falseChest(player, level, random);
        }

        /**
         * Fear 0 to 17 is phase 0, 18 to 41 phase 1, 42 to 71 phase 2, 72 to 89 phase 3, and 90
         * and above phase 4.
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

        private static void runRandomEvent(ServerPlayer player, ServerLevel level, int phase, RandomSource random, CompoundTag data) {
            // Builds a pool where duplicates act as weights, then runs one entry. Example: at
            // phase 2 with no bonus conditions the pool has 36 entries, and treeShadows appears
            // five times, so a 5 in 36 chance.
            List<Runnable> events = new ArrayList<>();
            events.add(() -> netherMarks(player, level, random));
            events.add(() -> torchTrail(player, level, random));
            events.add(() -> shuffleNearbyChest(player, level, random));
            events.add(() -> shufflePlayerInventory(player, level, random));
            events.add(() -> dirtPillar(player, level, random));
            events.add(() -> openNearbyDoors(player, level));
            events.add(() -> forestFireNearHome(player, level, random));
            // Floating bedrock is offered only in phases 1 and 2. Phase 1 draws uniformly from the
            // first eight entries.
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
                // Memory counters add weight: HomeMemory above 20, MiningMemory above 25 and
                // AnimalMemory above 12 each add duplicates of matching events.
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

            // Phase 3 adds 49 more entries on top of the 35 shared ones from phases 1 and 2,
            // before the home, mining and descent bonuses.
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

            // Phase 4 adds eleven more entries, including the only entry for nightWithoutSleep.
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

            // Collections.shuffle uses its own random rather than the level's, and taking the
            // first element is a uniform pick over all entries.
            Collections.shuffle(events);
            events.get(0).run();
        }

        private static void netherMarks(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos center = randomSurfaceNear(level, player.m_20183_(), 24, 48, random);
            if (center == null) return;

            // Up to 16 picks in a 7 by 7 area around the chosen center. Repeats can hit the same
            // cell, so fewer than 16 blocks may change.
            for (int i = 0; i < 16; i++) {
                BlockPos pos = center.m_7918_(random.m_188503_(7) - 3, 0, random.m_188503_(7) - 3);
                BlockPos ground = surfaceAt(level, pos);
                // Only ground passing canReplaceGround with air above is changed, so buildings and
                // caves are left alone.
                if (ground != null && canReplaceGround(level.m_8055_(ground)) && level.m_46859_(ground.m_7494_())) {
                    level.m_7731_(ground, Blocks.f_50134_.m_49966_(), 3);
                }
            }

            level.m_5594_(null, center, SoundEvents.f_12203_, SoundSource.HOSTILE, 0.5F, 0.5F);
        }

        private static void torchTrail(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos start = player.m_20183_();
            // Picks exactly one axis. One boolean chooses x or z, and a second chooses the sign,
            // so the trail runs straight along one of four directions.
            int dx = random.m_188499_() ? (random.m_188499_() ? 1 : -1) : 0;
            int dz = dx == 0 ? (random.m_188499_() ? 1 : -1) : 0;
            int length = 22 + random.m_188503_(14);

            // Steps 12 up to 21 to 35 blocks out. Each step is skipped with a one in three chance,
            // leaving gaps in the line.
            for (int i = 12; i < length; i++) {
                BlockPos rough = start.m_7918_(dx * i, 0, dz * i);
                BlockPos ground = surfaceAt(level, rough);
                // Each step sits on the surface, so the trail follows terrain height instead of
                // staying at the player's y.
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

            // Every non-empty slot is copied out and emptied first, so no stack is lost while
            // slots are being reassigned.
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < chest.m_6643_(); i++) {
                ItemStack stack = chest.m_8020_(i);
                if (!stack.m_41619_()) {
                    stacks.add(stack.m_41777_());
                    chest.m_6836_(i, ItemStack.f_41583_);
                }
            }

            // With zero or one stack there is nothing to shuffle. Any single stack is put back
            // into slot 0, which can move it from its original slot.
            if (stacks.size() < 2) {
                for (int i = 0; i < stacks.size(); i++) {
                    chest.m_6836_(i, stacks.get(i));
                }
                chest.m_6596_();
                return;
            }

            // Stacks and slot indices are shuffled separately. The first N shuffled slots receive
            // the N stacks, so every stack lands in a distinct random slot.
            shuffle(stacks, random);
            List<Integer> slots = new ArrayList<>();
            for (int i = 0; i < chest.m_6643_(); i++) {
                slots.add(i);
            }

            // The slot list covers the whole container, including slots that were empty before.
            shuffle(slots, random);
            for (int i = 0; i < stacks.size(); i++) {
                chest.m_6836_(slots.get(i), stacks.get(i));
            }

            chest.m_6596_();
        }

        private static void shufflePlayerInventory(ServerPlayer player, ServerLevel level, RandomSource random) {
            List<Integer> slots = new ArrayList<>();
            // Only the 36 main slots are considered, so armor and offhand never move.
            for (int i = 0; i < 36; i++) {
                if (!player.m_150109_().m_8020_(i).m_41619_()) {
                    slots.add(i);
                }
            }

            if (slots.size() < 2) return;

            shuffle(slots, random);
            // Swaps 1 to 3 disjoint pairs, limited by half the filled-slot count. Example: 5
            // filled slots allow at most 2 swaps.
            int swaps = Math.min(slots.size() / 2, 1 + random.m_188503_(3));
            for (int i = 0; i < swaps; i++) {
                int first = slots.get(i * 2);
                int second = slots.get(i * 2 + 1);
                ItemStack a = player.m_150109_().m_8020_(first).m_41777_();
                ItemStack b = player.m_150109_().m_8020_(second).m_41777_();
                player.m_150109_().m_6836_(first, b);
                player.m_150109_().m_6836_(second, a);
            }

            player.m_150109_().m_6596_();
        }

        private static boolean maybeFalseChestInventory(ServerPlayer player, ServerLevel level, BlockPos pos, boolean force) {
            if (pos == null) return false;
            if (!(level.m_7702_(pos) instanceof Container chest)) return false;

            if (!force) {
                int fear = horrorData(player).m_128451_("Fear");
                // Without force the swap happens on a 12 percent roll at phase 3 or higher and 6
                // percent otherwise.
                float chance = phaseFor(fear) >= 3 ? 0.12F : 0.06F;
                if (level.f_46441_.m_188501_() > chance) return false;
            }

            // Each position in each level can have only one pending snapshot, so a second trigger
            // cannot overwrite the real contents with fake ones.
            for (PendingChestRestore pending : PENDING_CHEST_RESTORES) {
                if (pending.level == level && pending.pos.equals(pos)) return false;
            }

            // The real contents of every slot are saved before the container is emptied.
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

            // Five fake items go into random slots. Slots can repeat, so a later item can replace
            // an earlier one and fewer than five may show.
            for (int i = 0; i < falseItems.size() && i < chest.m_6643_(); i++) {
                chest.m_6836_(level.f_46441_.m_188503_(chest.m_6643_()), falseItems.get(i));
            }
            chest.m_6596_();
            // The real contents return at or after 30 ticks. updateFalseChests runs every 5 ticks,
            // so the restore happens 30 to 34 ticks later.
            PENDING_CHEST_RESTORES.add(new PendingChestRestore(level, pos.m_7949_(), snapshot, level.m_46467_() + 30L));
            return true;
        }

        private static void falseEmptyInventory(ServerPlayer player, ServerLevel level) {
            // Only one pending inventory snapshot per player, so a second trigger cannot save an
            // already emptied inventory as the real one.
            for (PendingInventoryRestore pending : PENDING_INVENTORY_RESTORES) {
                if (pending.playerId.equals(player.m_20148_())) return;
            }
            List<ItemStack> snapshot = new ArrayList<>();
            for (int i = 0; i < 36; i++) {
                snapshot.add(player.m_150109_().m_8020_(i).m_41777_());
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
            player.m_150109_().m_6596_();
            // Restore is due after 30 ticks, but updateInventoryRestores only runs every 20 ticks.
            // Anything put into those slots in between is overwritten by the snapshot.
            PENDING_INVENTORY_RESTORES.add(new PendingInventoryRestore(player.m_20148_(), snapshot, level.m_46467_() + 30L));
        }

        private static void updateInventoryRestores(ServerPlayer player, ServerLevel level) {
            Iterator<PendingInventoryRestore> iterator = PENDING_INVENTORY_RESTORES.iterator();
            while (iterator.hasNext()) {
                PendingInventoryRestore pending = iterator.next();
                // Entries for other players are skipped, and they wait for their owner's tick.
                if (!pending.playerId.equals(player.m_20148_()) || level.m_46467_() < pending.restoreAt) continue;
                for (int i = 0; i < 36 && i < pending.items.size(); i++) {
                    player.m_150109_().m_6836_(i, pending.items.get(i).m_41777_());
                }
                player.m_150109_().m_6596_();
                iterator.remove();
            }
        }

        private static void updateFalseChests(ServerLevel level) {
            Iterator<PendingChestRestore> iterator = PENDING_CHEST_RESTORES.iterator();
            while (iterator.hasNext()) {
                PendingChestRestore pending = iterator.next();
                // An entry is only handled by the tick of its own level. If the block is no longer
                // a container, the entry is dropped without restoring.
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

            // Pillar height is 3 to 6 blocks above the chosen surface block, and a torch-type
            // block goes one block higher on top.
            int height = 3 + random.m_188503_(4);
            for (int y = 1; y <= height; y++) {
                BlockPos pos = base.m_6630_(y);
                // Only air or blocks replaceable by trees are replaced, so the pillar never
                // overwrites solid terrain; gaps can appear where a solid block sits in the way.
                if (level.m_46859_(pos) || level.m_8055_(pos).m_204336_(BlockTags.f_278411_)) {
                    level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
                }
            }

            // The top block is placed only in air, so a blocked top leaves the pillar without its
            // cap.
            BlockPos top = base.m_6630_(height + 1);
            if (level.m_46859_(top)) {
                level.m_7731_(top, Blocks.f_50081_.m_49966_(), 3);
            }
        }

        private static void floatingBedrock(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Passes only on a 45 percent roll. The earlier set is cleared before placing, because
            // the indexed keys restart at 0 and would otherwise lose the old positions.
            if (random.m_188501_() > 0.45F) return;
            cleanupFloatingBedrockNow(level, data);

            int count = 0;
            int target = 2 + random.m_188503_(4);
            for (int attempt = 0; attempt < 18 && count < target; attempt++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 14, 32, random);
                if (ground == null) continue;

                // Each block floats 4 to 8 blocks above the surface, shifted up to 2 blocks
                // sideways, and is placed only into air.
                BlockPos pos = ground.m_6630_(4 + random.m_188503_(5))
                    .m_7918_(random.m_188503_(5) - 2, 0, random.m_188503_(5) - 2);
                if (!level.m_46805_(pos) || !level.m_46859_(pos)) continue;

                level.m_7731_(pos, Blocks.f_50752_.m_49966_(), 3);
                data.m_128405_("FloatingBedrockX" + count, pos.m_123341_());
                data.m_128405_("FloatingBedrockY" + count, pos.m_123342_());
                data.m_128405_("FloatingBedrockZ" + count, pos.m_123343_());
                count++;
            }

            if (count > 0) {
                // The count and a 1200-tick deadline are stored only when something was placed.
                // cleanupFloatingBedrock then removes the blocks once the deadline passes.
                data.m_128405_("FloatingBedrockCount", count);
                data.m_128356_("FloatingBedrockUntil", level.m_46467_() + 1200L);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12200_, SoundSource.HOSTILE, 0.9F, 0.35F);
            }
        }

        private static void openNearbyDoors(ServerPlayer player, ServerLevel level) {
            BlockPos center = homeCenter(player, level);
            // Scans a 37 by 15 by 37 box around home. Each door half is a separate block state, so
            // both halves get opened and each plays the sound.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-18, -6, -18), center.m_7918_(18, 8, 18))) {
                if (!level.m_46805_(pos)) continue;
                BlockState state = level.m_8055_(pos);
                // Only door states carrying the property f_52727_ are touched. A state already
                // true is skipped, so open doors stay as they are.
                if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(DoorBlock.f_52727_)) continue;
                if (state.m_61143_(DoorBlock.f_52727_)) continue;
                level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 3);
                level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.75F, 0.5F);
            }
        }

        private static void spawnDistantShadow(ServerPlayer player, ServerLevel level, RandomSource random) {
            for (int attempt = 0; attempt < 12; attempt++) {
                BlockPos pos = randomSurfaceNear(level, player.m_20183_(), 26, 58, random);
                // Requires the spot above the ground to see the sky, so the shadow appears
                // outdoors in the distance.
                if (pos == null || !level.m_45527_(pos.m_7494_())) continue;
                if (level.m_46859_(pos.m_7494_()) && level.m_46859_(pos.m_6630_(2))) {
                    // Requested life 1600 exceeds 600, so spawnShadow replaces it with 240 to 360
                    // ticks.
                    WitherSkeleton shadow = spawnShadow(level, pos.m_7494_(), 1600L, false, randomCrawlingPose(random));
                    if (shadow != null) faceEntity(shadow, player.m_20182_());
                    level.m_5594_(null, player.m_20183_(), GHOST_SOUND.get(), SoundSource.HOSTILE, 0.7F, 0.85F);
                    return;
                }
            }
        }

        private static void knockOnDoor(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isPlayerAtHome(player, level)) return;

            BlockPos door = findBlock(level, homeCenter(player, level), 22, state -> state.m_60734_() instanceof DoorBlock);
            if (door == null) return;
            // At night there are 3 to 5 louder knocks, by day 1 or 2. All are sent in the same
            // tick at the nearest door within 22 blocks of home.
            int knocks = isNight(level) ? 3 + random.m_188503_(3) : 1 + random.m_188503_(2);
            for (int i = 0; i < knocks; i++) {
                level.m_5594_(null, door, SoundEvents.f_12599_, SoundSource.HOSTILE, isNight(level) ? 0.65F : 0.45F, 0.42F + random.m_188501_() * 0.12F);
            }
        }

        private static void removeLight(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Centers on the player when mining or underground, otherwise on home. Either way up
            // to 1 to 3 torches are broken in a 41 by 15 by 41 box.
            BlockPos center = recentlyMined(player, level) || isUnderground(player, level)
                ? player.m_20183_()
                : homeCenter(player, level);
            int removed = 0;
            int max = 1 + random.m_188503_(3);

            // shuffledNearbyPositions builds and shuffles every position in the box, 25215 of them
            // here, so torch choice is random rather than nearest-first.
            for (BlockPos pos : shuffledNearbyPositions(center, 20, 7, random)) {
                if (!level.m_46805_(pos) || !isTorch(level.m_8055_(pos))) continue;
                level.m_46961_(pos, false);
                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.6F, 0.45F);
                removed++;
                if (removed >= max) break;
            }
        }

        private static void extinguishTorchLineTowardPlayer(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Runs only underground or within 2400 ticks of the last mined block.
            if (!isUnderground(player, level) && !recentlyMined(player, level)) return;

            List<BlockPos> torches = new ArrayList<>();
            for (BlockPos pos : shuffledNearbyPositions(player.m_20183_(), 26, 8, random)) {
                if (!level.m_46805_(pos) || !isTorch(level.m_8055_(pos))) continue;
                torches.add(pos.m_7949_());
                if (torches.size() >= 12) break;
            }

            // Needs at least two torches. They are sorted farthest first, so the darkness closes
            // in, and up to five go out with the sound pitch rising each time.
            if (torches.size() < 2) return;
            // Farthest torches go out first, so the darkness closes in on the player
            torches.sort(Comparator.comparingDouble(pos -> -pos.m_123331_(player.m_20183_())));

            int removed = 0;
            for (BlockPos torch : torches) {
                if (removed >= 5) break;
                level.m_46961_(torch, false);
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

                // The three-argument overload passes false for both flags. A requested life of 800
                // becomes 240 to 360 ticks.
                WitherSkeleton shadow = spawnShadow(level, ground.m_7494_(), 800L);
                if (shadow != null) {
                    mimicPlayer(player, shadow);
                    faceEntity(shadow, player.m_20182_());
                    level.m_5594_(null, player.m_20183_(), GHOST_SOUND.get(), SoundSource.HOSTILE, 0.65F, 0.75F);
                }
                return;
            }
        }

        private static void jumpscare(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Target is 2.6 blocks ahead of the eyes along the full look vector, then dropped to
            // foot height.
            Vec3 target = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(2.6D));
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                // Fallback is 2 blocks along the horizontal facing. If that also lacks two free
                // cells, nothing spawns and no image is shown.
                pos = player.m_20183_().m_5484_(player.m_6350_(), 2);
            }
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                return;
            }

            WitherSkeleton shadow = spawnShadow(level, pos, 55L, true, randomCrawlingPose(random));
            if (shadow != null) {
                markDeadlyIf(player, shadow, random);
                faceEntity(shadow, player.m_20182_());
                // Image variant 0 to 2 for 66 to 97 ticks. The image and sounds are sent only when
                // the shadow actually spawned.
                showJumpscareImage(player, random.m_188503_(3), 66 + random.m_188503_(32));
                level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.5F, 1.0F);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.2F, 1.4F);
            }
        }

        private static void dontTurnAround(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // Opens a 160-tick window and stores the current yaw. updateDontTurn compares against
            // it every tick from phase 2 on.
            data.m_128356_("DontTurnUntil", level.m_46467_() + 160L);
            data.m_128350_("DontTurnYaw", player.m_146908_());
            player.m_213846_(Component.m_237115_("message.voyager_horror.dont_turn").m_130940_(ChatFormatting.DARK_RED));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.7F, 0.5F);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.2F, 0.85F);
            // A shadow appears behind the player right away, with life 180, so turning around to
            // look would reveal it.
            spawnBehindForDontTurn(player, level, 180L);
        }

        private static void shiftedHomeGlimpse(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            BlockPos home = homeCenter(player, level);
            // 256 is 16 squared, so this runs only when the player is at least 16 blocks from
            // home.
            if (player.m_20183_().m_123331_(home) < 256.0D) return;

            removeFakeHome(level, data);
            BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 18, 34, random);
            if (ground == null) return;

            int count = 0;
            BlockPos base = ground.m_7494_();
            // placeFakeBlock threads the running index through each call, and only blocks actually
            // placed in air are recorded.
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

        private static void falseVillage(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Clears any earlier village first, because its indexed keys would otherwise be
            // overwritten by the new one.
            cleanupFakeVillageNow(level, data);
            BlockPos center = randomSurfaceNear(level, player.m_20183_(), 58, 88, random);
            if (center == null || !level.m_45527_(center.m_7494_())) {
                return;
            }
            int count = 0;
            // Three houses, 8 blocks apart along x, each shifted up to 4 blocks on z and set on
            // its own surface height.
            for (int house = 0; house < 3; house++) {
                BlockPos ground = surfaceAt(level, center.m_7918_((house - 1) * 8, 0, random.m_188503_(9) - 4));
                if (ground == null) {
                    continue;
                }
                BlockPos base = ground.m_7494_();
                // A 5 by 5 floor with walls two blocks high on the outer ring. The interior is
                // left for air.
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
                // The door is placed on the wall toward the player, so that it faces the player.
                Direction doorFacing = directionToward(base, player.m_20183_());
                BlockPos door = base.m_5484_(doorFacing, 2);
                if (level.m_46805_(door)) {
                    // The door overwrites the wall block placed there. Both halves are recorded
                    // under the same indexed keys as the other blocks, so cleanup removes them
                    // too.
                    level.m_7731_(door, Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, doorFacing), 3);
                    level.m_7731_(door.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, doorFacing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
                    data.m_128405_("FakeVillageX" + count, door.m_123341_());
                    data.m_128405_("FakeVillageY" + count, door.m_123342_());
                    data.m_128405_("FakeVillageZ" + count, door.m_123343_());
                    count++;
                    data.m_128405_("FakeVillageX" + count, door.m_7494_().m_123341_());
                    data.m_128405_("FakeVillageY" + count, door.m_7494_().m_123342_());
                    data.m_128405_("FakeVillageZ" + count, door.m_7494_().m_123343_());
                    count++;
                }
                // The roof covers the 37 cells of a 7 by 7 square where the sum of the absolute
                // offsets is at most 4, three blocks above the floor.
                for (int x = -3; x <= 3; x++) {
                    for (int z = -3; z <= 3; z++) {
                        if (Math.abs(x) + Math.abs(z) <= 4) {
                            count = placeFakeVillageBlock(level, data, count, base.m_7918_(x, 3, z), Blocks.f_50741_.m_49966_());
                        }
                    }
                }
                // The torch block sits at z offset -3, just outside the wall on that side.
                count = placeFakeVillageBlock(level, data, count, base.m_7918_(0, 1, -3), Blocks.f_50081_.m_49966_());
            }
            // Five extra blocks are scattered within 9 blocks of the center on the surface.
            for (int i = 0; i < 5; i++) {
                BlockPos ground = surfaceAt(level, center.m_7918_(random.m_188503_(18) - 9, 0, random.m_188503_(18) - 9));
                if (ground != null) {
                    count = placeFakeVillageBlock(level, data, count, ground.m_7494_(), Blocks.f_50335_.m_49966_());
                }
            }
            // A village with 18 or fewer placed blocks is removed at once. A kept one lasts 2400
            // ticks, or until the player comes within 34 blocks of any recorded block.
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
            // Coin flip: rotate the existing bed in place, or place an extra bed somewhere near
            // home.
            if (random.m_188499_()) {
                BlockState state = level.m_8055_(bed);
                if (state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_54117_)) {
                    Direction facing = shuffledHorizontalDirections(random).get(0);
                    // Both halves turn about the foot: the head moves to the free cell the new
                    // facing points at, so the halves keep matching and the bed stays whole.
                    Direction old = state.m_61143_(BedBlock.f_54117_);
                    BlockPos foot = state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT ? bed : bed.m_121945_(old.m_122424_());
                    BlockPos head = foot.m_121945_(facing);
                    if (level.m_46859_(head)) {
                        level.m_7731_(foot, state.m_61124_(BedBlock.f_54117_, facing).m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3);
                        level.m_7731_(head, state.m_61124_(BedBlock.f_54117_, facing).m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
                        // When the new facing equals the old one, the head cell is the old head,
                        // so the air check fails and nothing moves.
                        level.m_7731_(foot.m_121945_(old), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
                return;
            }
            // The extra bed is placed without removing the old one. Both halves need solid blocks
            // under them and two free cells.
            Direction facing = shuffledHorizontalDirections(random).get(0);
            for (BlockPos ground : shuffledNearbyPositions(homeCenter(player, level), 10, 3, random)) {
                BlockPos foot = ground.m_7494_();
                BlockPos head = foot.m_121945_(facing);
                // Positions come from a shuffled 21 by 7 by 21 box around home. The first spot
                // with free foot and head cells and solid ground beneath both is used.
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
            // The room center is 7 to 11 blocks under home. It is refused within 8 blocks of the
            // world's minimum height or in an unloaded chunk.
            BlockPos center = home.m_6625_(7 + random.m_188503_(5));
            if (center.m_123342_() < level.m_141937_() + 8 || !level.m_46805_(center)) {
                return;
            }
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        // Only blocks passing canCarve are cleared, so existing air, containers
                        // and hard blocks stay. The room is at most 5 by 3 by 5.
                        if (canCarve(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
            BlockPos torch = center.m_7918_(0, 1, -2);
            // The torch goes on the wall at z -2, facing south, only if the block behind it blocks
            // motion.
            if (level.m_46859_(torch) && level.m_8055_(torch.m_122012_()).m_280555_()) {
                level.m_7731_(torch, Blocks.f_50123_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.SOUTH), 3);
            }
            // The container goes at offset (1, 0, 1) with a note in slot 13. If that cell is not
            // air, no container is placed.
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
            // The room counts as built only if the container block is present. Otherwise the flag
            // stays clear and onPlayerTick tries again 200 ticks later.
            if (!level.m_8055_(chestPos).m_60713_(Blocks.f_50087_)) {
                return;
            }
            // The coordinates are saved so handleUnderHouseChest can recognise the click and
            // remove the container and torch afterwards.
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
            // The coordinates are removed once the chest has been opened, so a later click on
            // 0,0,0 is not mistaken for the chest.
            if (!data.m_128441_("UnderHouseChestY")) {
                return false;
            }
            // The chest position is rebuilt from the three stored ints and compared exactly with
            // the clicked block.
            BlockPos chestPos = new BlockPos(data.m_128451_("UnderHouseChestX"), data.m_128451_("UnderHouseChestY"), data.m_128451_("UnderHouseChestZ"));
            if (!clicked.equals(chestPos)) {
                return false;
            }
            BlockPos torchPos = new BlockPos(data.m_128451_("UnderHouseTorchX"), data.m_128451_("UnderHouseTorchY"), data.m_128451_("UnderHouseTorchZ"));
            showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, chestPos, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.4F, 0.85F);
            level.m_5594_(null, chestPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.1F);
            // The container and torch are removed only if their blocks are still there. The done
            // flag stays set, so the room is not rebuilt outside the debug command.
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
            // Up to 5 shadows within 56 attempts, each 18 to 56 blocks away, beside a tree and on
            // a standable spot.
            for (int attempt = 0; attempt < 56 && spawned < 5; attempt++) {
                BlockPos ground = randomSurfaceNear(level, player.m_20183_(), 18, 56, random);
                // hasTreeNearby scans an 11 by 10 by 11 box per attempt, the most costly check
                // here, so it runs after the cheap null test.
                if (ground == null || !hasTreeNearby(level, ground, 5) || !canShadowStand(level, ground.m_7494_())) {
                    continue;
                }
                WitherSkeleton shadow = spawnShadow(level, ground.m_7494_(), 1800L, false, randomCrawlingPose(random));
                if (shadow != null) {
                    // The extra tag lets updateShadows remove every tree shadow at once when any
                    // one of them is looked at.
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
            // Away from mining and above ground the sound plays on only 35 percent of calls.
            if (!recentlyMined(player, level) && !isUnderground(player, level) && random.m_188501_() > 0.35F) {
                return;
            }
            // The sound source is within 8 blocks horizontally and 3 vertically of the player
            // underground, or of home otherwise.
            BlockPos base = isUnderground(player, level) ? player.m_20183_() : homeCenter(player, level);
            BlockPos pos = base.m_7918_(random.m_188503_(17) - 8, random.m_188503_(7) - 3, random.m_188503_(17) - 8);
            level.m_5594_(null, pos, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.HOSTILE, 0.45F, 0.45F);
        }

        private static void homeBreachCrawl(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isPlayerAtHome(player, level)) {
                return;
            }
            BlockPos home = homeCenter(player, level);
            // Candidate wall blocks within 22 blocks of home, shuffled. Each one is tried inward
            // first, then the two sides, then outward, until one has a standable cell on either
            // side.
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
                    // The breakable check also runs inside the direction loop, though it depends
                    // only on the block.
                    if ((!canBreachStand(level, inside) && !canBreachStand(level, outside)) || !canBreakForBreach(level, breach)) {
                        continue;
                    }
                    level.m_46961_(breach, false);
                    // The block above goes too on a coin flip, so the hole is one or two blocks
                    // tall.
                    if (canBreakForBreach(level, breach.m_7494_()) && random.m_188499_()) {
                        level.m_46961_(breach.m_7494_(), false);
                    }
                    // The shadow spawns outside when it can stand there.
                    BlockPos spawnPos = canBreachStand(level, outside) ? outside : inside;
                    WitherSkeleton shadow = spawnShadow(level, spawnPos, 1400L, false, true);
                    if (shadow != null) {
                        // A chaser ignores the normal lifetime and look rules in updateShadows.
                        // The explicit 1400 replaces the 240 to 360 ticks set by spawnShadow.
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
            windowPeek(player, level, random);
        }

        private static void dontGoDown(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isUnderground(player, level)) {
                return;
            }
            // For 3600 ticks the warning raises event chance, shortens delays and adds mining
            // events. The stored y lets updateDescendWarning notice when the player goes 8 blocks
            // deeper.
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
            // The door goes 5 blocks from home in a random horizontal direction, and the room
            // starts one block beyond it.
            BlockPos door = home.m_5484_(direction, 5);
            BlockPos room = door.m_121945_(direction);
            // The door and the cell above must both be empty, and the room start must be loaded.
            if (!level.m_46805_(room) || !level.m_46859_(door) || !level.m_46859_(door.m_7494_())) {
                return;
            }
            int count = 0;
            count = placeImpossibleBlock(level, data, count, door, Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, direction));
            count = placeImpossibleBlock(level, data, count, door.m_7494_(),
                    Blocks.f_50488_.m_49966_().m_61124_(DoorBlock.f_52726_, direction).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            // The room is 5 across, 4 high and 5 deep. Walls fill the sides, floor, ceiling and
            // far end; the door end is left open.
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 3; y++) {
                    for (int z = 0; z <= 4; z++) {
                        BlockPos pos = room.m_7918_(direction.m_122431_() == 0 ? 0 : x, y, direction.m_122429_() == 0 ? 0 : x)
                                .m_5484_(direction, z);
                        // Only shell cells get blocks, and placeImpossibleBlock fills only air, so
                        // terrain already there becomes part of the walls.
                        boolean wall = x == -2 || x == 2 || y == 0 || y == 3 || z == 4;
                        if (wall) {
                            count = placeImpossibleBlock(level, data, count, pos, Blocks.f_152589_.m_49966_());
                        }
                    }
                }
            }
            // The container sits 3 blocks in, one above the floor level, with a note in slot 13.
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
            // Silence lasts 600 to 1199 ticks. updateSilenceWorld keeps clearing mobs within 80
            // blocks every 40 ticks until it ends.
            data.m_128356_("SilenceUntil", level.m_46467_() + 600L + level.f_46441_.m_188503_(600));
            clearNormalMobs(player, level, 80.0D);
            removeLight(player, level, level.f_46441_);
        }

        private static void falseDawn(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isNight(level)) {
                return;
            }
            CompoundTag data = horrorData(player);
            if (data.m_128454_("FalseDayUntil") > level.m_46467_()) {
                return;
            }
            long gameTime = level.m_46467_();
            // Both clocks are saved: game time to measure the length, and day time to restore.
            // Example: day time 38000 at night sets 25000 to 25899 for 400 ticks, then restores
            // 38400.
            long dayTime = level.m_46468_();
            long day = dayTime / 24000L;
            data.m_128356_("FalseDayStart", gameTime);
            data.m_128356_("FalseDayRestoreTime", dayTime);
            data.m_128356_("FalseDayUntil", gameTime + 400L);
            // Jumps to early morning of the same day index. The sound and the footsteps follow so
            // the fake dawn feels wrong.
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
            if (now < until) {
                return;
            }
            // Elapsed game ticks are added back, so the restored time keeps counting as if the
            // night had continued.
            long elapsed = Math.max(0L, now - data.m_128454_("FalseDayStart"));
            long restoreTime = data.m_128454_("FalseDayRestoreTime") + elapsed;
            level.m_8615_(restoreTime);
            data.m_128473_("FalseDayUntil");
            data.m_128473_("FalseDayStart");
            data.m_128473_("FalseDayRestoreTime");
            // A shadow spawns 5 blocks behind at foot height, only if that cell and the one above
            // are free, and lives 160 ticks.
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
            // Lasts 40 ticks. A new anomaly cannot start until the current one has been cleared or
            // has passed.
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
            // Freezing again every 5 ticks catches entities that entered the box after the start.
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
            for (Entity entity : level.m_6249_(player, box, entity -> !(entity instanceof Player) && !entity.m_19880_().contains("voyager_shadow") && !(entity instanceof AsterEntity) && !entity.m_19880_().contains("voyager_aster"))) {
                entity.m_20334_(0.0D, 0.0D, 0.0D);
                // The entity is marked as hurt, which sends its zeroed velocity to clients.
                entity.f_19864_ = true;
                entity.getPersistentData().m_128356_("VoyagerTemporalFrozen", until);
                if (entity instanceof Mob mob) {
                    // The original AI flag is saved only once. Repeat freezes would otherwise
                    // record the frozen state as the original.
                    if (!mob.getPersistentData().m_128441_("VoyagerTemporalWasNoAi")) {
                        mob.getPersistentData().m_128379_("VoyagerTemporalWasNoAi", mob.m_21525_());
                    }
                    mob.m_21557_(true);
                    mob.m_21573_().m_26573_();
                }
            }
        }

        private static void restoreTemporalEntities(ServerPlayer player,
                                                    ServerLevel level)
        {
            // Uses a 48-block box, wider than the 42 used to freeze, so entities that drifted a
            // little still get restored.
            var box = player.m_20191_().m_82400_(48.0D);
            for (Entity entity : level.m_6249_(player, box,
                    e -> e.getPersistentData().m_128441_("VoyagerTemporalFrozen")))
            {
                entity.getPersistentData().m_128473_("VoyagerTemporalFrozen");
                if (entity instanceof Mob mob)
                {
                    boolean noAi = mob.getPersistentData().m_128471_("VoyagerTemporalWasNoAi");
                    mob.m_21557_(noAi);
                    mob.getPersistentData().m_128473_("VoyagerTemporalWasNoAi");
                }
            }
        }

        private static void updateRandomJumpscare(ServerPlayer player,
                                                  ServerLevel level,
                                                  RandomSource random,
                                                  CompoundTag data,
                                                  int phase)
        {
            // Below phase 2 the scream is pushed 6000 to 48000 ticks ahead on every call, so it
            // cannot fire the moment phase 2 arrives.
            if (phase < 2)
            {
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
                return;
            }

            long next = data.m_128454_("NextRandomScream");
            if (next <= 0L)
            {
                data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
                return;
            }
            if (level.m_46467_() < next)
            {
                return;
            }

            // Variant 0 to 8 for 84 to 145 ticks. The next scream is rescheduled 6000 to 48000
            // ticks later.
            showJumpscareImage(player, random.m_188503_(9), 84 + random.m_188503_(62));
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.0F, 0.8F + (random.m_188501_() * 0.25F));
            data.m_128356_("NextRandomScream", level.m_46467_() + randomLong(random, 6000L, 48000L));
        }

        private static void updateHorrorMusic(ServerPlayer player,
                                              ServerLevel level,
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

            // Anxiety plays from phase 2 at night or underground, then waits 2600 to 6200 ticks.
            if (phase >= 2 && (isNight(level) || isUnderground(player, level)) && data.m_128454_("NextAnxiety") <= now)
            {
                level.m_5594_(null, player.m_20183_(), ANXIETY_SOUND.get(), SoundSource.AMBIENT, 0.75F, 1.0F);
                data.m_128356_("NextAnxiety", now + randomLong(random, 2600L, 6200L));
            }

            // The ambient sound plays from phase 1 on; afterwards it waits 2600 to 6200 ticks.
            if (phase >= 1 && data.m_128454_("NextAmbient") <= now)
            {
                level.m_5594_(null, player.m_20183_(), AMBIENT_SOUND.get(), SoundSource.AMBIENT, 0.75F, 1.0F);
                data.m_128356_("NextAmbient", now + randomLong(random, 2600L, 6200L));
            }
        }

        private static boolean isNearRandomEvent(CompoundTag data, long now)
        {
            long nextEvent = data.m_128454_("NextEvent");
            long lastEvent = data.m_128454_("LastEvent");
            // A NextEvent already in the past also counts as soon, because the difference is
            // negative. A NextEvent of 0 is excluded.
            boolean soon = nextEvent > 0L && nextEvent - now <= 500L;
            boolean recent = lastEvent > 0L && now - lastEvent <= 500L;
            return soon || recent;
        }

        private static void updateAster(ServerPlayer player,
                                        ServerLevel level,
                                        RandomSource random,
                                        CompoundTag data,
                                        int phase)
        {
            long now = level.m_46467_();

            // Sanity is created at 100 for players who never got it from updateFear.
            if (!data.m_128441_("Sanity"))
            {
                data.m_128405_("Sanity", 100);
            }

            ShadowEntity aster = findAster(player, level);
            boolean forcedAster = data.m_128454_("AsterForcedUntil") > now;
            // Outside phase 2 and higher, with no forced window and no aster around, sanity resets
            // to 100 and drain progress is cleared.
            if (phase < 2 && !forcedAster && aster == null)
            {
                data.m_128405_("Sanity", 100);
                data.m_128473_("AsterDrainTicks");
                return;
            }

            // A forced or lingering aster is managed as if at phase 2. The phase is not used again
            // below.
            if (phase < 2)
            {
                phase = 2;
            }

            if (aster == null)
            {
                data.m_128473_("AsterDrainTicks");
                // With no aster, sanity recovers one point per 20-tick call. A new aster spawns
                // only while the player is at home and past NextAster.
                recoverSanity(data, 1);

                if (isPlayerAtHome(player, level) && now >= data.m_128454_("NextAster"))
                {
                    spawnAster(player, level, random, data);
                }

                return;
            }

            faceEntity(aster, player.m_20182_());

            // Beyond 150 blocks the aster is removed without a sanity change, and the next one
            // waits 3000 to 9000 ticks.
            if (player.m_20280_(aster) > 150.0D * 150.0D)
            {
                discardAster(aster);
                data.m_128473_("AsterDrainTicks");
                data.m_128356_("NextAster", now + randomLong(random, 3000L, 9000L));
                return;
            }

            // For 120 ticks after spawning, being close or looking has no effect.
            boolean grace = now < aster.getPersistentData().m_128454_("AsterGraceUntil");
            boolean closeReaction = !grace && player.m_20280_(aster) < 5.0D * 5.0D;
            boolean looking = !grace && isPlayerLookingAtAster(player, aster);
            // Look ticks rise by 20 per sampled look and reset when not looking. Reacting needs
            // 20, so one precise sampled look is enough.
            int lookTicks = looking ? aster.getPersistentData().m_128451_("AsterLookTicks") + 20 : 0;
            aster.getPersistentData().m_128405_("AsterLookTicks", lookTicks);
            boolean reacted = closeReaction || lookTicks >= 20;

            if (reacted)
            {
                discardAster(aster);
                data.m_128473_("AsterDrainTicks");
                recoverSanity(data, 5);
                data.m_128356_("NextAster", now + randomLong(random, 3000L, 9000L));
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.9F, 0.55F);
                return;
            }

            // One sanity point is lost per 24 accumulated drain ticks.
            int sanity = Mth.m_14045_(data.m_128451_("Sanity"), 0, 100);
            // Drain gains 20 per call and one point costs 24. The carry runs 20, 16, 12, 8, 4, 0,
            // so 5 points go per 6 calls; from 100 that takes about 2400 ticks.
            int drainTicks = data.m_128451_("AsterDrainTicks") + 20;
            while (drainTicks >= 24 && sanity > 0)
            {
                sanity--;
                drainTicks -= 24;
            }
            data.m_128405_("AsterDrainTicks", drainTicks);
            data.m_128405_("Sanity", sanity);

            // At zero sanity the player takes lethal damage, the aster goes, sanity returns to
            // 100, and the next aster waits 12000 ticks.
            if (sanity <= 0)
            {
                killPlayerWithJumpscare(player, level, aster);
                discardAster(aster);
                data.m_128405_("Sanity", 100);
                data.m_128473_("AsterDrainTicks");
                data.m_128356_("NextAster", now + 12000L);
                return;
            }

            // Psi events come faster as sanity falls, with the delay chosen by nextPsiDelay.
            if (now >= data.m_128454_("NextPsiEvent"))
            {
                runPsiEvent(player, level, random, data, sanity);
                data.m_128356_("NextPsiEvent", now + nextPsiDelay(random, sanity));
            }
        }

        private static void spawnAster(ServerPlayer player,
                                       ServerLevel level,
                                       RandomSource random,
                                       CompoundTag data)
        {
            BlockPos home = homeCenter(player, level);
            // 28 tries to find ground 38 to 64 blocks from home. The spot must be 28 blocks or
            // more from the player, out of view, and have two free cells.
            for (int attempt = 0; attempt < 28; attempt++)
            {
                BlockPos ground = randomSurfaceNear(level, home, 38, 64, random);
                // The aster stands two above the surface block, leaving one block of air below it.
                BlockPos spawnPos = ground == null ? null : ground.m_6630_(2);
                if (ground == null || ground.m_123331_(player.m_20183_()) < 28.0D * 28.0D)
                {
                    continue;
                }

                // The view cone test has no line-of-sight check, so a spot behind a wall in that
                // direction still counts as visible and is rejected.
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
                    faceEntity(asterEntity, player.m_20182_());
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

            Vec3 eyes = player.m_146892_();
            Vec3 target = Vec3.m_82512_(pos);
            Vec3 toTarget = target.m_82546_(eyes);
            if (toTarget.m_82556_() < 0.01D)
            {
                return true;
            }

            // A dot product above 0.82 means within about 35 degrees of the look direction.
            return player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_()) > 0.82D;
        }

        private static ShadowEntity spawnAsterEntity(ServerLevel level, BlockPos pos)
        {
            AsterEntity aster = ASTER_ENTITY.get().m_20615_(level);
            if (aster == null)
            {
                return null;
            }

            // Random yaw and triggered spawn setup, the aster tag, a 24000-tick life and a
            // 120-tick grace period keyed to the spawn tick.
            aster.m_20035_(pos, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            aster.m_6518_(level, level.m_6436_(pos), MobSpawnType.TRIGGERED, null, null);
            aster.setAster(true);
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
            aster.getPersistentData().m_128356_("AsterGraceUntil", level.m_46467_() + 120L);

            level.m_7967_(aster);
            return aster;
        }

        private static ShadowEntity findAster(ServerPlayer player, ServerLevel level)
        {
            AABB box = player.m_20191_().m_82400_(192.0D);
            List<ShadowEntity> asters = level.m_6443_(ShadowEntity.class, box,
                    e -> e.isAster() || e.m_19880_().contains("voyager_aster"));
            // Returns the first match from the query within a 192-block box. Several asters yield
            // an arbitrary one.
            return asters.isEmpty() ? null : asters.get(0);
        }

        /**
         * Uses a 256-block box, wider than findAster's 192, so debugSpawnAster clears stragglers
         * that findAster would not see.
         */
        private static void removeAster(ServerPlayer player, ServerLevel level)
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
            // allowAsterRemoval is called before the removal call in every path here that discards
            // an aster.
            aster.allowAsterRemoval();
            aster.m_146870_();
        }

        /**
         * Adds sanity and keeps it within 0 to 100.
         */
        private static void recoverSanity(CompoundTag data, int amount)
        {
            data.m_128405_("Sanity", Mth.m_14045_(data.m_128451_("Sanity") + amount, 0, 100));
        }

        private static long nextPsiDelay(RandomSource random, int sanity)
        {
            // Below 35 sanity the delay is 200 to 360 ticks, below 60 it is 260 to 460, below 80
            // it is 360 to 600, and otherwise 500 to 800.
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
                                        ServerLevel level,
                                        RandomSource random,
                                        CompoundTag data,
                                        int sanity)
        {
            List<Runnable> events = new ArrayList<>();

            // Tiers add up. Example: sanity 50 offers 3 + 3 + 2 = 8 events, and sanity 90 or
            // higher offers none.
            if (sanity < 90)
            {
                events.add(() -> footsteps(player, level, random));
                events.add(() -> shuffleNearbyChest(player, level, random));
                // When there is no container within 24 blocks of home the position is null, and
                // maybeFalseChestInventory returns without doing anything.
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

            // Uses a uniform pick after Collections.shuffle, the same way as runRandomEvent.
            Collections.shuffle(events);
            events.get(0).run();
        }

        private static void breakSleepNow(ServerPlayer player, ServerLevel level, RandomSource random)
        {
            // Wakes the player only if asleep. The message and footsteps play either way.
            if (player.m_5803_())
            {
                player.m_6145_(true, true);
            }

            player.m_213846_(Component.m_237115_("message.voyager_horror.sleep_denied")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            footsteps(player, level, random);
        }

        private static void startPsiTimeFlicker(ServerLevel level, CompoundTag data, RandomSource random)
        {
            long now = level.m_46467_();
            // Flicker lasts 120 to 219 ticks; the time of day when it started, less the game time
            // then, is stored so that adding the game time at the end puts back that time of day
            // plus the ticks that went by.
            data.m_128356_("PsiTimeFlickerUntil", now + 120L + random.m_188503_(100));
            data.m_128356_("PsiTimeFlickerBase", level.m_46468_() - now);
        }

        private static void updatePsiTimeFlicker(ServerLevel level, CompoundTag data)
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
                // Puts back the stored time plus the ticks that went by since the flicker started.
                level.m_8615_(base + now);
                data.m_128473_("PsiTimeFlickerUntil");
                data.m_128473_("PsiTimeFlickerBase");
                return;
            }

            long day = level.m_46468_() / 24000L;
            // Runs every 20 ticks, and the parity of now / 20 flips each call, so day time
            // alternates between 1000 and 18000 of the current day.
            level.m_8615_(day * 24000L + ((now / 20L) % 2L == 0L ? 1000L : 18000L));
        }

        private static void forbiddenDoor(ServerPlayer player,
                                          ServerLevel level,
                                          RandomSource random,
                                          CompoundTag data)
        {
            if (!isPlayerAtHome(player, level))
            {
                return;
            }

            BlockPos home = homeCenter(player, level);
            Direction facing = shuffledHorizontalDirections(random).get(0);
            // The door goes 6 blocks from home in a random horizontal direction. Its position is
            // stored so handleForbiddenDoor can react to clicks on either half.
            BlockPos door = home.m_5484_(facing, 6);
            if (!level.m_46805_(door) || !level.m_46859_(door) || !level.m_46859_(door.m_7494_()))
            {
                return;
            }

            level.m_7731_(door, Blocks.f_50488_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing), 3);
            level.m_7731_(door.m_7494_(), Blocks.f_50488_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
            data.m_128405_("ForbiddenDoorX", door.m_123341_());
            data.m_128405_("ForbiddenDoorY", door.m_123342_());
            data.m_128405_("ForbiddenDoorZ", door.m_123343_());
            data.m_128379_("ForbiddenDoorOpened", false);
            level.m_5594_(null, door, SoundEvents.f_12626_, SoundSource.HOSTILE, 0.8F, 0.35F);
        }

        private static void someoneWasHome(ServerPlayer player, ServerLevel level, RandomSource random)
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
                // Opens the first closed door or trapdoor in shuffled order, drops the note there,
                // and stops.
                if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && !state.m_61143_(DoorBlock.f_52727_))
                {
                    level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 3);
                    dropDontCloseNote(level, pos);
                    level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.75F, 0.42F);
                    return;
                }

                if (state.m_60734_() instanceof TrapDoorBlock && state.m_61138_(TrapDoorBlock.f_57514_) && !state.m_61143_(TrapDoorBlock.f_57514_))
                {
                    level.m_7731_(pos, state.m_61124_(TrapDoorBlock.f_57514_, true), 3);
                    dropDontCloseNote(level, pos);
                    level.m_5594_(null, pos, SoundEvents.f_12629_, SoundSource.HOSTILE, 0.75F, 0.42F);
                    return;
                }
            }
        }

        private static void dropDontCloseNote(ServerLevel level, BlockPos pos)
        {
            ItemStack note = new ItemStack(Items.f_42516_);
            note.m_41714_(Component.m_237115_("item.voyager_horror.dont_close")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            // The note spawns centered on the block, slightly above its base.
            ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.15D, pos.m_123343_() + 0.5D, note);
            // Gives the dropped note the default pickup delay.
            item.m_32060_();
            level.m_7967_(item);
        }

        private static void notYoursItem(ServerPlayer player, ServerLevel level, RandomSource random)
        {
            ItemStack item = new ItemStack(random.m_188499_() ? Items.f_42516_ : Items.f_42583_);
            item.m_41714_(Component.m_237115_("item.voyager_horror.return")
                    .m_130940_(ChatFormatting.DARK_RED));

            // Puts the named item into the first empty slot of the home container. With no
            // container or no free slot it goes to the player.
            Container chest = findHomeContainer(player, level);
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

        private static void footsteps(ServerPlayer player, ServerLevel level, RandomSource random)
        {
            Vec3 look = player.m_20154_();
            // A horizontal vector perpendicular to the look, obtained by swapping x and z and
            // negating one, then normalised.
            Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
            for (int i = 0; i < 5; i++)
            {
                // Each of the five steps is 5 blocks to a random side and 2 to 6 blocks behind the
                // player, so they sound as if they come from behind.
                Vec3 step = player.m_20182_()
                        .m_82549_(side.m_82490_(random.m_188499_() ? 5.0D : -5.0D))
                        .m_82549_(look.m_82490_(-2.0D - i));
                BlockPos pos = BlockPos.m_274446_(step);
                level.m_5594_(null, pos, SoundEvents.f_11997_, SoundSource.HOSTILE, 0.8F, 0.55F + (random.m_188501_() * 0.2F));
            }
        }

        private static void nearbyMining(ServerPlayer player, ServerLevel level, RandomSource random)
        {
            // Skips only when the player has not mined recently, is above y 55 and can see the
            // sky.
            if (!recentlyMined(player, level) && player.m_20183_().m_123342_() > 55 && level.m_45527_(player.m_20183_()))
            {
                return;
            }

            for (int i = 0; i < 5; i++)
            {
                BlockPos pos = player.m_20183_().m_7918_(random.m_188503_(15) - 7, random.m_188503_(7) - 3, random.m_188503_(15) - 7);
                if (canCarve(level, pos))
                {
                    level.m_46961_(pos, false);
                    level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.HOSTILE, 0.9F, 0.45F);
                    return;
                }
            }
        }

        private static void undergroundTunnel(ServerPlayer player, ServerLevel level, RandomSource random)
        {
            // Runs when the player mined recently, or is at y 50 or below without sky. The tunnel
            // is 8 to 17 blocks long and starts 16 to 35 blocks away.
            if (!recentlyMined(player, level) && (player.m_20183_().m_123342_() > 50 || level.m_45527_(player.m_20183_())))
            {
                return;
            }

            BlockPos start = randomTunnelStart(level, player.m_20183_(), random);
            if (start == null)
            {
                return;
            }

            // Same single-axis choice as torchTrail: one boolean picks the axis, and a second
            // picks the sign.
            int dx = random.m_188499_() ? (random.m_188499_() ? 1 : -1) : 0;
            int dz = dx == 0 ? (random.m_188499_() ? 1 : -1) : 0;
            carveTunnel(level, start, dx, dz, 8 + random.m_188503_(10), random);
            level.m_5594_(null, start, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.35F);
        }

        private static void cliffPush(ServerPlayer player,
                                      ServerLevel level,
                                      RandomSource random,
                                      CompoundTag data)
        {
            // Skips creative and spectator players. Only 35 percent of calls go on.
            if (player.m_7500_() || player.m_5833_() || random.m_188501_() > 0.35F)
            {
                return;
            }

            long now = level.m_46467_();
            // At most one push per 6000 ticks.
            if (now - data.m_128454_("LastCliffPush") < 6000L)
            {
                return;
            }

            // The player must be standing on a block. A player who is airborne or falling is not
            // pushed.
            if (level.m_46859_(player.m_20183_().m_7495_()))
            {
                return;
            }

            // The first adjacent cell that counts as a drop by isCliffDrop gets the push, with
            // 0.75 sideways and 0.12 upward added to the velocity.
            for (Direction direction : shuffledHorizontalDirections(random))
            {
                BlockPos edge = player.m_20183_().m_121945_(direction);
                if (!isCliffDrop(level, edge))
                {
                    continue;
                }

                player.m_20256_(player.m_20184_().m_82520_(direction.m_122429_() * 0.75D, 0.12D, direction.m_122431_() * 0.75D));
                // Marks the player as hurt so its new velocity is sent to its client.
                player.f_19864_ = true;
                data.m_128356_("LastCliffPush", now);
                level.m_5594_(null, player.m_20183_().m_5484_(direction.m_122424_(), 2), SoundEvents.f_12562_, SoundSource.HOSTILE, 0.9F, 0.35F);
                return;
            }
        }

        // --- COPY-PASTE HOME ---------------------------------------------
        private static void copyHome(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data) {
            // Runs until one copy succeeds. The copied blocks are not recorded, so nothing removes
            // them later.
            if (data.m_128471_("CopyDone")) return;
            BlockPos source = homeCenter(player, level);
            // The destination is 70 to 120 blocks from the player, not from home.
            BlockPos destGround = randomSurfaceNear(level, player.m_20183_(), 70, 120, random);
            if (destGround == null) return;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            int copied = 0;
            for (int x = -5; x <= 5; x++) {
                for (int y = -1; y <= 6; y++) {
                    for (int z = -5; z <= 5; z++) {
                        BlockPos searched = source.m_7918_(x, y, z);
                        if (!level.m_46805_(searched)) continue;
                        BlockState state = level.m_8055_(searched);
                        // Skips air, block entities and anything not house-like, so containers and
                        // their contents are never copied.
                        if (state.m_60795_() || state.m_155947_() || !looksLikeHouseBlock(state)) continue;
                        cursor.m_122178_(destGround.m_123341_() + x, destGround.m_123342_() + 1 + y, destGround.m_123343_() + z);
                        // Writes only into air or cells passing canOverwrite, so the copy is
                        // partial where terrain blocks it.
                        if (canOverwrite(level, cursor)) { level.m_7731_(cursor, state, 3); copied++; }
                    }
                }
            }
            // More than 16 copied blocks counts as success. Fewer leaves CopyDone unset, so a
            // later roll can place another partial copy.
            if (copied > 16) {
                data.m_128379_("CopyDone", true);
                level.m_5594_(null, destGround, SoundEvents.f_12559_, SoundSource.HOSTILE, 0.8F, 0.25F);
            }
        }

        // --- WINDOW PEEK -------------------------------------------------
        private static void windowPeek(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos home = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, home, 22, FearEvents::isWindowBlock);
            shuffle(windows, random);
            for (BlockPos window : windows) {
                // Tries windows nearest-first after the shuffle. The first window with a standable
                // outside cell is used even if the spawn fails.
                BlockPos stand = outsideWindowStand(level, window, home);
                if (stand == null) continue;
                WitherSkeleton shadow = spawnShadow(level, stand, 100L, true);
                if (shadow != null) {
                    markDeadlyIf(player, shadow, random);
                    faceBlock(shadow, window);
                    level.m_5594_(null, stand, SoundEvents.f_12559_, SoundSource.HOSTILE, 0.7F, 0.18F);
                }
                return;
            }
            // With no usable window, a distant shadow spawns instead.
            spawnDistantShadow(player, level, random);
        }

        private static void windowFace(ServerPlayer player, ServerLevel level, RandomSource random) {
            if (!isNight(level) || !isPlayerAtHome(player, level)) return;
            // Prefers the window the player is looking at. Otherwise a random window within 22
            // blocks of home is used.
            BlockPos window = windowPlayerIsLookingAt(player, level, 24);
            if (window == null) {
                List<BlockPos> windows = findBlocks(level, homeCenter(player, level), 22, FearEvents::isWindowBlock);
                if (windows.isEmpty()) return;
                shuffle(windows, random);
                window = windows.get(0);
            }
            // Uses home center to decide which side is outside, so the face appears on the far
            // side of the wall.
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
            if (!isNight(level) || !isPlayerAtHome(player, level) || player.m_7500_() || player.m_5833_()) return;
            // A 35 percent roll, only at night, at home, and in survival or adventure.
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
                    faceEntity(shadow, player.m_20182_());
                }
                Vec3 outsideCenter = Vec3.m_82539_(outside);
                level.m_5594_(null, window, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
                level.m_5594_(null, window, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 0.55F);
                // The player is moved to the outside cell's center and takes 3 damage, credited to
                // the shadow or to the player when no shadow spawned.
                player.m_6021_(outsideCenter.f_82479_, outsideCenter.f_82480_, outsideCenter.f_82481_);
                player.m_6469_(level.m_269111_().m_269333_(shadow != null ? shadow : player), 3.0F);
                return;
            }
        }

        private static boolean forceWindowFace(ServerPlayer player, ServerLevel level, RandomSource random, long life) {
            BlockPos center = homeCenter(player, level);
            List<BlockPos> windows = findBlocks(level, center, 24, FearEvents::isWindowBlock);
            // Falls back to windows around the player when none exist within 24 blocks of home.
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
                // Returns true once a stand spot is found, even if no shadow spawned, so the debug
                // fallback does not run.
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
                Vec3 outsideCenter = Vec3.m_82539_(outside);
                level.m_5594_(null, window, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
                level.m_5594_(null, window, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 0.55F);
                player.m_6021_(outsideCenter.f_82479_, outsideCenter.f_82480_, outsideCenter.f_82481_);
                player.m_6469_(level.m_269111_().m_269333_(shadow != null ? shadow : player), 3.0F);
                return true;
            }
            return false;
        }

        private static void barricadeHome(ServerPlayer player, ServerLevel level, RandomSource random) {
            BlockPos center = homeCenter(player, level);
            int placed = 0;
            // Only lower door halves or doors without the half property, so each door is handled
            // once.
            List<BlockPos> doors = findBlocks(level, center, 24, state -> state.m_60734_() instanceof DoorBlock && (!state.m_61138_(DoorBlock.f_52730_) || state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER));
            shuffle(doors, random);
            for (BlockPos door : doors) {
                placed += barricadeOpening(level, center, door, true);
                // Doors stop at 8 planks. Windows continue the same count until it reaches 12.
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
            // An open door is closed first, then planks go outside it.
            if (door && state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_)) {
                level.m_7731_(opening, state.m_61124_(DoorBlock.f_52727_, false), 3);
            }
            Direction outward = outwardDirectionFromCenter(opening, center);
            int placed = 0;
            placed += placeBarricadePlank(level, opening.m_121945_(outward));
            // Doors get three planks: beside the lower half, beside the upper half, and two blocks
            // out. Windows get two.
            if (door) {
                placed += placeBarricadePlank(level, opening.m_7494_().m_121945_(outward));
                placed += placeBarricadePlank(level, opening.m_121945_(outward).m_121945_(outward));
            } else {
                placed += placeBarricadePlank(level, opening.m_7494_().m_121945_(outward));
            }
            return placed;
        }

        private static int placeBarricadePlank(ServerLevel level, BlockPos pos) {
            if (!level.m_46805_(pos) || !level.m_46859_(pos)) return 0;
            level.m_7731_(pos, Blocks.f_50745_.m_49966_(), 3);
            return 1;
        }

        private static Direction outwardDirectionFromCenter(BlockPos pos, BlockPos center) {
            int dx = pos.m_123341_() - center.m_123341_();
            int dz = pos.m_123343_() - center.m_123343_();
            // Ties go to the x axis. Example: dx 3 and dz -3 gives EAST, while directionToward
            // gives NORTH for the same offset.
            if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
            return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
        }

        private static BlockPos outsideWindowStand(ServerLevel level, BlockPos window, BlockPos center) {
            Direction outward = outwardDirectionFromCenter(window, center);
            Direction side = outward.m_122427_();
            BlockPos outside = window.m_121945_(outward);
            // Tried in order: straight out, one and two below that, then each side, then each side
            // one below. The first standable cell wins.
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
            // For 6000 ticks, mobs within 72 blocks are removed every 40 ticks, and new ones
            // nearby are blocked from joining.
            horrorData(player).m_128356_("NoMobsUntil", level.m_46467_() + 6000L);
            int removed = clearNormalMobs(player, level, 72.0D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 1.0F, 0.1F);
            if (removed == 0) level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 0.7F, 0.35F);
        }

        private static void emptyWorld(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // A new empty-world run cannot start while a scream is pending.
            if (data.m_128454_("EmptyWorldScreamAt") > level.m_46467_()) return;
            long until = level.m_46467_() + 1200L;
            data.m_128356_("NoMobsUntil", until);
            data.m_128356_("EmptyWorldScreamAt", until);
            clearNormalMobs(player, level, 96.0D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.get(), SoundSource.HOSTILE, 0.9F, 0.45F);
        }

        private static void updateEmptyWorldScreamer(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long screamAt = data.m_128454_("EmptyWorldScreamAt");
            if (screamAt <= 0L) return;
            // Until the scream tick, mobs within 96 blocks are removed every 5 ticks. At the tick
            // the scream plays once and the key is cleared.
            if (level.m_46467_() < screamAt) {
                clearNormalMobs(player, level, 96.0D);
                return;
            }
            data.m_128473_("EmptyWorldScreamAt");
            showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.6F, 0.9F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.1F);
        }

        private static int clearNormalMobs(ServerPlayer player, ServerLevel level, double radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            // Matches every Mob except asters and entities tagged by the mod. Players are
            // excluded, and each match is discarded.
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
            // The window ends after its tick, and the key is removed so later calls return at the
            // first check.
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
                if (ground == null || !level.m_46859_(ground.m_7494_()) || !level.m_46859_(ground.m_6630_(2))) continue;
                Mob animal = createFakeAnimal(level, random);
                // If the entity could not be created, the event stops at once instead of trying
                // other spots.
                if (animal == null) return;
                animal.m_20035_(ground.m_7494_(), random.m_188501_() * 360F, 0.0F);
                animal.m_6518_(level, level.m_6436_(ground), MobSpawnType.TRIGGERED, null, null);
                animal.m_21557_(true);
                animal.m_21530_();
                animal.m_20049_("voyager_fake_animal");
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
                // Fake animals are discarded 6000 ticks after spawning, regardless of distance.
                if (now - spawnTime > 6000L) {
                    animal.m_146870_();
                    continue;
                }
                double distance = animal.m_20280_(player);
                // 256 is 16 squared. Beyond 16 blocks the animal stays frozen and stares at the
                // player.
                if (distance > 256.0D) {
                    animal.m_21557_(true);
                    faceEntity(animal, player.m_20182_());
                    continue;
                }
                // Between 3.2 and 16 blocks it stays frozen and faces away, so it appears to turn
                // when the player comes close.
                if (distance > 3.2D * 3.2D) {
                    animal.m_21557_(true);
                    Vec3 away = animal.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                    faceEntity(animal, animal.m_20182_().m_82549_(away));
                    continue;
                }
                // Within 3.2 blocks its AI is turned on and it chases. This runs every 10 ticks
                // and hits for 3 damage at most once per 20 ticks.
                animal.m_21557_(false);
                animal.m_21573_().m_5624_(player, 1.2D);
                faceEntity(animal, player.m_20182_());
                long lastAttack = animal.getPersistentData().m_128454_("LastFakeAttack");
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
            // Converts the angle from atan2 of (dz, dx) from radians to degrees, then subtracts
            // 90. Body and head rotation are set to the same value so the mob turns all at once.
            float yaw = (float)(Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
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
            // Runs only at y 50 or below and without sky.
            if (player.m_20183_().m_123342_() > 50 || level.m_45527_(player.m_20183_())) return;
            miningFallTunnel(player, level, random, false);
        }

        private static void miningFallTunnel(ServerPlayer player, ServerLevel level, RandomSource random, boolean force) {
            BlockPos feet = player.m_20183_();
            // Needs at least 8 blocks above the world's minimum height, so the pit and tunnel stay
            // above the lowest layers.
            if (feet.m_123342_() < level.m_141937_() + 8) return;
            Direction direction = shuffledHorizontalDirections(random).get(0);
            int drop = 3 + random.m_188503_(2); // 3 - 4 blocks below floor
            int forwardReach = 3 + random.m_188503_(2); // 3-4 blocks before shaft
            int backReach = 1 + random.m_188503_(2);    // 1-2 blocks behind shaft
            int halfWidth = 2 + random.m_188503_(2);    // 5-7 blocks wide
            // The landing is 3 or 4 blocks down and one block forward. It and the block above are
            // forced to air after the pit is carved.
            BlockPos landing = feet.m_6625_(drop).m_121945_(direction);
            if (!level.m_46805_(landing) || landing.m_123342_() < level.m_141937_() + 4) return;
            carveWideMinefallPit(level, feet, direction, forwardReach, backReach, halfWidth, drop, force, random);
            level.m_7731_(landing, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(landing.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            int length = 12 + random.m_188503_(8); // 12-19 blocks long
            // The tunnel starts at landing depth, one block past the pit's forward reach, and runs
            // straight in the same direction.
            BlockPos tunnelStart = feet.m_6625_(drop).m_5484_(direction, forwardReach + 1);
            carveLongFearTunnel(level, tunnelStart, direction, length);
            // The shadow goes 2 blocks from the tunnel's end, or 3 if that spot is not standable.
            BlockPos shadowPos = tunnelStart.m_5484_(direction, length - 2);
            if (!canShadowStand(level, shadowPos)) shadowPos = tunnelStart.m_5484_(direction, length - 3);
            // When neither spot can hold a standing shadow, the cells are forced clear and a block
            // f_152550_ is laid underneath it if possible.
            if (!canShadowStand(level, shadowPos)) {
                level.m_7731_(shadowPos, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(shadowPos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                if (canCarveOrUse(level, shadowPos.m_7495_())) level.m_7731_(shadowPos.m_7495_(), Blocks.f_152550_.m_49966_(), 3);
            }
            WitherSkeleton shadow = spawnShadow(level, shadowPos, 70L + random.m_188503_(21), true, randomCrawlingPose(random));
            if (shadow != null) faceEntity(shadow, player.m_20182_());
            level.m_5594_(null, feet, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            level.m_5594_(null, landing, STONE_BREAKING_SOUND.get(), SoundSource.HOSTILE, 1.15F, 0.7F);
        }

        private static void carveWideMinefallPit(ServerLevel level, BlockPos center, Direction direction, int forwardReach,
                                                 int backReach, int halfWidth, int drop, boolean force, RandomSource random) {
            Direction side = direction.m_122427_();
            for (int y = 1; y <= drop; y++) {
                // Each layer shrinks. Example: forward 4, back 2, width 3, drop 4 gives layers
                // (4,2,3), (4,1,3), (3,1,2) and (3,1,2).
                int layerForward = Math.max(1, forwardReach - ((y - 1) / 2));
                int layerBack = Math.max(1, backReach - (y / 2));
                int layerWidth = Math.max(1, halfWidth - ((y - 1) / 2));
                for (int f = -layerBack; f <= layerForward; f++) {
                    for (int w = -layerWidth; w <= layerWidth; w++) {
                        // Corner cells are skipped on a coin flip so the pit edge looks rough.
                        boolean roughCorner = Math.abs(f) == layerForward && Math.abs(w) == layerWidth;
                        if (roughCorner && random.m_188499_()) {
                            continue;
                        }
                        BlockPos pos = center.m_5484_(direction, f).m_5484_(side, w).m_6625_(y);
                        // Forced runs also accept cells that are already air via canCarveOrUse.
                        // Otherwise only canCarve blocks are cleared.
                        if (level.m_46805_(pos) && (force ? canCarveOrUse(level, pos) : canCarve(level, pos))) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
                BlockPos soundPos = center.m_6625_(y).m_5484_(direction, Math.min(layerForward, 1));
                level.m_5594_(null, soundPos, SoundEvents.f_12442_, SoundSource.HOSTILE, 1.0F, 0.22F + y * 0.04F);
            }
        }

        private static void carveLongFearTunnel(ServerLevel level, BlockPos start, Direction direction, int length) {
            Direction side = direction.m_122427_();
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
                // A wall torch is tried at steps 1, 5, 9 and so on.
                if (i % 4 == 1) {
                    placeTunnelWallTorch(level, base, direction.m_122429_(), direction.m_122431_(), level.f_46441_);
                }
            }
        }

        private static void dragUnderground(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Runs on a 28 percent roll, only in survival or adventure, and pulls the player 2 to
            // 4 blocks down.
            if (player.m_7500_() || player.m_5833_() || random.m_188501_() > 0.28F) {
                return;
            }
            int depth = 2 + random.m_188503_(3);
            dragUndergroundToDepth(player, level, random, depth, false);
        }

        private static boolean dragUndergroundToDepth(ServerPlayer player, ServerLevel level, RandomSource random, int depth, boolean force) {
            BlockPos feet = player.m_20183_();
            // Unless forced, the player must be standing on a block.
            if (!force && level.m_46859_(feet.m_7495_())) {
                return false;
            }
            // The pocket must stay at least 3 blocks above the world's minimum height, so the
            // depth plus 4 is checked before carving.
            if (feet.m_123342_() < level.m_141937_() + depth + 4) {
                return false;
            }
            // Both pocket cells must be air or carvable. The player lands in that two-block gap.
            BlockPos pocket = feet.m_6625_(depth);
            if (!level.m_46805_(pocket) || pocket.m_123342_() < level.m_141937_() + 3) {
                return false;
            }
            if (!canCarveOrUse(level, pocket) || !canCarveOrUse(level, pocket.m_7494_())) {
                return false;
            }
            level.m_7731_(pocket, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(pocket.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            // Each side cell is widened on a coin flip, only if carvable.
            for (Direction direction : shuffledHorizontalDirections(random)) {
                BlockPos side = pocket.m_121945_(direction);
                if (canCarve(level, side) && random.m_188499_()) {
                    level.m_7731_(side, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            Vec3 target = Vec3.m_82539_(pocket);
            level.m_5594_(null, feet, JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.2F, 0.75F);
            level.m_5594_(null, feet, SoundEvents.f_11993_, SoundSource.HOSTILE, 1.1F, 0.35F);
            // The teleport comes after carving so the player lands in empty space, then takes 2
            // damage.
            player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
            player.m_6469_(level.m_269111_().m_269425_(), 2.0F);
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
            // Returns true once the player was moved, even when no side had room for a shadow.
            return true;
        }

        private static void carveSmallChamber(ServerLevel level, BlockPos chamber) {
            // Clears a 5 by 4 by 5 space above the given position, keeping blocks that cannot be
            // carved.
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
            // Aims 7 blocks along the full look vector, then drops to foot height, so looking up
            // or down still places it at ground level.
            Vec3 target = player.m_146892_().m_82549_(player.m_20154_().m_82490_(7.0));
            BlockPos pos = BlockPos.m_274561_(target.f_82479_, player.m_20186_(), target.f_82481_);
            if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                pos = surfaceAt(level, pos);
                if (pos != null) pos = pos.m_7494_();
            }
            if (pos == null) return;
            // Life 400 is below 600 and kept as given. The sound plays even if no shadow spawned.
            WitherSkeleton shadow = spawnShadow(level, pos, 400L);
            if (shadow != null) {
                markDeadlyIf(player, shadow, random);
                faceEntity(shadow, player.m_20182_());
            }
            level.m_5594_(null, pos, GHOST_SOUND.get(), SoundSource.HOSTILE, 0.9F, 0.75F);
        }

        private static void setHomeFire(ServerPlayer player, ServerLevel level, RandomSource random) {
            // Does nothing when the game rule f_46131_ is off.
            if (!isPlayerAtHome(player, level) || !level.m_46469_().m_46207_(GameRules.f_46131_)) {
                return;
            }
            BlockPos center = homeCenter(player, level);
            int fires = 0;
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
                // Tries the four sides and the top of each matching block. Each air cell lights on
                // a one in three roll, up to three fires.
                for (BlockPos side : List.of(pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_(), pos.m_7494_())) {
                    if (level.m_46859_(side) && random.m_188503_(3) == 0) {
                        level.m_7731_(side, Blocks.f_50083_.m_49966_(), 3);
                        level.m_5594_(null, side, SoundEvents.f_11942_, SoundSource.HOSTILE, 1.0F, 0.55F);
                        fires++;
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
                // 196 is 14 squared, so fires start 14 or more blocks from home within a 42-block
                // box.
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
                        // The sound plays only when the sixth fire is placed. Fewer fires light
                        // silently.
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
            for (int attempt = 0; attempt < 16; attempt++) {
                BlockPos ground = randomSurfaceNear(level, home, 6, 16, random);
                if (ground == null) {
                    continue;
                }
                BlockPos chestPos = ground.m_7494_();
                // Tries 16 spots 6 to 16 blocks from home. The chest needs two free cells and the
                // book goes into slot 13.
                if (!level.m_46805_(chestPos)
                        || !level.m_46859_(chestPos)
                        || !level.m_46859_(chestPos.m_7494_())) {
                    continue;
                }
                level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
                if (level.m_7702_(chestPos) instanceof Container chest) {
                    chest.m_6836_(13, nextStoryBook(data));
                    chest.m_6596_();
                }
                return;
            }
        }

        private static ItemStack nextStoryBook(CompoundTag data) {
            int index = data.m_128451_("StoryBookIndex");
            // The index goes up on every call and is never reset, so the books cycle. Example:
            // index 7 gives title "666, 666" and page key story.2.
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
            // Both arrays have five entries, and the modulus keeps the index in range.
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
                    // The slot is random within the container's size; the Math.max keeps the bound
                    // at least 1.
                    chest.m_6836_(random.m_188503_(Math.max(1, chest.m_6643_())), item);
                    chest.m_6596_();
                }
                return;
            }
        }

        private static void revealRitual(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // The first reveal builds the tomb and hands over the cross. Later calls become hints.
            if (data.m_128471_("RitualKnown")) {
                ritualHint(player, level, data);
                return;
            }
            data.m_128379_("RitualKnown", true);
            ensureTomb(level);
            placeCrossInChest(player, level);
            placeRitualPaper(player, level);
            data.m_128356_("NextRitualHint", level.m_46467_() + 3600L);
            player.m_213846_(Component.m_237113_("666, 666").m_130940_(ChatFormatting.DARK_RED));
        }

        private static void ritualHint(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long now = level.m_46467_();
            if (!data.m_128471_("RitualKnown")) {
                revealRitual(player, level, data);
                return;
            }
            // Hints are spaced 2400 to 4199 ticks apart. Each hint places a paper on a 65 percent
            // roll and always sends the coordinates in chat.
            if (now < data.m_128454_("NextRitualHint")) {
                return;
            }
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
            // Uses the first empty slot of the home container. With no container or no free slot,
            // no paper is placed.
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
            // The cross goes to the player when no home container has a free slot.
            player.m_36356_(cross);
        }

        private static void nightWithoutSleep(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isNight(level)) {
                return;
            }
            long day = level.m_46468_() / 24000L;
            // One sleepless mark per night. tryBreakSleep at phase 4 then wakes the player every
            // time they sleep that day.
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
            // The cross is used up unless the player's abilities flag f_35937_ is set.
            if (!player.m_150110_().f_35937_) {
                cross.m_41774_(1);
                player.m_21008_(hand, cross);
            }
            // When the clicked y is above the world's minimum height the cross is built on the
            // clicked block; otherwise on the surface at the tomb.
            BlockPos base = clicked.m_123342_() > level.m_141937_() ? clicked : surfaceAt(level, new BlockPos(TOMB_X, 0, TOMB_Z));
            if (base == null) {
                base = new BlockPos(TOMB_X, level.m_5736_(), TOMB_Z);
            }
            placeCross(level, base.m_7494_());
            removeNearbyShadows(player, level, 96.0D);
            removeNearbyFakeAnimals(player, level, 96.0D);
            player.m_213846_(Component.m_237115_("message.voyager_horror.free").m_130940_(ChatFormatting.GRAY));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12556_, SoundSource.HOSTILE, 0.8F, 1.4F);
        }

        private static void updateDontTurn(ServerPlayer player, ServerLevel level, CompoundTag data) {
            long until = data.m_128454_("DontTurnUntil");
            if (until <= 0) {
                return;
            }
            if (level.m_46467_() > until) {
                data.m_128473_("DontTurnUntil");
                return;
            }
            float startYaw = data.m_128457_("DontTurnYaw");
            // The yaw difference is wrapped to -180 to 180 before the absolute value. Example:
            // start 10 and now -100 wraps to 110, which is 105 or more, so it triggers.
            float delta = Math.abs(Mth.m_14177_(player.m_146908_() - startYaw));
            if (delta < 105.0F) {
                return;
            }
            data.m_128473_("DontTurnUntil");
            spawnBehindForDontTurn(player, level, 90L);
        }

        private static void spawnBehindForDontTurn(ServerPlayer player, ServerLevel level, long life) {
            // 4.5 blocks behind along the look, at foot height. If blocked, the surface there is
            // used, and if there is none the shadow is skipped.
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
            // Plays a rumble every 80 ticks once the player is 8 or more blocks below the warned
            // y.
            if (player.m_20183_().m_123342_() <= warnedY - 8 && level.m_46467_() % 80L == 0L) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12442_, SoundSource.HOSTILE, 0.8F, 0.28F);
            }
        }

        private static void updateHomeMemory(ServerPlayer player, ServerLevel level, CompoundTag data) {
            if (!isPlayerAtHome(player, level)) {
                return;
            }
            // Home memory is gained every 40 ticks, two per call at night. Example: 11 night calls
            // reach 22, which passes the 20 needed for bonus events.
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
            // Adds 20 per call while looking at a window. 80 means four consecutive looks, after
            // which a 35 percent roll can show a face.
            int stareTicks = data.m_128451_("WindowStareTicks") + 20;
            data.m_128405_("WindowStareTicks", stareTicks);
            // A face spawns at most once every 2400 ticks.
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
            // Until the end tick, mobs within 80 blocks are removed every 40 ticks. When it ends,
            // one sound plays 6 blocks behind.
            if (level.m_46467_() <= until) {
                clearNormalMobs(player, level, 80.0D);
                return;
            }
            data.m_128473_("SilenceUntil");
            Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(6.0));
            level.m_5594_(null, BlockPos.m_274446_(behind), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.4F, 0.45F);
        }

        private static void somethingChanged(ServerPlayer player, ServerLevel level, CompoundTag data) {
            // A coin flip picks notYoursItem. Otherwise the bed moves at phase 2 or higher, and
            // floating bedrock appears below that.
            if (level.f_46441_.m_188499_()) {
                notYoursItem(player, level, level.f_46441_);
            } else if (phaseFor(data.m_128451_("Fear")) >= 2) {
                movedBed(player, level, level.f_46441_);
            } else {
                floatingBedrock(player, level, level.f_46441_, data);
            }
        }

        private static void tryBreakSleep(ServerPlayer player, ServerLevel level, RandomSource random, CompoundTag data, int phase) {
            if (!player.m_5803_()) {
                return;
            }

            if (!isNight(level)) {
                return;
            }

            long day = level.m_46468_() / 24000L;
            // The sleepless check comes first, so a sleepless night wakes the player on every
            // attempt, ignoring LastSleepBreak.
            if (phase >= 4 && data.m_128454_("SleeplessDay") == day) {
                player.m_6145_(true, true);
                player.m_213846_(Component.m_237115_("message.voyager_horror.not_alone").m_130940_(ChatFormatting.DARK_RED));
                footsteps(player, level, random);
                return;
            }
            // At phase 3 and above, a 3.5 percent chance per tick wakes the player into a false
            // dawn, and the day is marked.
            if (phase >= 3 && random.m_188501_() < 0.035F) {
                data.m_128356_("LastSleepBreak", day);
                player.m_6145_(true, true);
                falseDawn(player, level, random);
                return;
            }
            // The plain wake-up rolls 4.5 percent per tick at phase 3 or higher, otherwise 2.5
            // percent, and happens at most once per day.
            float breakChance = phase >= 3 ? 0.045F : 0.025F;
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
                // Any life below 200 is read as 200, so a short requested life such as 55 still
                // lasts 200 ticks unless another rule ends it sooner.
                long life = Math.max(200L, shadow.getPersistentData().m_128454_("Life"));
                boolean breachChaser = shadow.getPersistentData().m_128471_("BreachChaser");
                // Being within 8 blocks, 64 squared, ends close-trap shadows. Chasers ignore this
                // rule.
                boolean closeTrap = !breachChaser
                        && shadow.getPersistentData().m_128471_("DisappearWhenClose")
                        && player.m_20280_(shadow) < 64.0D;
                boolean lookedAt = isPlayerLookingAt(player, shadow);

                // Shadows within 80 blocks are turned to face the player before any removal check.
                if (player.m_20280_(shadow) < 80.0D * 80.0D) {
                    faceEntity(shadow, player.m_20182_());
                }

                // Asters carry the shadow tag too, but only get turned here. updateAster manages
                // them.
                if (shadow.m_19880_().contains("voyager_aster")) {
                    continue;
                }
                // Flash shadows are removed at their deadline, and the check stops there so they
                // cannot kill.
                long flashUntil = shadow.getPersistentData().m_128454_("ShadowFlashUntil");
                if (flashUntil > 0L) {
                    if (now >= flashUntil) {
                        shadow.m_146870_();
                    }
                    continue;
                }

                // A chaser moves every 10 ticks and kills on contact within 2.35 blocks. Creative
                // and spectator players are spared, but the chaser is still removed.
                if (breachChaser) {
                    updateBreachChaser(player, level, shadow);
                    if (player.m_20280_(shadow) < 2.35D * 2.35D) {
                        shadow.m_146870_();
                        if (!player.m_7500_() && !player.m_5833_()) {
                            killPlayerWithJumpscare(player, level, shadow);
                        }
                    }
                    continue;
                }

                // A deadly shadow kills when looked at, then is removed.
                if (lookedAt && shadow.getPersistentData().m_128471_("DeadlyWhenSeen")) {
                    shadow.m_146870_();
                    if (!player.m_7500_() && !player.m_5833_()) {
                        killPlayerWithJumpscare(player, level, shadow);
                    }
                    continue;
                }

                // Looking at one tree shadow removes all of them.
                if (lookedAt && shadow.m_19880_().contains("voyager_tree_shadow")) {
                    removeTreeShadows(player, level);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12561_, SoundSource.HOSTILE, 0.8F, 0.2F);
                    continue;
                }

                // Otherwise a looked-at shadow has a 26 or 36 percent chance to become a flash
                // face right in front of the player.
                if (lookedAt && level.f_46441_.m_188501_() < shadowFaceFlashChance(player)) {
                    shadow.m_146870_();
                    flashShadowInFront(player, level);
                    continue;
                }

                // The remaining shadows are removed when their life ends, when looked at, or when
                // the close trap triggers.
                if (now - spawnTime > life || lookedAt || closeTrap) {
                    shadow.m_146870_();
                }
            }
        }
        private static float shadowFaceFlashChance(ServerPlayer player) {
            int phase = phaseFor(horrorData(player).m_128451_("Fear"));
            // 0.36 at phase 3 or higher, otherwise 0.26.
            return phase >= 3 ? 0.36F : 0.26F;
        }

        private static void flashShadowInFront(ServerPlayer player, ServerLevel level) {
            Vec3 look = player.m_20154_().m_82541_();
            // Tries 2.2, 2.8 and 3.4 blocks ahead, each at foot height, one below and one above.
            // The first spot with two free cells is used.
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
                    // Life 30 is below 200, so the flash deadline of 24 ticks ends it first.
                    WitherSkeleton flash = spawnShadow(level, pos, 30L, false, false);
                    if (flash == null) {
                        return;
                    }
                    flash.m_20242_(true);
                    // updateShadows removes it once the deadline is reached.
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
            if (flat.m_82556_() < 0.01D) {
                return;
            }

            // Moves 0.18 blocks per call, and calls come every 10 ticks, so it closes about 0.36
            // blocks per second.
            Vec3 step = flat.m_82541_().m_82490_(0.18D);
            double nextX = shadow.m_20185_() + step.f_82479_;
            double nextZ = shadow.m_20189_() + step.f_82481_;
            BlockPos next = BlockPos.m_274561_(nextX, shadow.m_20186_(), nextZ);
            // Blocked cells in the path are cleared when carvable, so the chaser digs through
            // walls.
            if (level.m_46805_(next) && level.m_46859_(next) && level.m_46859_(next.m_7494_())) {
                // Moving through air/caves.
            } else {
                if (canCarve(level, next)) {
                    level.m_7731_(next, Blocks.f_50016_.m_49966_(), 3);
                }
                if (canCarve(level, next.m_7494_())) {
                    level.m_7731_(next.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
                }
            }

            // Its position is set directly. Velocity is set too and flagged so clients see the
            // movement.
            shadow.m_6021_(nextX, shadow.m_20186_(), nextZ);
            shadow.m_20334_(step.f_82479_, 0.0D, step.f_82481_);
            shadow.f_19812_ = true;
            if (level.m_46467_() % 12L == 0L) {
                level.m_5594_(null, shadow.m_20183_(), SoundEvents.f_11997_, SoundSource.HOSTILE, 0.65F, 0.45F);
            }
        }

        private static boolean isPlayerLookingAt(ServerPlayer player, LivingEntity entity) {
            Vec3 eyes = player.m_146892_();
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
            Vec3 toTarget = target.m_82546_(eyes);
            // Targets beyond 72 blocks are ignored.
            if (toTarget.m_82556_() > 72.0D * 72.0D) {
                return false;
            }
            double dot = player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_());
            // A dot product above 0.965 is about 15 degrees, and line of sight is also required.
            return dot > 0.965D && player.m_142582_(entity);
        }

        private static boolean isPlayerLookingAtAster(ServerPlayer player, LivingEntity entity) {
            Vec3 eyes = player.m_146892_();
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
            Vec3 toTarget = target.m_82546_(eyes);
            if (toTarget.m_82556_() > 96.0D * 96.0D) {
                return false;
            }
            // Aster should only react when clearly and intentionally looked at.
            double dot = player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_());
            return dot > 0.985D && player.m_142582_(entity);
        }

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
                // Skips windows closer than 1.5 blocks or beyond the radius. Among windows within
                // about 10 degrees of the look, the nearest is returned.
                if (distance < 1.5D || distance > radius || !level.m_46805_(window)) {
                    continue;
                }
                double dot = look.m_82526_(toTarget.m_82541_());
                // 0.985 is roughly a 10-degree cone.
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
            // Any life above 600 is replaced by 240 to 360 ticks. Example: 1600 becomes something
            // like 300, while 400 stays 400.
            long actualLife = life > 600L ? 240L + level.f_46441_.m_188503_(121) : life;
            shadow.getPersistentData().m_128356_("Life", actualLife);
            shadow.getPersistentData().m_128379_("DisappearWhenClose", disappearWhenClose);
            // The crawling flag is applied only to ShadowEntity instances.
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
            showJumpscareImage(player, level.f_46441_.m_188503_(3), 84);
            level.m_5594_(null, player.m_20183_(), JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 2.4F, 0.9F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.1F, 1.2F);
            // Damage of 1000 credited to the attacker, so it kills through most protection.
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
            if (!clicked.equals(door) && !clicked.equals(door.m_7494_())) {
                return false;
            }

            BlockState state = level.m_8055_(door);
            Direction facing = state.m_61138_(DoorBlock.f_52726_) ? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
            // The first click seals the far side with a block and marks the door opened. The
            // second click digs a shaft and clears the data.
            if (!data.m_128471_("ForbiddenDoorOpened")) {
                data.m_128379_("ForbiddenDoorOpened", true);
                BlockPos wall = door.m_121945_(facing);
                if (level.m_46805_(wall) && level.m_46859_(wall)) {
                    level.m_7731_(wall, Blocks.f_152589_.m_49966_(), 3);
                }
                level.m_5594_(null, door, SoundEvents.f_12627_, SoundSource.HOSTILE, 0.7F, 0.3F);
                return true;
            }

            // The shaft goes 10 blocks down from the cell past the door, with a torch block every
            // 4 levels, on the next cell out.
            BlockPos start = door.m_121945_(facing);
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
            // Caps at 12 entries and places only into loaded air.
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
            // Removes only after the deadline has passed, not at it.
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
                // Only blocks still matching the placed types are cleared, so something the player
                // changed there stays.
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
            // The cap of 240 limits how many indexed keys one village can write.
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

            // Stops at the first recorded block within 34 blocks of the player, so the village
            // vanishes as the player approaches.
            boolean close = false;
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(
                        data.m_128451_("FakeVillageX" + i),
                        data.m_128451_("FakeVillageY" + i),
                        data.m_128451_("FakeVillageZ" + i)
                );
                // Uses 3D distance from the player's block position.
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
            // Caps the room at 96 recorded blocks.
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
            if (until <= 0L || level.m_46467_() <= until) {
                return;
            }

            cleanupFloatingBedrockNow(level, data);
        }

        /*
         * Helpers for world carving, tomb placement, container and block searches,
         * surface lookups, and shadow mimicry.
         */
        private static final String DATA_ROOT = "voyager_horror";
        /**
         * Night covers day time 13000 to 23000 inclusive, taken modulo 24000 in isNight.
         */
        private static final long NIGHT_START = 13000L;
        private static final long NIGHT_END = 23000L;

        private static void cleanupFloatingBedrockNow(ServerLevel level, CompoundTag data) {
            int count = data.m_128451_("FloatingBedrockCount");
            for (int i = 0; i < count; i++) {
                BlockPos pos = new BlockPos(data.m_128451_("FloatingBedrockX" + i), data.m_128451_("FloatingBedrockY" + i), data.m_128451_("FloatingBedrockZ" + i));
                if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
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
                        // Width is applied across the travel axis, so the tunnel is 3 wide and 2
                        // high.
                        BlockPos pos = dz != 0 ? base.m_7918_(w, y, 0) : base.m_7918_(0, y, w);
                        if (canCarve(level, pos)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
                // A wall torch is tried on the first step and every fourth step after.
                if (i % 4 == 0) {
                    placeTunnelWallTorch(level, base, dx, dz, random);
                }
            }
        }

        private static BlockPos randomTunnelStart(ServerLevel level, BlockPos playerPos, RandomSource random) {
            for (int attempt = 0; attempt < 18; attempt++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // 16 to 35 blocks out in a random direction, within 3 blocks of the player's y.
                int distance = 16 + random.m_188503_(20);
                BlockPos start = playerPos.m_7918_(Mth.m_14107_(Math.cos(angle) * distance), random.m_188503_(7) - 3, Mth.m_14107_(Math.sin(angle) * distance));
                // 196 is 14 squared, a minimum distance that floors in the casts can pull the
                // start toward.
                if (level.m_46805_(start) && start.m_123331_(playerPos) >= 196.0
                        && (canCarve(level, start) || canCarve(level, start.m_7494_()) || canCarve(level, start.m_7495_()))) {
                    return start;
                }
            }
            return null;
        }

        private static void placeTunnelWallTorch(ServerLevel level, BlockPos base, int dx, int dz, RandomSource random) {
            // Torches face across the tunnel, and the order of the two walls is shuffled.
            List<Direction> facings = dz != 0 ? new ArrayList<>(List.of(Direction.EAST, Direction.WEST)) : new ArrayList<>(List.of(Direction.SOUTH, Direction.NORTH));
            shuffle(facings, random);
            for (Direction facing : facings) {
                // The support is the cell behind the torch, found by stepping opposite its facing.
                BlockPos torch = dz != 0 ? base.m_7918_(facing == Direction.EAST ? -1 : 1, 1, 0) : base.m_7918_(0, 1, facing == Direction.SOUTH ? -1 : 1);
                BlockPos support = torch.m_121945_(facing.m_122424_());
                // Places the torch only on an empty cell backed by a loaded support that blocks
                // motion. If neither wall qualifies, the step gets no torch.
                if (level.m_46859_(torch) && level.m_46805_(support) && level.m_8055_(support).m_280555_()) {
                    level.m_7731_(torch, Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, facing), 3);
                    return;
                }
            }
        }

        private static void ensureTomb(ServerLevel level) {
            ChunkPos chunkPos = new ChunkPos(new BlockPos(TOMB_X, 0, TOMB_Z));
            // The chunk at the tomb is requested first, so the loaded check in surfaceAt can pass
            // even far from players.
            level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
            BlockPos ground = surfaceAt(level, new BlockPos(TOMB_X, 0, TOMB_Z));
            if (ground == null) {
                ground = new BlockPos(TOMB_X, level.m_5736_(), TOMB_Z);
            }
            // A 7 by 9 platform one block above ground, with a 3 by 5 raised block layer on top in
            // the middle.
            for (int x = -3; x <= 3; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos pos = ground.m_7918_(x, 1, z);
                    level.m_7731_(pos, Blocks.f_50222_.m_49966_(), 3);
                    if (Math.abs(x) <= 1 && Math.abs(z) <= 2) {
                        level.m_7731_(pos.m_7494_(), Blocks.f_152589_.m_49966_(), 3);
                    }
                }
            }
            // One block at each end of the raised middle.
            level.m_7731_(ground.m_7918_(0, 2, -3), Blocks.f_50139_.m_49966_(), 3);
            level.m_7731_(ground.m_7918_(0, 2, 3), Blocks.f_50139_.m_49966_(), 3);
        }

        private static void placeCross(ServerLevel level, BlockPos base) {
            // Two blocks high, with one arm block to each side of the upper one.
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
            // If home is the player's own position, a 12-block search there is tried; otherwise
            // returns null.
            return center.equals(playerPos) ? findContainer(level, playerPos, 12) : null;
        }

        private static BlockPos homeCenter(ServerPlayer player, ServerLevel level) {
            // The respawn point is used only when it is in the current dimension.
            BlockPos respawn = player.m_8961_();
            if (respawn != null && player.m_8963_().equals(level.m_46472_())) {
                return respawn;
            }
            // Next choice is the nearest bed within 40 blocks; otherwise the player's own block,
            // which makes isPlayerAtHome true everywhere.
            BlockPos nearbyBed = findBed(level, player.m_20183_(), 40);
            if (nearbyBed != null) {
                return nearbyBed;
            }
            return player.m_20183_();
        }

        private static boolean isPlayerAtHome(ServerPlayer player, ServerLevel level) {
            // 30 blocks in 3D distance, compared squared.
            return player.m_20183_().m_123331_(homeCenter(player, level)) <= 30.0 * 30.0;
        }

        private static boolean isNearTomb(BlockPos pos) {
            return Math.abs(pos.m_123341_() - TOMB_X) <= 8 && Math.abs(pos.m_123343_() - TOMB_Z) <= 8;
        }

        private static Container findContainer(ServerLevel level, BlockPos center, int radius) {
            BlockPos pos = nearestContainerPos(level, center, radius);
            return pos == null ? null : (Container) level.m_7702_(pos);
        }

        private static BlockPos nearestContainerPos(ServerLevel level, BlockPos center, int radius) {
            List<BlockPos> candidates = new ArrayList<>();
            // Scans a (2r+1) by 13 by (2r+1) box. At r 24 that is 31213 positions.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
                if (level.m_46805_(pos) && level.m_7702_(pos) instanceof Container) {
                    candidates.add(pos.m_7949_());
                }
            }
            // Sorted by distance to the center, so the nearest container comes first.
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
            // The vertical range is -6 to 6 here, while findBlocks uses -6 to 8.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
                if (level.m_46805_(pos) && predicate.test(level.m_8055_(pos))) {
                    double distance = pos.m_123331_(center);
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
            // Matching positions are copied, because the loop reuses one mutable position.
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
                // Ring distance from min to max inclusive, with the span kept at least 1.
                int distance = min + random.m_188503_(Math.max(1, max - min + 1));
                int x = center.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
                int z = center.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
                BlockPos pos = surfaceAt(level, new BlockPos(x, 0, z));
                if (pos != null) {
                    return pos;
                }
            }
            // After 12 failures it returns the surface at the center itself, which ignores the
            // minimum distance.
            return surfaceAt(level, center);
        }

        private static BlockPos surfaceAt(ServerLevel level, BlockPos pos) {
            if (!level.m_46805_(pos)) {
                return null;
            }
            // Reads the top block of the column from the heightmap and returns the block below it.
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
            BlockPos ground = top.m_7495_();
            // Returns null at or below the world's minimum height, and for unloaded columns.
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
            // Allows air or blocks in the two tags, so copied houses never overwrite solid
            // terrain.
            return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_278411_);
        }

        private static boolean canShadowStand(ServerLevel level, BlockPos pos) {
            // Needs two free cells and a solid non-leaf block below.
            return level.m_46805_(pos) && level.m_46859_(pos) && level.m_46859_(pos.m_7494_())
                    && !level.m_46859_(pos.m_7495_()) && !level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13035_);
        }

        private static boolean canBreachStand(ServerLevel level, BlockPos pos) {
            return level.m_46805_(pos) && level.m_46859_(pos) && level.m_46859_(pos.m_7494_())
                    && !level.m_46859_(pos.m_7495_());
        }

        private static boolean canCarve(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            // Refuses empty cells, block entities, blocks features cannot replace, bedrock, and
            // negative hardness, which marks blocks that cannot be broken.
            return !state.m_60795_() && !state.m_155947_() && !state.m_204336_(BlockTags.f_144287_)
                    && !state.m_60713_(Blocks.f_50752_) && state.m_60800_(level, pos) >= 0.0F;
        }

        private static boolean canCarveOrUse(ServerLevel level, BlockPos pos) {
            return level.m_46859_(pos) || canCarve(level, pos);
        }

        private static boolean canBreakForBreach(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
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
            // Ties go to the z axis. Example: dx 3 and dz 3 gives SOUTH.
            if (Math.abs(dx) > Math.abs(dz)) {
                return dx > 0 ? Direction.EAST : Direction.WEST;
            }
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }

        private static boolean isCliffDrop(ServerLevel level, BlockPos edge) {
            // The edge must be loaded and must not block motion. It is a drop only if at least 5
            // of the 9 cells from the edge downward are free, counted contiguously until the first
            // blocking or unloaded cell.
            if (!level.m_46805_(edge) || level.m_8055_(edge).m_280555_()) {
                return false;
            }
            // Example: 6 free cells before a blocking one counts as a drop, while 4 does not.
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
            // Scans 11 by 10 by 11 cells around the point and stops at the first matching block.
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
            float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0F;
            shadow.m_146922_(yaw);
            shadow.m_5616_(yaw);
            shadow.f_20883_ = yaw;
            shadow.f_20885_ = yaw;
        }

        private static boolean isNight(ServerLevel level) {
            // Example: day time 37000 gives 13000, which counts as night.
            long time = level.m_46468_() % 24000L;
            return time >= NIGHT_START && time <= NIGHT_END;
        }

        private static long randomLong(RandomSource random, long minInclusive, long maxInclusive) {
            if (maxInclusive <= minInclusive) {
                return minInclusive;
            }
            // The span is capped at Integer.MAX_VALUE before the cast, and a max at or below min
            // returns min.
            return minInclusive + random.m_188503_((int) Math.min(Integer.MAX_VALUE, maxInclusive - minInclusive + 1));
        }

        private static boolean isUnderground(ServerPlayer player, ServerLevel level) {
            BlockPos pos = player.m_20183_();
            // Needs both a height of 55 or below and a position that cannot see the sky.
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
            // True for 2400 ticks after the last break. A value of 0 means never mined.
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
            // Each copy is a single item. The player's stack is not changed.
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
            // Sets the display color to 0x050505, a near-black.
            stack.m_41698_("display").m_128405_("color", 0x050505);
            return stack;
        }

        private static <T> void shuffle(List<T> list, RandomSource random) {
            for (int i = list.size() - 1; i > 0; i--) {
                // Fisher–Yates shuffle using the level's random, which keeps event choices on the
                // same random source.
                int j = random.m_188503_(i + 1);
                T value = list.get(i);
                list.set(i, list.get(j));
                list.set(j, value);
            }
        }

        private static CompoundTag horrorData(ServerPlayer player) {
            CompoundTag persistent = player.getPersistentData();
            // Creates the sub-compound the first time and returns it, so changes to it persist
            // with the player.
            if (!persistent.m_128441_(DATA_ROOT)) {
                persistent.m_128365_(DATA_ROOT, new CompoundTag());
            }
            return persistent.m_128469_(DATA_ROOT);
        }
    }

}
