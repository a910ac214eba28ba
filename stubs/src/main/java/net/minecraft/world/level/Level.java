// Stand-in for Minecraft's net.minecraft.world.level.Level (the game cannot be had here): what the
// mod reads from any level.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public abstract class Level implements BlockGetter {
    public final RandomSource f_46441_;
    public final boolean f_46443_;

    protected Level(RandomSource random, boolean isClientSide) {
        this.f_46441_ = random;
        this.f_46443_ = isClientSide;
    }
}
