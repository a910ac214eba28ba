// Stand-in for Minecraft's net.minecraft.world.level.block.WallTorchBlock (the game cannot be had
// here): its facing is the shared facing property.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallTorchBlock extends Block {
    public static final DirectionProperty f_58119_ = HorizontalDirectionalBlock.f_54117_;

    public WallTorchBlock(String id) {
        super(id, 0.0F, false, false, List.of(), f_58119_);
    }
}
