// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game cannot be had here): a
// block kind with its id, hardness, solidity, tags and state properties.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    public final ResourceLocation id;
    public final float hardness;
    public final boolean solid;
    public final boolean hasContainer;
    public final List<TagKey<Block>> tags;
    public final List<Property<?>> properties;
    private final BlockState defaultState;

    public Block(String id, float hardness, boolean solid, boolean hasContainer, List<TagKey<Block>> tags, Property<?>... properties) {
        this.id = new ResourceLocation(id);
        this.hardness = hardness;
        this.solid = solid;
        this.hasContainer = hasContainer;
        this.tags = tags;
        this.properties = List.of(properties);
        this.defaultState = BlockState.defaultOf(this);
        BY_ID.put(this.id, this);
    }

    public static Block byId(ResourceLocation id) {
        // Unknown ids give null here; the game's block registry gives air.
        return BY_ID.get(id);
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        // The game prints Block{...} around the id; this prints only the id.
        return id.toString();
    }
}
