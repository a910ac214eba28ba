// Stand-in for Minecraft's net.minecraft.tags.BlockTags (the game cannot be had here): the block
// tags the mod tests; Blocks gives each block its vanilla tags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Unlike the game, which creates each tag with TagKey.create and a block registry key, these keys
 * carry only an id.
 */
public final class BlockTags {
    public static final TagKey<Block> f_13029_ = tag("sand");
    public static final TagKey<Block> f_13032_ = tag("walls");
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13038_ = tag("beds");
    public static final TagKey<Block> f_13039_ = tag("fences");
    public static final TagKey<Block> f_13049_ = tag("impermeable");
    public static final TagKey<Block> f_13090_ = tag("planks");
    public static final TagKey<Block> f_13095_ = tag("wooden_doors");
    public static final TagKey<Block> f_13096_ = tag("wooden_stairs");
    public static final TagKey<Block> f_13097_ = tag("wooden_slabs");
    public static final TagKey<Block> f_13098_ = tag("wooden_fences");
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_144266_ = tag("stone_ore_replaceables");
    public static final TagKey<Block> f_144274_ = tag("dirt");
    public static final TagKey<Block> f_144287_ = tag("features_cannot_replace");
    public static final TagKey<Block> f_278411_ = tag("replaceable_by_trees");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String id) {
        return new TagKey<>(new ResourceLocation(id));
    }
}
