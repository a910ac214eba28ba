// Stand-in for Minecraft's net.minecraft.core.Position (the game cannot be had here): a point that
// BlockPos.m_274446_ floors.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
