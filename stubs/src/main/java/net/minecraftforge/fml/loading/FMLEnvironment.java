// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (Forge cannot be had here):
// one process plays server and client, as single player does.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT here; Forge sets it from the launch.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
