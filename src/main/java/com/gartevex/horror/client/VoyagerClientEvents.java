/*
 * Client-side subscriber on the mod bus that registers the layer definitions and renderers for
 * both entity types, and keeps static state for a sanity HUD and a jumpscare image. showJumpscare
 * and setSanity only store values. renderOverlays is called once per frame from the GUI
 * post-render event. It eases displayedSanity, then draws the vignette, the brain gauge with its
 * trend arrow, and the jumpscare last, so the jumpscare covers everything else.
 */
package com.gartevex.horror.client;

import com.gartevex.horror.VoyagerHorror;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voyager_horror", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VoyagerClientEvents {
    private static final ResourceLocation SANITY_BRAIN_FULL =
            new ResourceLocation("voyager_horror", "textures/gui/sanity_brain_full.png");
    private static final ResourceLocation SANITY_BRAIN_OUTLINE =
            new ResourceLocation("voyager_horror", "textures/gui/sanity_brain_outline.png");
    private static final ResourceLocation SANITY_VIGNETTE =
            new ResourceLocation("voyager_horror", "textures/gui/sanity_vignette.png");
    private static final int SANITY_BRAIN_TEXTURE_SIZE = 128;
    private static final ResourceLocation[] JUMPSCARE_TEXTURES = new ResourceLocation[] {
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_1.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_2.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_3.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_4.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_5.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_6.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_7.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_8.png"),
            new ResourceLocation("voyager_horror", "textures/gui/jumpscare_9.png")
    };
    /**
     * Remaining frames to draw the jumpscare image; zero or below means none is showing.
     */
    private static int jumpscareTicks;
    private static int jumpscareVariant;
    /**
     * Always kept within 0 to 100 by setSanity; displayedSanity trails it and is what gets drawn.
     */
    private static int sanity = 100;
    private static float displayedSanity = 100.0F;
    /**
     * The value is 1 when sanity rose and -1 when it fell. It is reset to 0 only when an unchanged
     * value of 100 arrives, so any other repeated value keeps the previous trend.
     */
    private static int sanityTrend;
    /**
     * The value held before the latest setSanity call. It is read only by the check that hides the
     * trend arrow.
     */
    private static int lastSanity = 100;

    private VoyagerClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The renderer constructor looks up both layers through its context, so both must be
        // registered here.
        event.registerLayerDefinition(VoyagerModel.LAYER_LOCATION, VoyagerModel::createBodyLayer);
        event.registerLayerDefinition(AsterModel.LAYER_LOCATION, AsterModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both entity types share one renderer class, which chooses the model and texture from
        // isAster on each frame.
        event.registerEntityRenderer(VoyagerHorror.SHADOW_ENTITY.get(),
                context -> new VoyagerShadowRenderer<>(context));
        event.registerEntityRenderer(VoyagerHorror.ASTER_ENTITY.get(),
                context -> new VoyagerShadowRenderer<>(context));
    }

    public static void showJumpscare(int variant, int ticks) {
        // floorMod keeps the index within 0 to 8 even for negative input: variant -1 gives 8, and
        // variant 10 gives 1.
        jumpscareVariant = Math.floorMod(variant, JUMPSCARE_TEXTURES.length);
        // A shorter request never cuts a running jumpscare short. With 40 frames left, a request
        // of 20 keeps 40, although the variant still switches at once.
        jumpscareTicks = Math.max(jumpscareTicks, ticks);
    }

    public static void setSanity(int value) {
        // Example: with sanity at 80, a value of 120 clamps to 100, which is greater than 80, so
        // the trend becomes 1.
        int clamped = Math.max(0, Math.min(100, value));
        if (clamped > sanity) {
            sanityTrend = 1;
        } else if (clamped < sanity) {
            sanityTrend = -1;
        } else if (clamped == 100) {
            sanityTrend = 0;
        }
        lastSanity = sanity;
        sanity = clamped;
    }

    public static void renderOverlays(GuiGraphics guiGraphics) {
        // Easing runs once per frame, so its speed follows the frame rate, not game ticks.
        updateDisplayedSanity();
        renderSanityOverlay(guiGraphics);
        renderSanityHud(guiGraphics);
        renderJumpscare(guiGraphics);
    }

    // Eases the displayed value towards the real sanity value.
    private static void updateDisplayedSanity() {
        // Moves 3.5% of the gap per call, with a minimum of 0.03 and never past the target.
        // Example: sanity 50 and displayed 100 give a delta of -50 and a step of 1.75, so the
        // display becomes 98.25. A gap under 0.03 snaps straight to the target.
        float delta = sanity - displayedSanity;
        if (Math.abs(delta) < 0.03F) {
            displayedSanity = sanity;
            return;
        }
        float step = Math.max(0.03F, Math.abs(delta) * 0.035F);
        displayedSanity += Math.signum(delta) * Math.min(Math.abs(delta), step);
    }

    private static void renderSanityOverlay(GuiGraphics guiGraphics) {
        // The 99.95 threshold hides the vignette once the eased value is essentially full, even
        // before it reaches exactly 100.
        if (displayedSanity >= 99.95F) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // Example: displayed 50 gives severity 0.5 and alpha 0.25*0.55+0.04=0.1775. At 0 the
        // formula gives 0.63, which is capped at 0.55.
        float severity = (100.0F - displayedSanity) / 100.0F;
        float alpha = Math.min(0.55F, severity * severity * 0.55F + severity * 0.08F);

        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, alpha);
        guiGraphics.m_280163_(SANITY_VIGNETTE, 0, 0, 0.0F, 0.0F, width, height, width, height);
        // Resets the tint to opaque so that the gauge and jumpscare drawn afterwards are not
        // faded.
        guiGraphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderSanityHud(GuiGraphics guiGraphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Bails out before any drawing if f_91074_ is null, which also guards the m_5833_ call on
        // it.
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null || minecraft.f_91074_.m_5833_()) {
            return;
        }

        int x = 10;
        // The gauge is a 38-pixel square, 10 pixels from the left, with its bottom 14 pixels above
        // the screen's bottom edge.
        int y = minecraft.m_91268_().m_85446_() - 52;
        int size = 38;
        // Example: displayed 50 gives round(19), a 19-pixel fill. Values below about 1.32 round to
        // 0, and then no fill is drawn.
        int fillHeight = Math.round(size * (displayedSanity / 100.0F));

        guiGraphics.m_280411_(SANITY_BRAIN_OUTLINE, x, y, size, size, 0.0F, 0.0F,
                SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE);
        if (fillHeight > 0) {
            // Clip the filled brain to the bottom part matching the current sanity.
            guiGraphics.m_280588_(x, y + size - fillHeight, x + size, y + size);
            guiGraphics.m_280411_(SANITY_BRAIN_FULL, x, y, size, size, 0.0F, 0.0F,
                    SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE, SANITY_BRAIN_TEXTURE_SIZE);
            // Ends the clip started above; without it, all later HUD drawing would stay clipped to
            // the fill area.
            guiGraphics.m_280618_();
        }

        // The arrow sits 4 pixels right of the gauge and 10 pixels below its top.
        renderSanityTrend(guiGraphics, x + size + 4, y + 10);
    }

    private static void renderSanityTrend(GuiGraphics guiGraphics, int x, int y) {
        // The arrow is hidden only when the display is full, the trend has been reset, and the
        // previous value was also 100.
        if (displayedSanity >= 99.95F && sanityTrend == 0 && lastSanity >= 100) {
            return;
        }

        // With no recorded trend the packets repeat full sanity, so a display below full is still
        // filling up toward it and the arrow points up.
        int direction = sanityTrend != 0 ? sanityTrend : 1;
        // Each arrow is drawn twice: first a translucent dark copy offset one pixel down-right,
        // then the white arrow on top.
        int color = 0xFFFFFFFF;
        int shadow = 0xAA000000;

        if (direction > 0) {
            drawUpArrow(guiGraphics, x + 1, y + 1, shadow);
            drawUpArrow(guiGraphics, x, y, color);
        } else {
            drawDownArrow(guiGraphics, x + 1, y + 1, shadow);
            drawDownArrow(guiGraphics, x, y, color);
        }
    }

    private static void drawUpArrow(GuiGraphics guiGraphics, int x, int y, int color) {
        // Four rectangles form a 12-by-15 arrow: a narrow tip, two wider rows, and a stem under
        // them.
        guiGraphics.m_280509_(x + 4, y, x + 8, y + 2, color);
        guiGraphics.m_280509_(x + 2, y + 2, x + 10, y + 4, color);
        guiGraphics.m_280509_(x, y + 4, x + 12, y + 6, color);
        guiGraphics.m_280509_(x + 4, y + 6, x + 8, y + 15, color);
    }

    private static void drawDownArrow(GuiGraphics guiGraphics, int x, int y, int color) {
        // A mirror of the up arrow: a narrow cap and stem on top, then rows that widen to 12 and
        // narrow back down to the point.
        guiGraphics.m_280509_(x + 4, y, x + 8, y + 2, color);
        guiGraphics.m_280509_(x + 4, y + 2, x + 8, y + 9, color);
        guiGraphics.m_280509_(x, y + 9, x + 12, y + 11, color);
        guiGraphics.m_280509_(x + 2, y + 11, x + 10, y + 13, color);
        guiGraphics.m_280509_(x + 4, y + 13, x + 8, y + 15, color);
    }

    private static void renderJumpscare(GuiGraphics guiGraphics) {
        if (jumpscareTicks <= 0) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // Always in range, because showJumpscare stored the index through floorMod.
        ResourceLocation texture = JUMPSCARE_TEXTURES[jumpscareVariant];

        // The whole texture is stretched to the window's current width and height.
        guiGraphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, width, height, width, height);
        // Counts down per frame, not per game tick.
        jumpscareTicks--;
    }
}
