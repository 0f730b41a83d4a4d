/*
 * Delivers SyncData from the server to clients over a Forge SimpleChannel. register adds the
 * single client-bound packet type and must run before any send. sendTo and sendToAll split the
 * data into SyncDataPacket pieces and send each piece to players whose connection has the channel.
 * sendToAll splits once and reuses that list for every player.
 */
package net.bradelin.configofalexandria.network;

import java.util.List;

import net.bradelin.configofalexandria.ConfigOfAlexandria;
import net.bradelin.configofalexandria.data.SyncData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AlexandriaNetwork {
    /**
     * Both sides accept a peer with this exact version or with no channel at all, so clients
     * without the mod can still join, while a different version is refused.
     */
    private static final String PROTOCOL = "4";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(ConfigOfAlexandria.MOD_ID, "sync"),
            () -> PROTOCOL, NetworkRegistry.acceptMissingOr(PROTOCOL), NetworkRegistry.acceptMissingOr(PROTOCOL));

    private AlexandriaNetwork() {
    }

    public static void register() {
        // Discriminator 0 identifies SyncDataPacket, and its handler runs on the client main
        // thread.
        CHANNEL.messageBuilder(SyncDataPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDataPacket::encode)
                .decoder(SyncDataPacket::decode)
                .consumerMainThread(SyncDataPacket::handle)
                .add();
    }

    public static void sendTo(ServerPlayer player, SyncData data) {
        send(player, SyncDataPacket.split(data));
    }

    public static void sendToAll(MinecraftServer server, SyncData data) {
        List<SyncDataPacket> packets = SyncDataPacket.split(data);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            send(player, packets);
        }
    }

    // Only clients that have the channel receive the packets
    private static void send(ServerPlayer player, List<SyncDataPacket> packets) {
        if (CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
            for (SyncDataPacket packet : packets) {
                // Pieces are sent one by one, in the order split returned them.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }
}
