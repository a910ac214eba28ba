// Stand-in for Minecraft's net.minecraft.world.level.block.HorizontalDirectionalBlock (the game
// cannot be had here): holds the shared facing property.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing");

    protected HorizontalDirectionalBlock(String id, float hardness, List<TagKey<Block>> tags, Property<?>... properties) {
        super(id, hardness, true, false, tags, properties);
    }
}
