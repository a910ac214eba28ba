// Stand-in for Minecraft's net.minecraft.server.MinecraftServer and Forge's mod loader (the game
// cannot be had here). Loads mods from jars or class folders as Forge does (constructs each @Mod
// class with its own mod bus, registers @Mod.EventBusSubscriber classes on the mod or game bus for
// this side, then fires the registry, attribute, renderer and command events), builds the flat
// world with one op player at 0 64 0, and runs the console's lines: the host commands below are the
// player's or the game's own actions, any other line is the player's command.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class MinecraftServer {
    private static boolean loaded;

    public final ServerLevel level;
    public final ServerPlayer player;
    public final Commands commands;
    private final Consumer<String> out;

    /** A new world with one player, seeded so that the same lines give the same world. */
    public MinecraftServer(long seed, Consumer<String> out) {
        this.out = out;
        this.level = new ServerLevel(seed, out);
        this.commands = new Commands();
        this.player = new ServerPlayer(level);
        player.setPos(0.5D, 64.0D, 0.5D);
        NetworkRegistry.CHANNELS.forEach(SimpleChannel::checkVersions);
        level.m_7967_(player);
        Minecraft.m_91087_().setPlayer(player);
        level.takeChanges();
    }

    /** Loads the mods once per process, as the game does at start. */
    public static synchronized void loadMods(List<Path> paths, Consumer<String> out) {
        if (loaded) {
            return;
        }
        loaded = true;
        // The vanilla entries are registered as their holder classes load, as the game's bootstrap
        // does first.
        List.of(Items.f_42329_, EntityType.f_20557_, Blocks.f_50016_);
        try {
            URL[] urls = new URL[paths.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = paths.get(i).toUri().toURL();
            }
            ClassLoader loader = new URLClassLoader(urls, MinecraftServer.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            List<Class<?>> classes = new ArrayList<>();
            for (Path path : paths) {
                for (String name : classNames(path)) {
                    classes.add(Class.forName(name, false, loader));
                }
            }
            Map<String, IEventBus> modBuses = new HashMap<>();
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    IEventBus modBus = IEventBus.create();
                    modBuses.put(mod.value(), modBus);
                    FMLJavaModLoadingContext.begin(modBus);
                    type.getConstructor().newInstance();
                    out.accept("constructed mod " + mod.value());
                }
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                    boolean modBus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD;
                    (modBus ? modBuses.get(subscriber.modid()) : MinecraftForge.EVENT_BUS).register(type);
                    out.accept("subscribed " + type.getSimpleName() + " on the " + (modBus ? "mod" : "game") + " bus");
                }
            }
            // Forge posts RegisterEvent for every registry; here only sound events, items and
            // entity types get one, in this order, so a mod's handlers for any other registry
            // never run.
            for (IForgeRegistry<?> registry : List.of(ForgeRegistries.SOUND_EVENTS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES)) {
                modBuses.values().forEach(bus -> bus.post(new RegisterEvent(registry)));
                registry.getKeys().stream().filter(id -> modBuses.containsKey(id.getNamespace()))
                        .forEach(id -> out.accept("registered " + registry.getRegistryName().getPath() + " " + id));
            }
            modBuses.values().forEach(bus -> bus.post(new EntityAttributeCreationEvent()));
            AttributeSupplier.DEFAULTS.keySet().stream().map(String::valueOf).filter(id -> modBuses.containsKey(new ResourceLocation(id).getNamespace()))
                    .sorted().forEach(id -> out.accept("attributes for " + id));
            NetworkRegistry.CHANNELS.forEach(channel -> out.accept("channel " + channel));
            modBuses.values().forEach(bus -> Minecraft.m_91087_().registerRenderers(bus));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static List<String> classNames(Path path) throws IOException {
        Stream<String> files;
        if (Files.isDirectory(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                files = walk.map(file -> path.relativize(file).toString().replace('\\', '/')).toList().stream();
            }
        } else {
            try (JarFile jar = new JarFile(path.toFile())) {
                files = jar.stream().map(entry -> entry.getName()).toList().stream();
            }
        }
        return files.filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class"))
                .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).sorted().toList();
    }

    /** Runs one console line and then reports the blocks it changed. */
    public void execute(String line) {
        String[] words = line.trim().split(" +");
        try {
            run(words, line.trim(), line);
        } catch (RuntimeException e) {
            out.accept("error: " + e);
        }
        List<BlockPos> changes = level.takeChanges();
        if (!changes.isEmpty()) {
            StringBuilder summary = new StringBuilder("blocks changed: " + changes.size());
            changes.stream().limit(12).forEach(pos -> summary.append(" | ").append(pos).append(' ').append(level.m_8055_(pos)));
            out.accept(summary + (changes.size() > 12 ? " | ..." : ""));
        }
    }

    private BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void run(String[] words, String line, String rawLine) {
        switch (words[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    level.tick();
                }
            }
            case "time" -> level.m_8615_(Long.parseLong(words[2]));
            case "tp" -> {
                if (words.length > 5) {
                    player.m_146922_(Float.parseFloat(words[4]));
                    player.setXRot(Float.parseFloat(words[5]));
                }
                player.m_6021_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            }
            case "setblock" -> level.m_7731_(pos(words, 1), parseState(words[4]), 3);
            case "fill" -> {
                BlockState state = parseState(words[7]);
                for (BlockPos pos : BlockPos.m_121940_(pos(words, 1), pos(words, 4))) {
                    level.m_7731_(pos, state, 3);
                }
            }
            case "give" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
                if (item == null) {
                    throw new IllegalArgumentException("Unknown item " + words[1]);
                }
                ItemStack stack = new ItemStack(item);
                stack.m_41764_(words.length > 2 ? Integer.parseInt(words[2]) : 1);
                // Into the hand: the selected slot, or else the first empty hotbar slot, which is
                // then selected.
                for (int slot = 0; slot < 9 && !player.m_21120_(InteractionHand.MAIN_HAND).m_41619_(); slot++) {
                    player.m_150109_().selected = slot;
                }
                player.m_21008_(InteractionHand.MAIN_HAND, stack);
                out.accept("gave " + stack);
            }
            case "use" -> use(pos(words, 1));
            case "break" -> {
                BlockPos pos = pos(words, 1);
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player))) {
                    // Unlike the game's block breaking, the game mode and the held tool are not
                    // checked.
                    level.m_46961_(pos, true);
                }
            }
            case "summon" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
                if (type == null) {
                    throw new IllegalArgumentException("Unknown entity " + words[1]);
                }
                Entity entity = type.m_20615_(level);
                entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                level.m_7967_(entity);
            }
            case "attack" -> attack(new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
            case "gamemode" -> player.setGameMode(ServerPlayer.GameMode.valueOf(words[1].toUpperCase()));
            case "op" -> player.permissionLevel = 4;
            case "deop" -> player.permissionLevel = 0;
            case "suggest" -> {
                try {
                    String text = rawLine.stripLeading().substring("suggest ".length());
                    out.accept("suggestions: " + String.join(", ", commands.dispatcher.suggest(text, new CommandSourceStack(player, player.permissionLevel))));
                } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                    out.accept("error: " + e.getMessage());
                }
            }
            case "frame" -> Minecraft.m_91087_().frame(level.getAllEntities()).forEach(out);
            case "data" -> {
                out.accept("data " + player.getPersistentData());
                out.accept(slots("inventory, slot " + player.m_150109_().selected + " selected:", player.m_150109_()));
            }
            default -> commands.performCommand(player, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /** "oak_door[open=true,facing=east]" or "minecraft:stone". */
    private static BlockState parseState(String text) {
        String id = text.contains("[") ? text.substring(0, text.indexOf('[')) : text;
        Block block = Block.byId(new ResourceLocation(id));
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = block.m_49966_();
        if (text.contains("[")) {
            for (String pair : text.substring(text.indexOf('[') + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                state = with(state, block.properties.stream().filter(p -> p.getName().equals(parts[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException(id + " has no property " + parts[0])), parts[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.m_61124_(property, property.parse(value));
    }

    /**
     * A right click with the main hand; unless a listener cancels it, the block does its own use.
     */
    private void use(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos))) {
            out.accept("use cancelled");
            return;
        }
        BlockState state = level.m_8055_(pos);
        // Unlike the game, any DoorBlock opens by hand, iron doors included, and no door sound
        // plays; the other half is set directly here, where the game relies on neighbor shape
        // updates.
        if (state.m_60734_() instanceof DoorBlock) {
            boolean open = !state.m_61143_(DoorBlock.f_52727_);
            BlockPos other = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, open), 3);
            if (level.m_8055_(other).m_60713_(state.m_60734_())) {
                level.m_7731_(other, level.m_8055_(other).m_61124_(DoorBlock.f_52727_, open), 3);
            }
        } else if (level.m_7702_(pos) instanceof Container chest) {
            // Where the game would open the chest screen, only the filled slots are printed.
            out.accept(slots("chest at " + pos + ":", chest));
        } else if (state.m_60734_() instanceof BedBlock) {
            long time = level.m_46468_() % 24000L;
            // These are the game's clear-weather sleeping hours, but unlike the game no check for
            // nearby monsters is made, and a daytime click does not set the respawn point.
            if (time >= 12542L && time <= 23459L) {
                player.startSleepInBed(pos);
            } else {
                out.accept("You can sleep only at night");
            }
        }
    }

    private static String slots(String title, Container container) {
        StringBuilder slots = new StringBuilder(title);
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_8020_(i).m_41619_()) {
                slots.append(" [").append(i).append("] ").append(container.m_8020_(i));
            }
        }
        return slots.toString();
    }

    /**
     * Hits the living entity nearest the point, within 6 blocks of it, unless a listener cancels
     * the attack.
     */
    private void attack(Vec3 point) {
        LivingEntity target = level.getAllEntities().stream()
                .filter(entity -> entity instanceof LivingEntity && entity != player)
                .map(LivingEntity.class::cast)
                .filter(entity -> entity.m_20182_().m_82546_(point).m_82556_() <= 36.0D)
                .min(Comparator.comparingDouble(entity -> entity.m_20182_().m_82546_(point).m_82556_()))
                .orElseThrow(() -> new IllegalArgumentException("No living entity near " + point));
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            // Unlike the game, the hit always deals 1 damage whatever the held item, with no
            // knockback, critical hit or cooldown.
            target.m_6469_(new DamageSource("player", player), 1.0F);
            out.accept("attacked " + target);
        }
    }
}
