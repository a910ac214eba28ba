// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock (the game cannot be had here):
// a bed with facing and part.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> f_49440_ = new EnumProperty<>("part", BedPart.class);

    public BedBlock(String id) {
        // No occupied property here, unlike the game's bed.
        super(id, 0.2F, List.of(BlockTags.f_13038_), f_54117_, f_49440_);
    }
}
