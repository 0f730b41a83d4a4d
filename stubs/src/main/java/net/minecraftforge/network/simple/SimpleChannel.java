// Stand-in for Forge's SimpleChannel: encodes a message with its discriminator and hands it to the other side, which decodes and handles it.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Map<Integer, MessageBuilder<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index, direction);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.hasChannel(name) && clientAccepted.test(version.get());
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.m_130130_(builder.index);
            builder.encoder.accept(message, buf);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            target.connection().send(name, bytes);
        } finally {
            buf.release();
        }
    }

    /** The receiving side: decodes the message and runs its handler, on the thread the connection delivers on. */
    public void receive(byte[] bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        byIndex.get(buf.m_130242_()).handle(buf);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            byIndex.put(index, this);
            byType.put(type, this);
        }

        private void handle(FriendlyByteBuf buf) {
            NetworkEvent.Context context = new NetworkEvent.Context(direction);
            // The consumer runs at once, on whatever thread called receive, and the packet is
            // never marked handled. Forge's consumerMainThread differs: it enqueues the handler on
            // the main thread and marks the packet handled. This stub's Context also has no
            // enqueueWork or getSender.
            consumer.accept(decoder.apply(buf), () -> context);
        }
    }
}
