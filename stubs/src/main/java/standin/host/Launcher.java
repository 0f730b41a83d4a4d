// Stand-in for the Forge launcher and game: loads the mod, starts a server (and with "client", a local player on an integrated server) and runs console commands from standard input.
package standin.host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Launcher {
    /** The local player of the client. */
    public static final GameProfile PLAYER = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    private static boolean modsLoaded;

    public final MinecraftServer server;
    public final Minecraft minecraft;
    public final ServerPlayer player;

    private Launcher(MinecraftServer server, Minecraft minecraft, ServerPlayer player) {
        this.server = server;
        this.minecraft = minecraft;
        this.player = player;
    }

    public static void main(String[] args) throws IOException {
        Launcher game = start(Path.of("run"), args.length > 0 && args[0].equals("client"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) game.server.runCommand(line.trim());
        }
        game.stop();
    }

    /** Loads the mods once per process, then starts a server in {@code gameDir}; a client also logs its player in. */
    public static Launcher start(Path gameDir, boolean client) {
        FMLPaths.setGameDir(gameDir);
        loadMods(client);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"), client ? PLAYER : null);
        server.start();
        if (!client) return new Launcher(server, null, null);
        Minecraft minecraft = new Minecraft(true);
        minecraft.execute(() -> {
            minecraft.f_91073_ = new Level(true);
            minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, PLAYER, 0);
        }).join();
        Connection connection = new Connection(NetworkRegistry.channels(), (channel, bytes) -> minecraft.execute(() -> {
            if (channel.equals(PlayerList.UPDATE_TAGS)) {
                MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(RegistryAccess.BUILT_IN, true, true));
            } else {
                NetworkRegistry.channel(channel).receive(bytes);
            }
        }));
        ServerPlayer player = server.call(() -> {
            ServerPlayer joined = new ServerPlayer(server, PLAYER, 0, new ServerGamePacketListenerImpl(connection));
            server.m_6846_().placeNewPlayer(joined);
            return joined;
        });
        if (ModList.get().isLoaded("jei")) minecraft.execute(Launcher::startJei).join();
        return new Launcher(server, minecraft, player);
    }

    private static synchronized void loadMods(boolean client) {
        if (modsLoaded) return;
        modsLoaded = true;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The mod list here is a fixed set, with jei added only for a client. Forge differs: it
        // lists the mods it finds.
        Set<String> mods = new HashSet<>(Set.of("minecraft", "forge", "the_config_of_alexandria", "curios", "apotheosis"));
        if (client) mods.add("jei");
        ModList.set(mods);
        BuiltInRegistries.f_257033_.getKey(Items.f_41852_);
        IEventBus modBus = new IEventBus();
        try {
            for (Class<?> mod : annotated("Lnet/minecraftforge/fml/common/Mod;")) {
                mod.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct the mod", e);
        }
        // Only the global loot modifier serializer registry gets a RegisterEvent here. Forge
        // differs: it posts one for each registry. Here a DeferredRegister for any other registry
        // is therefore never filled, and its RegistryObjects throw on get.
        modBus.post(new RegisterEvent(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
        FMLLoadCompleteEvent loadComplete = new FMLLoadCompleteEvent();
        modBus.post(loadComplete);
        loadComplete.runWork();
    }

    /** Hands every JEI plugin the runtime, whose ingredient list holds every item. */
    private static void startJei() {
        List<ItemStack> stacks = new ArrayList<>();
        BuiltInRegistries.f_257033_.forEach(item -> { if (item != Items.f_41852_) stacks.add(new ItemStack(item)); });
        IIngredientManager ingredients = new IIngredientManager.ListIngredientManager(stacks);
        try {
            for (Class<?> plugin : annotated("Lmezz/jei/api/JeiPlugin;")) {
                ((IModPlugin) plugin.getConstructor().newInstance()).onRuntimeAvailable(() -> ingredients);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start a JEI plugin", e);
        }
        System.out.println("JEI shows " + ingredients.getAllIngredients(mezz.jei.api.constants.VanillaTypes.ITEM_STACK).size() + " item stacks");
    }

    /** Classes of the loaded mods (class path roots with META-INF/mods.toml) that carry the annotation. */
    private static List<Class<?>> annotated(String descriptor) throws ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        byte[] marker = descriptor.getBytes(StandardCharsets.UTF_8);
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Path root = toPath(url).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        if (contains(Files.readAllBytes(file), marker)) {
                            String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                            found.add(Class.forName(name.substring(0, name.length() - ".class".length())));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Path toPath(URL url) throws IOException {
        try {
            try {
                return Path.of(url.toURI());
            } catch (FileSystemNotFoundException e) {
                FileSystems.newFileSystem(url.toURI(), Map.of());
                return Path.of(url.toURI());
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static boolean contains(byte[] bytes, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= bytes.length; i++) {
            for (int j = 0; j < marker.length; j++) if (bytes[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Logs the player out (client) and stops the server. */
    public void stop() {
        if (minecraft != null) minecraft.execute(() -> MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut())).join();
        server.stop();
        if (minecraft != null) minecraft.stop();
    }
}
