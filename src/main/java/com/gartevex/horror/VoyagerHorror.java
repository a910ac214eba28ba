package com.gartevex.horror;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.gartevex.horror.client.VoyagerClientEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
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

@Mod(VoyagerHorror.MODID)
public class VoyagerHorror {
    public static final String MODID = "voyager_horror";

    private static final String PROTOCOL_VERSION = "1";

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    /**
     * The channel accepts a peer only when its version string equals PROTOCOL_VERSION exactly, in
     * both directions. Changing "1" makes clients and servers on the old value refuse to connect,
     * so bump it whenever a packet layout or id changes.
     */
    private static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    public static final RegistryObject<Item> WOODEN_CROSS = ITEMS.register("wooden_cross",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = registerSound("jumpscare");
    public static final RegistryObject<SoundEvent> GHOST_SOUND = registerSound("ghost");
    public static final RegistryObject<SoundEvent> STONE_BREAKING_SOUND = registerSound("stone_breaking");
    public static final RegistryObject<SoundEvent> AMBIENT_SOUND = registerSound("ambient");
    public static final RegistryObject<SoundEvent> ANXIETY_SOUND = registerSound("anxiety");

    public static final RegistryObject<EntityType<ShadowEntity>> SHADOW_ENTITY = ENTITY_TYPES.register(
            "shadow",
            () -> EntityType.Builder.m_20704_(ShadowEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(96)
                    .m_20717_(2)
                    .m_20712_(new ResourceLocation(MODID, "shadow").toString())
    );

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

        // Each deferred register must be attached to the mod bus during construction, or its
        // entries are never registered.
        ITEMS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);

        // The attribute event fires on the mod bus, so it is registered here rather than in
        // FearEvents.
        modEventBus.addListener(VoyagerHorror::registerEntityAttributes);
        registerNetworkPackets();
        // FearEvents is registered as an instance on the Forge game bus, so only its non-static
        // @SubscribeEvent methods are picked up.
        MinecraftForge.EVENT_BUS.register(new FearEvents());
    }

    /**
     * Each sound is registered under the mod namespace with the given name, so the name must match
     * the sound definition the client loads.
     */
    private static RegistryObject<SoundEvent> registerSound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(MODID, name)));
    }

    private static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Both entity types reuse the wither skeleton attribute set. An entity type without an
        // entry here has no attributes to spawn with.
        event.put(SHADOW_ENTITY.get(), WitherSkeleton.m_32166_().m_22265_());
        event.put(ASTER_ENTITY.get(), WitherSkeleton.m_32166_().m_22265_());
    }

    private static void registerNetworkPackets() {
        // Discriminators 0 and 1 are sent on the wire and must match on both sides. Renumbering or
        // reordering these registrations changes the protocol, so PROTOCOL_VERSION must change
        // with it.
        NETWORK.registerMessage(0, JumpscarePacket.class, JumpscarePacket::encode, JumpscarePacket::decode, JumpscarePacket::handle);
        NETWORK.registerMessage(1, SanityPacket.class, SanityPacket::encode, SanityPacket::decode, SanityPacket::handle);
    }

    private static void showJumpscareImage(ServerPlayer player, int variant, int ticks) {
        // Sent only to this one player, never broadcast.
        NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new JumpscarePacket(variant, ticks));
    }

    private static void sendSanityOverlay(ServerPlayer player, int sanity) {
        NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new SanityPacket(sanity));
    }

    private record JumpscarePacket(int variant, int ticks) {
        private static void encode(JumpscarePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.variant);
            buffer.m_130130_(packet.ticks);
        }

        /**
         * Fields are read in the order encode writes them: variant first, then ticks. Swapping
         * either side silently swaps the two values instead of failing.
         */
        private static JumpscarePacket decode(FriendlyByteBuf buffer) {
            return new JumpscarePacket(buffer.m_130242_(), buffer.m_130242_());
        }

        private static void handle(JumpscarePacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // The handler runs off the main thread, so the work is queued onto it. DistExecutor
            // keeps the client-only VoyagerClientEvents class from being touched on a dedicated
            // server. The nested supplier is the form unsafeRunWhenOn expects.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> VoyagerClientEvents.showJumpscare(packet.variant, packet.ticks)));
            // Marked handled right away, even though the queued work has not run yet. The packet
            // is only consumed here, with no reply.
            ctx.setPacketHandled(true);
        }
    }

    private record SanityPacket(int sanity) {
        private static void encode(SanityPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.sanity);
        }

        private static SanityPacket decode(FriendlyByteBuf buffer) {
            return new SanityPacket(buffer.m_130242_());
        }

        private static void handle(SanityPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // Same main-thread and client-only guard as the jumpscare packet, so a dedicated
            // server never reaches VoyagerClientEvents.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> VoyagerClientEvents.setSanity(packet.sanity)));
            ctx.setPacketHandled(true);
        }
    }

    public static final class FearEvents {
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
        private static final String TAG_TEMPORAL_FROZEN = "VoyagerTemporalFrozen";
        private static final String TAG_TEMPORAL_WAS_NO_AI = "VoyagerTemporalWasNoAi";
        private static final String TAG_NEXT_AMBIENT = "NextAmbient";
        private static final String TAG_NEXT_ANXIETY = "NextAnxiety";
        private static final String TAG_LAST_EVENT = "LastEvent";
        /**
         * The tomb position is fixed at these X and Z values, and isNearTomb checks block
         * positions against it.
         */
        private static final int TOMB_X = 666;
        private static final int TOMB_Z = 666;
        /**
         * These lists are static, so one pair is shared by every player and every level. Entries
         * hold a ServerLevel reference and only leave the lists when removed.
         */
        private static final List<PendingChestRestore> PENDING_CHEST_RESTORES = new ArrayList<>();
        private static final List<PendingInventoryRestore> PENDING_INVENTORY_RESTORES = new ArrayList<>();

        private record PendingChestRestore(ServerLevel level, BlockPos pos, List<ItemStack> items, long restoreAt) {
        }

        private record PendingInventoryRestore(UUID playerId, List<ItemStack> items, long restoreAt) {
        }

        @SubscribeEvent
        public void onBlockBreak(BlockEvent.BreakEvent event) {
            Player playerEntity = event.getPlayer();
            // Runs only on the logical server. Client-side events and non-server players leave the
            // horror data untouched.
            if (playerEntity.m_9236_().f_46443_ || !(playerEntity instanceof ServerPlayer player)) return;

            CompoundTag data = horrorData(player);
            data.m_128356_(TAG_LAST_MINED, player.m_284548_().m_46467_());
            // Each broken block adds 1 to the mining memory, capped at 80 and never below 0.
            data.m_128405_(TAG_MINING_MEMORY, Mth.m_14045_(data.m_128451_(TAG_MINING_MEMORY) + 1, 0, 80));
            // Breaking blocks at the tomb after freeing it turns the ending into the cursed one
            if (data.m_128471_(TAG_FREED) && isNearTomb(event.getPos())) {
                // Freed is cleared before CursedEnding is set, so this branch can fire only once
                // per freeing. Later breaks near the tomb fail the Freed check.
                data.m_128379_(TAG_FREED, false);
                data.m_128379_(TAG_CURSED_ENDING, true);
                data.m_128405_(TAG_FEAR, 95);
                // The next event is scheduled 200 ticks after the current game time, which is 10
                // seconds at 20 ticks per second.
                data.m_128356_(TAG_NEXT_EVENT, player.m_284548_().m_46467_() + 200L);
                player.m_213846_(Component.m_237115_("message.voyager_horror.chosen").m_130940_(ChatFormatting.DARK_RED));
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.5F, 0.55F);
            }
        }

        @SubscribeEvent
        public void onAttackEntity(AttackEntityEvent event) {
            if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;
            // Players, Aster entities and non-living targets never feed animal memory or trigger
            // the stare reaction.
            if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player || target instanceof AsterEntity) return;
            // Entities spawned by the mod carry these tags and are excluded, so hitting them
            // changes nothing here.
            if (target.m_19880_().contains(TAG_SHADOW) || target.m_19880_().contains(TAG_ASTER) || target.m_19880_().contains(TAG_FAKE_ANIMAL)) return;

            int phase = phaseFor(horrorData(player).m_128451_(TAG_FEAR));
            if (phase >= 2 && isAnimalLike(target)) {
                CompoundTag data = horrorData(player);
                // Each hit on an animal-like target at phase 2 or higher adds 1, capped at 60.
                data.m_128405_(TAG_ANIMAL_MEMORY, Mth.m_14045_(data.m_128451_(TAG_ANIMAL_MEMORY) + 1, 0, 60));
            }
            // The roll is independent per hit: about an 8% chance at phase 2 or above, whether or
            // not the target is animal-like.
            if (phase >= 2 && player.m_284548_().f_46441_.m_188501_() < 0.08F) {
                faceLivingEntity(target, player.m_20182_());
                player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12559_, SoundSource.HOSTILE, 0.7F, 0.22F);
            }
        }

        @SubscribeEvent
        public void onEntityJoinLevel(EntityJoinLevelEvent event) {
            if (event.getLevel().f_46443_ || !(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) return;
            // The mod's own mobs and tagged entities are skipped, so spawn suppression never
            // blocks shadows, Aster or fake animals.
            if (mob instanceof AsterEntity || mob.m_19880_().contains(TAG_SHADOW) || mob.m_19880_().contains(TAG_ASTER) || mob.m_19880_().contains(TAG_FAKE_ANIMAL)) return;
            for (ServerPlayer player : level.m_6907_()) {
                CompoundTag data = horrorData(player);
                // Squared distance is compared with 72 * 72 = 5184, which means a 72-block radius
                // without a square root. One player in the level with an active NoMobsUntil window
                // is enough to cancel the spawn.
                if (data.m_128454_(TAG_NO_MOBS_UNTIL) > level.m_46467_() && mob.m_20280_(player) <= 72.0D * 72.0D) {
                    // Returning after cancelling stops the scan, so the remaining players are not
                    // checked for this mob.
                    event.setCanceled(true);
                    return;
                }
            }
        }

        @SubscribeEvent
        public void onRegisterCommands(RegisterCommandsEvent event) {
            event.getDispatcher().register(
                    Commands.m_82127_("setfear")
                            .requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> {
                                        ServerPlayer player = context.getSource().m_81375_();
                                        int fear = IntegerArgumentType.getInteger(context, "value");
                                        setFearForTesting(player, fear);
                                        context.getSource().m_288197_(() -> Component.m_237110_("command.voyager_horror.setfear", fear, phaseFor(fear)), true);
                                        // The fear value becomes the command result, which is 0
                                        // when fear is set to 0.
                                        return fear;
                                    }))
            );

            event.getDispatcher().register(
                    Commands.m_82127_("voyagerevent")
                            .requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("event", StringArgumentType.word())
                                    .suggests((context, builder) -> {
                                        // These names are only tab suggestions. Any word is
                                        // accepted, and runDebugEvent decides which ones run.
                                        for (String name : List.of("shadow", "forest", "window", "pull", "breach", "jumpscare", "minefall", "underground", "underhouse", "aster", "psi", "dontturn", "falseday", "timefreeze", "invshuffle", "falsechest", "village", "emptyworld")) {
                                            builder.suggest(name);
                                        }
                                        return builder.buildFuture();
                                    })
                                    .executes(context -> {
                                        ServerPlayer player = context.getSource().m_81375_();
                                        String eventName = StringArgumentType.getString(context, "event");
                                        boolean ran = runDebugEvent(player, player.m_284548_(), eventName);
                                        // Feedback goes only to the command source; the false flag
                                        // keeps it from being broadcast to operators.
                                        context.getSource().m_288197_(() -> Component.m_237113_(ran ? "Voyager event: " + eventName : "Unknown voyager event: " + eventName), false);
                                        // Unknown event names still send feedback but return 0, so
                                        // command blocks and chains see a failure.
                                        return ran ? 1 : 0;
                                    }))
            );
        }

    }

}
