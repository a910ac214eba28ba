// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock (the game cannot be had here):
// a two-high door with facing, open and half.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_52727_ = new BooleanProperty("open");
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = new EnumProperty<>("half", DoubleBlockHalf.class);

    public DoorBlock(String id) {
        // Has only facing, open and half; the game's door also has hinge and powered.
        super(id, 3.0F, true, false, List.of(BlockTags.f_13095_), f_52726_, f_52727_, f_52730_);
    }
}
