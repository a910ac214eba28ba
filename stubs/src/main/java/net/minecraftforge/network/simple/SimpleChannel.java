// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel (Forge cannot be had here):
// messages by discriminator. Sending one encodes it into bytes, which the (local) client decodes by
// its discriminator and hands to the message's handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Integer> indexOf = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void handle(FriendlyByteBuf buffer) {
            NetworkEvent.Context context = new NetworkEvent.Context();
            handler.accept(decoder.apply(buffer), () -> context);
        }
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.putIfAbsent(index, new Message<>(encoder, decoder, handler)) != null) {
            throw new IllegalArgumentException("Discriminator " + index + " is already used on " + name);
        }
        indexOf.put(type, index);
    }

    @Override
    public String toString() {
        return name + " messages " + byIndex.keySet();
    }

    /**
     * The join check: the client and the server must each accept the other's version, which here is
     * the same one.
     */
    public void checkVersions() {
        String offered = version.get();
        if (!clientAcceptedVersions.test(offered) || !serverAcceptedVersions.test(offered)) {
            throw new IllegalStateException("Channel " + name + " refuses version " + offered);
        }
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Integer index = indexOf.get(message.getClass());
        if (index == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(index);
        ((Message<M>) byIndex.get(index)).encoder.accept(message, buffer);
        target.player().m_284548_().log("packet " + name + " #" + index + " to " + target.player().m_6095_() + " (" + buffer.readableBytes() + " bytes)");
        // The bytes are decoded and handled at once, on the sender's thread. Forge sends them over
        // the target's connection, and the handler runs later on the receiving side's network
        // thread, which is why enqueueWork exists there.
        byIndex.get(buffer.readByte() & 0xFF).handle(buffer);
    }
}
