// Stand-in for Minecraft's SimplePreparableReloadListener: prepare off the game thread, apply on it.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> {
    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    public final CompletableFuture<Void> reload(ResourceManager manager, Executor background, Executor game) {
        // Apply follows this listener's own prepare directly; Minecraft waits at a barrier for all
        // listeners first.
        return CompletableFuture.supplyAsync(() -> m_5944_(manager, ProfilerFiller.INACTIVE), background)
                .thenAcceptAsync(prepared -> m_5787_(prepared, manager, ProfilerFiller.INACTIVE), game);
    }
}
