// Stand-in for Minecraft's LocalPlayer: the client's own player and its connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_ = new ClientPacketListener();

    public LocalPlayer(Level level, GameProfile profile, int permissionLevel) { super(level, profile, permissionLevel); }
}
