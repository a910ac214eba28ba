// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (Forge cannot be had here): the
// physical sides.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
