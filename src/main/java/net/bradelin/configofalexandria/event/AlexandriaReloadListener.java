/*
 * Hooks the config reader into resource reloads. m_5944_ reads the config through
 * ConfigReader.readAll, and only while liveServer finds a server. m_5787_ then hands that result
 * to AlexandriaLoader.stageReload. CommonEvents also uses liveServer to decide whether to tidy and
 * generate the config files before this listener is added.
 */
package net.bradelin.configofalexandria.event;

import net.bradelin.configofalexandria.config.ConfigReader;
import net.bradelin.configofalexandria.config.ParsedConfig;
import net.bradelin.configofalexandria.data.AlexandriaLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the config files during a resource reload while a server is running and stages the
 * parsed result with the loader.
 */
public final class AlexandriaReloadListener extends SimplePreparableReloadListener<ParsedConfig> {
    @Override
    protected @Nullable ParsedConfig m_5944_(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Skipping the read gives a null result, and m_5787_ treats null as nothing to stage.
        return liveServer() != null ? ConfigReader.readAll() : null;
    }

    @Override
    protected void m_5787_(@Nullable ParsedConfig parsed, ResourceManager resourceManager, ProfilerFiller profiler) {
        // only stage when something was read and this runs on the server's own thread
        MinecraftServer server = liveServer();
        if (parsed == null || server == null || !server.m_18695_()) {
            return;
        }
        AlexandriaLoader.stageReload(parsed);
    }

    /**
     * Returns null unless ServerLifecycleHooks reports a current server for which m_130010_ holds.
     */
    static @Nullable MinecraftServer liveServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return (server != null && server.m_130010_()) ? server : null;
    }
}
