// Stand-in for Minecraft's net.minecraft.client.Minecraft (the game cannot be had here): the client
// half of the one process: window, options, player, main-thread work, entity renderers and frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options f_91066_ = new Options();
    public LocalPlayer f_91074_;
    private final Window window = new Window(854, 480, 2);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Window m_91268_() {
        return window;
    }

    public void setPlayer(ServerPlayer player) {
        f_91074_ = new LocalPlayer(player);
    }

    public void execute(Runnable task) {
        // Always waits for the next frame; the game can run it at once on its own thread.
        tasks.add(task);
    }

    public void registerRenderers(IEventBus modBus) {
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        EntityRenderersEvent.RegisterRenderers registered = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(registered);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(layers.definitions());
        registered.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    // One frame: the queued work, the GUI, then the entities; returns a line per draw call or
    // render.
    @SuppressWarnings("unchecked")
    public List<String> frame(List<? extends Entity> entities) {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        List<String> lines = new ArrayList<>();
        // As in the game, the GUI (and so its event) is not drawn while hideGui is on.
        if (!f_91066_.f_92062_) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(lines)));
        }
        // The game draws the world before the GUI; here entity lines follow GUI lines.
        for (Entity entity : entities) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.m_6095_());
            if (renderer == null) {
                continue;
            }
            PoseStack poseStack = new PoseStack();
            List<VertexConsumer> drawn = new ArrayList<>();
            // The scale is taken when the renderer asks for a buffer, inside any push it made.
            MultiBufferSource buffers = renderType -> {
                VertexConsumer consumer = new VertexConsumer(renderType + " scale " + poseStack.scale());
                drawn.add(consumer);
                return consumer;
            };
            renderer.m_7392_(entity, entity.m_146908_(), 1.0F, poseStack, buffers, 0xF000F0);
            StringBuilder line = new StringBuilder("render " + entity.m_6095_() + " at " + entity.m_20185_() + " "
                    + entity.m_20186_() + " " + entity.m_20189_() + " " + renderer.describe());
            drawn.forEach(consumer -> line.append(" | ").append(consumer));
            lines.add(line.toString());
        }
        return lines;
    }
}
