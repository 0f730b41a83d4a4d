// Stand-in for Minecraft's MinecraftServer: one level, a task loop on the "Server thread", datapack (re)loads and the console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTables;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::runServer, "Server thread");
    private final Executor background = ForkJoinPool.commonPool();
    private final CompletableFuture<Void> started = new CompletableFuture<>();
    private final PackRepository packs;
    private final GameProfile owner;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private ReloadableServerResources resources;
    private volatile boolean running = true;

    /** {@code owner} is the single-player owner of an integrated server, null on a dedicated one. */
    public MinecraftServer(Path worldDir, GameProfile owner) {
        this.packs = new PackRepository(worldDir.resolve("datapacks"));
        this.owner = owner;
    }

    /** Starts the server thread and waits until ServerStartedEvent has run. */
    public void start() {
        thread.start();
        started.join();
    }

    private void runServer() {
        try {
            resources = waitFor(ReloadableServerResources.load(packs.open(packs.m_10523_()), background, this::execute));
            resources.m_206868_();
            ServerLifecycleHooks.setCurrentServer(this);
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
            // No ServerStartingEvent is posted between these two; Forge's server posts it after
            // ServerAboutToStartEvent and before ServerStartedEvent.
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
            started.complete(null);
        } catch (RuntimeException e) {
            started.completeExceptionally(e);
            return;
        }
        // The loop only drains queued tasks and never ticks the level or the players, unlike
        // Minecraft's server loop, which ticks every 50 ms.
        while (running) {
            runTask(takeTask());
        }
        // Forge posts ServerStoppingEvent before this one while the server shuts down; this stub
        // never posts it.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private Runnable takeTask() {
        try {
            return tasks.poll(10, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void runTask(Runnable task) {
        if (task == null) return;
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task on Server thread", e);
        }
    }

    /** Runs queued tasks while waiting, so work handed back to this thread still gets done. */
    private <V> V waitFor(CompletableFuture<V> future) {
        while (!future.isDone()) runTask(takeTask());
        return future.join();
    }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs {@code work} on the server thread and returns its result. */
    public <V> V call(Supplier<V> work) {
        return m_18695_() ? work.get() : CompletableFuture.supplyAsync(work, this::execute).join();
    }

    /** Posts ServerStoppedEvent on the server thread and waits for it to end. */
    public void stop() {
        execute(() -> running = false);
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public CompletableFuture<Void> m_129861_(Collection<String> selected) {
        return CompletableFuture.supplyAsync(() -> packs.open(selected), background)
                .thenCompose(manager -> ReloadableServerResources.load(manager, background, this::execute))
                .thenAcceptAsync(next -> {
                    resources = next;
                    next.m_206868_();
                    playerList.m_11315_();
                }, this::execute);
    }

    /** Runs a console command line. */
    public int runCommand(String command) {
        return call(() -> resources.m_206888_().m_230957_(m_129893_(), command));
    }

    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, 4, null, this); }

    /**
     * Prints to standard output, where Minecraft's server writes console messages to its log.
     */
    @Override
    public void m_213846_(Component message) { System.out.println(message.getString()); }

    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public RecipeManager m_129894_() { return resources.m_206887_(); }
    public ReloadableServerResources getServerResources() { return resources; }
    public LootTables getLootTables() { return resources.lootTables(); }
    /**
     * Always the fixed built-in registry access; Minecraft's server returns its own, which also
     * holds the registries loaded from datapacks.
     */
    public RegistryAccess m_206579_() { return RegistryAccess.BUILT_IN; }
    public PlayerList m_6846_() { return playerList; }
    public PackRepository m_129891_() { return packs; }
    public boolean m_18695_() { return Thread.currentThread() == thread; }
    public boolean m_130010_() { return running; }
    public boolean m_7779_(GameProfile profile) { return owner != null && owner.getName().equals(profile.getName()); }
}
