// Stand-in for Minecraft's client: the "Render thread" task loop, the local player and level, and whether the server is integrated.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Render thread"));
    private final boolean localServer;
    public final Options f_91066_ = new Options();
    public LocalPlayer f_91074_;
    public Level f_91073_;

    public Minecraft(boolean localServer) {
        this.localServer = localServer;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public boolean m_91090_() { return localServer; }

    /**
     * Returns a future here, unlike Minecraft's execute, which returns nothing.
     */
    public CompletableFuture<Void> execute(Runnable task) { return CompletableFuture.runAsync(task, renderThread); }

    public void stop() { renderThread.shutdown(); }
}
