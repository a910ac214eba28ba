// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock (the game cannot be had
// here): its open property is the door's.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_57514_ = DoorBlock.f_52727_;

    public TrapDoorBlock(String id) {
        // No half, powered or waterlogged here, unlike the game's trapdoor.
        super(id, 3.0F, List.of(), f_54117_, f_57514_);
    }
}
