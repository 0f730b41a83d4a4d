// Stand-in for Forge's NetworkRegistry: named channels and the version check.
package net.minecraftforge.network;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    public static final String ABSENT = "ABSENT \uD83E\uDD14";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() { }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // serverAccepted is ignored in this stub. Forge differs: its connection handshake also
        // checks a client's channel version against that predicate.
        SimpleChannel channel = new SimpleChannel(name, version, clientAccepted);
        CHANNELS.put(name, channel);
        return channel;
    }

    public static Predicate<String> acceptMissingOr(String version) { return remote -> ABSENT.equals(remote) || version.equals(remote); }

    /** The channels a client with these mods has, whose version the server's side accepts. */
    public static Set<ResourceLocation> channels() { return Set.copyOf(CHANNELS.keySet()); }

    public static SimpleChannel channel(ResourceLocation name) { return CHANNELS.get(name); }
}
