// Stand-in for Minecraft's Connection: the channels the other side has, and delivery to it.
package net.minecraft.network;

import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final Set<ResourceLocation> remoteChannels;
    private final BiConsumer<ResourceLocation, byte[]> remote;

    public Connection(Set<ResourceLocation> remoteChannels, BiConsumer<ResourceLocation, byte[]> remote) {
        this.remoteChannels = remoteChannels;
        this.remote = remote;
    }

    public boolean hasChannel(ResourceLocation channel) { return remoteChannels.contains(channel); }
    public void send(ResourceLocation channel, byte[] bytes) { remote.accept(channel, bytes); }
}
