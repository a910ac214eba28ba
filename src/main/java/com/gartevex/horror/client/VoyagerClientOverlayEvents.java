package com.gartevex.horror.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voyager_horror", value = Dist.CLIENT)
public final class VoyagerClientOverlayEvents {
    private VoyagerClientOverlayEvents() {
    }

    @SubscribeEvent
    public static void renderOverlay(RenderGuiOverlayEvent.Post event) {
        // Fires after every GUI overlay, so this whole HUD is drawn once for each overlay layer in
        // the frame.
        VoyagerClientEvents.renderOverlays(event.getGuiGraphics());
    }
}
