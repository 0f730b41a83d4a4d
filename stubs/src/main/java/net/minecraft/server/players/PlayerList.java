// Stand-in for Minecraft's PlayerList: players joining, leaving and receiving recipe updates.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    /** The packet that carries the tags to a client. */
    public static final ResourceLocation UPDATE_TAGS = new ResourceLocation("minecraft", "update_tags");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer m_7873_() { return server; }
    public List<ServerPlayer> m_11314_() { return List.copyOf(players); }

    /** Sends the reloaded data to every player: datapack sync, then the tags. */
    public void m_11315_() {
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
        players.forEach(player -> player.f_8906_.f_9742_.send(UPDATE_TAGS, new byte[0]));
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        player.f_8906_.f_9742_.send(UPDATE_TAGS, new byte[0]);
        server.m_129783_().addFreshEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
}
