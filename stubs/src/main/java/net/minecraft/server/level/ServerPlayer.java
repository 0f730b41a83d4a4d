// Stand-in for Minecraft's ServerPlayer: prints the chat it receives, holds its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, ServerGamePacketListenerImpl connection) {
        super(server.m_129783_(), profile, permissionLevel);
        this.f_8924_ = server;
        this.f_8906_ = connection;
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println("[to " + m_36316_().getName() + "] " + message.getString());
    }

    /** Sends the offers to the client, whose trading screen shows them. */
    @Override
    public void m_7662_(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {
        // The id, level, xp and flags are dropped, and nothing happens outside a MerchantMenu;
        // Minecraft sends everything to the client in a packet.
        if (f_36096_ instanceof MerchantMenu menu) menu.shown = offers;
    }
}
