// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the game cannot be had
// here): a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Each change builds a new state compared by value, whereas the game shares one instance per
 * combination, so == may differ here.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /**
     * Defaults as in the game: facing north, everything closed, the lower half and the foot of a
     * bed.
     */
    public static BlockState defaultOf(Block block) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : block.properties) {
            values.put(property, property instanceof DirectionProperty ? property.parse("north")
                    : property.parse(property.getName().equals("half") ? "lower" : property.getName().equals("part") ? "foot" : "false"));
        }
        return new BlockState(block, values);
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.hardness;
    }

    public boolean m_155947_() {
        return block.hasContainer;
    }

    public boolean m_280555_() {
        return block.solid;
    }

    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        }
        // Any value of the type is taken; the game throws for disallowed ones, such as up for a
        // door's facing.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringJoiner shown = new StringJoiner(",", "[", "]").setEmptyValue("");
        values.forEach((property, value) -> shown.add(property.getName() + "=" + value.toString().toLowerCase()));
        // Gives block[facing=north,...]; the game writes Block{...} before the brackets.
        return block + shown.toString();
    }
}
