// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty (the
// game cannot be had here).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    public DirectionProperty(String name) {
        super(name, Direction.class);
    }
}
