// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game cannot be had here):
// the blocks the mod names and the flat world's, with vanilla hardness, solidity and tags; stone,
// oak_log and oak_leaves are the flat world's ground and the trees a player can set, oak_trapdoor
// (closed) a trapdoor a player can place.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.*;

import java.util.List;
import net.minecraft.tags.TagKey;

/**
 * Holds only these blocks, each with just the tags listed here; the game fills block tags from
 * data packs.
 */
public final class Blocks {
    public static final Block f_50016_ = block("air", 0.0F, false);
    public static final Block f_50028_ = new BedBlock("red_bed");
    public static final Block f_50058_ = block("glass", 0.3F, true, f_13049_);
    public static final Block f_50076_ = block("bricks", 2.0F, true);
    public static final Block f_50081_ = block("torch", 0.0F, false);
    public static final Block f_50082_ = new WallTorchBlock("wall_torch");
    public static final Block f_50083_ = block("fire", 0.0F, false);
    /**
     * Chest, trapped chest and barrel get no properties, unlike the game's facing ones;
     * redstone_wall_torch lacks the game's lit.
     */
    public static final Block f_50087_ = new Block("chest", 2.5F, true, true, List.of(f_144287_));
    public static final Block f_50123_ = new Block("redstone_wall_torch", 0.0F, false, false, List.of(), WallTorchBlock.f_58119_);
    public static final Block f_50132_ = block("oak_fence", 2.0F, true, f_13039_, f_13098_);
    public static final Block f_50134_ = block("netherrack", 0.4F, true);
    public static final Block f_50139_ = block("soul_torch", 0.0F, false);
    public static final Block f_50140_ = new WallTorchBlock("soul_wall_torch");
    public static final Block f_50154_ = new DoorBlock("oak_door");
    public static final Block f_50174_ = block("redstone_torch", 0.0F, false);
    public static final Block f_50185_ = block("glass_pane", 0.3F, true);
    public static final Block f_50222_ = block("stone_bricks", 1.5F, true);
    public static final Block f_50325_ = new Block("trapped_chest", 2.5F, true, true, List.of());
    public static final Block f_50335_ = block("hay_block", 0.5F, true);
    public static final Block f_50440_ = block("grass_block", 0.6F, true, f_144274_);
    public static final Block f_50488_ = new DoorBlock("dark_oak_door");
    public static final Block f_50493_ = block("dirt", 0.5F, true, f_144274_);
    public static final Block f_50618_ = new Block("barrel", 2.5F, true, true, List.of());
    public static final Block f_50652_ = block("cobblestone", 2.0F, true);
    public static final Block f_50705_ = block("oak_planks", 2.0F, true, f_13090_);
    public static final Block f_50741_ = block("spruce_planks", 2.0F, true, f_13090_);
    public static final Block f_50745_ = block("dark_oak_planks", 2.0F, true, f_13090_);
    public static final Block f_50752_ = block("bedrock", -1.0F, true, f_144287_);
    public static final Block f_152498_ = block("tinted_glass", 0.3F, true, f_13049_);
    public static final Block f_152550_ = block("deepslate", 3.0F, true);
    public static final Block f_152589_ = block("deepslate_bricks", 3.5F, true);
    public static final Block STONE = block("stone", 1.5F, true, f_144266_);
    public static final Block OAK_LOG = block("oak_log", 2.0F, true, f_13106_);
    public static final Block OAK_LEAVES = block("oak_leaves", 0.2F, true, f_13035_, f_278411_);
    public static final Block OAK_TRAPDOOR = new TrapDoorBlock("oak_trapdoor");

    private Blocks() {
    }

    @SafeVarargs
    private static Block block(String id, float hardness, boolean solid, TagKey<Block>... tags) {
        return new Block(id, hardness, solid, false, List.of(tags));
    }
}
