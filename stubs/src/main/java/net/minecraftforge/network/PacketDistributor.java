// Stand-in for Forge's PacketDistributor: sends to one player's connection.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() { }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(((ServerPlayer) target.get()).f_8906_.f_9742_); }

    public record PacketTarget(Connection connection) { }
}
