// Stand-in for Forge's net.minecraftforge.common.MinecraftForge (Forge cannot be had here): holds
// the game bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = IEventBus.create();

    private MinecraftForge() {
    }
}
