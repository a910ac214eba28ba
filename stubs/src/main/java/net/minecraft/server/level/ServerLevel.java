// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game cannot be had here): a
// flat world (bedrock at -64, stone, dirt, grass_block at 63, air above) that stores changed
// blocks, chests' contents, time, entities and players, and reports what a player would see or hear
// (sounds, spawns, removals, chat) to the host through log().
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("overworld"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> changes = new LinkedHashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final Consumer<String> log;
    private int topChangedY = 63;
    private long gameTime;
    private long dayTime;

    public ServerLevel(long seed, Consumer<String> log) {
        super(RandomSource.create(seed), false);
        this.log = log;
    }

    /** Reports what the player would see or hear. */
    public void log(String line) {
        log.accept(line);
    }

    private static BlockState generated(int y) {
        if (y < MIN_Y || y > 63) {
            return Blocks.f_50016_.m_49966_();
        }
        return (y == MIN_Y ? Blocks.f_50752_ : y < 60 ? Blocks.STONE : y < 63 ? Blocks.f_50493_ : Blocks.f_50440_).m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generated(pos.m_123342_());
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() > MAX_Y || m_8055_(pos).equals(state)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        blocks.put(key, state);
        blockEntities.remove(key);
        // Unlike the game, every state that has a block entity gets a ChestBlockEntity, and the
        // flags are ignored, so no neighbor updates or placement callbacks happen.
        if (state.m_155947_()) {
            blockEntities.put(key, new ChestBlockEntity());
        }
        changes.add(key);
        topChangedY = Math.max(topChangedY, key.m_123342_());
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored: unlike the game, nothing drops and no break effect is made.
        return !m_46859_(pos) && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** The positions changed since the last call, for the host's summary. */
    public List<BlockPos> takeChanges() {
        List<BlockPos> taken = new ArrayList<>(changes);
        changes.clear();
        return taken;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** Every chunk of the flat world is loaded. */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    private int top(BlockPos pos, Predicate<BlockState> counts) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = topChangedY; y >= MIN_Y; y--) {
            if (counts.test(m_8055_(cursor.m_122178_(pos.m_123341_(), y, pos.m_123343_())))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** The sky is seen from above the highest non-air block of the column. */
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= top(pos, state -> !state.m_60795_());
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored, so every type uses this one test, unlike the game's
        // separate heightmaps.
        return new BlockPos(pos.m_123341_(), top(pos, state -> state.m_280555_() && !state.m_60713_(Blocks.OAK_LEAVES)), pos.m_123343_());
    }

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_5736_() {
        return 63;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public LevelChunk m_6325_(int x, int z) {
        return new LevelChunk(new ChunkPos(x, z));
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    /**
     * Unlike the game, the excepted player is not left out; the sound is logged whoever the
     * listener.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        log(String.format("sound %s (%s) at %s volume %.2f pitch %.2f", sound, source.name().toLowerCase(), pos, volume, pitch));
    }

    /** Posts EntityJoinLevelEvent first; a cancelled entity is not added. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            log("spawn cancelled: " + entity);
            return false;
        }
        entities.add(entity);
        log("spawned " + entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public List<ServerPlayer> m_6907_() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getAllEntities().stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.m_20191_().intersects(box) && predicate.test(entity)).toList();
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return m_6443_(Entity.class, box, entity -> entity != except && predicate.test(entity));
    }

    /**
     * One server tick: time moves on, then each player ticks between the two PlayerTickEvents, then
     * every other entity.
     */
    public void tick() {
        gameTime++;
        // dayTime moves on even when the doDaylightCycle rule is off, unlike the game.
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                player.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.m_8119_();
                entity.m_6043_();
            }
        }
    }
}
