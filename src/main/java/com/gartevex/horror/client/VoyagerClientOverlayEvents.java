package com.gartevex.horror.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voyager_horror", value = Dist.CLIENT)
public final class VoyagerClientOverlayEvents {
    private VoyagerClientOverlayEvents() {
    }

    @SubscribeEvent
    public static void renderOverlay(RenderGuiEvent.Post event) {
        // Fires once per frame, after the whole GUI, so this HUD is drawn once per frame on top.
        VoyagerClientEvents.renderOverlays(event.getGuiGraphics());
    }
}
