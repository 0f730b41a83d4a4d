/*
 * Static handlers for Forge server lifecycle, reload, command, datapack sync and login events.
 * ServerAboutToStart organizes the config folder and installs an existing config. ServerStarted
 * then recompiles that config, or generates and installs one on a first run. Later reloads go
 * through AlexandriaReloadListener. ServerStopped clears the static state held by the data, spawn
 * filter, dev team list, default caches, tag runtime and pending reload. Sync data reaches clients
 * through AlexandriaNetwork, and members of the dev team config get a login summary of the last
 * load report.
 */
package net.bradelin.configofalexandria.event;

import net.bradelin.configofalexandria.command.AlexandriaCommand;
import net.bradelin.configofalexandria.config.AttributeReference;
import net.bradelin.configofalexandria.config.ConfigBackups;
import net.bradelin.configofalexandria.config.DevTeamConfig;
import net.bradelin.configofalexandria.config.EntityConfigFiles;
import net.bradelin.configofalexandria.config.ItemConfigFiles;
import net.bradelin.configofalexandria.config.ItemConfigLayout;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaLoader;
import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.bradelin.configofalexandria.data.ItemTagRuntime;
import net.bradelin.configofalexandria.data.LoadReport;
import net.bradelin.configofalexandria.data.MobAttributeDefaults;
import net.bradelin.configofalexandria.data.SyncData;
import net.bradelin.configofalexandria.network.AlexandriaNetwork;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** Common-bus listeners wiring the config reader, game events, commands, and sync together. */
public final class CommonEvents {
    private CommonEvents() {
    }

    /**
     * Runs on every datapack load. Without a live server the file housekeeping is skipped, but the
     * listener is still added, and it then neither reads nor stages anything.
     */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // with a running server, tidy the config folder and generate any missing files first
        if (AlexandriaReloadListener.liveServer() != null) {
            // These are the same tidy steps as at server start, and generation runs only after
            // both of them.
            ItemConfigLayout.organize();
            ConfigBackups.organize();
            AlexandriaLoader.ensureGenerated();
        }
        event.addListener(new AlexandriaReloadListener());
    }

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // install an existing config early; first-time generation waits for ServerStarted
        ItemConfigLayout.organize();
        ConfigBackups.organize();
        // With no config files nothing is installed here, and onServerStarted generates and
        // installs them instead.
        if (!ItemConfigFiles.hasConfigFiles()) {
            return;
        }
        // The cache is cleared so this load does not reuse cached defaults.
        AttributeDefaults.clearCache();
        AlexandriaLoader.loadAndInstall(null);
        // Filtering runs right after the install, so disabled_items from the loaded config already
        // apply to the startup recipe manager.
        RecipeFilter.applyAtServerStart(event.getServer());
    }

    public static void onServerStarted(ServerStartedEvent event) {
        AttributeDefaults.clearCache();
        if (ItemConfigFiles.hasConfigFiles()) {
            // first load happened in AboutToStart; recompile against the now cleared defaults
            AlexandriaLoader.recompile(null);
        } else {
            // no config yet: create the files, then load and install them
            AlexandriaLoader.ensureGenerated();
            AlexandriaLoader.loadAndInstall(null);
        }
        // The steps from here on run in both branches, after a config has been installed.
        AlexandriaLoader.ensureNewItemEntries();
        EntityConfigFiles.generate(event.getServer().m_129783_(), false);
        ItemConfigFiles.writeReadme();
        AttributeReference.write();
    }

    /**
     * Resets static state so that a later server in the same process starts empty, and drops any
     * staged reload that was never applied.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        AlexandriaData.clear();
        SpawnFilter.clear();
        DevTeamConfig.clear();
        MobAttributeDefaults.clearCache();
        ItemTagRuntime.clear();
        AlexandriaLoader.clearPendingReload();
        AttributeDefaults.clearCache();
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AlexandriaCommand.register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * A null player means a sync to everyone, so the snapshot's sync data goes to the whole player
     * list; otherwise it goes only to the given player.
     */
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        SyncData data = AlexandriaData.get().syncData();
        if (event.getPlayer() != null) {
            AlexandriaNetwork.sendTo(event.getPlayer(), data);
        } else {
            AlexandriaNetwork.sendToAll(event.getPlayerList().m_7873_(), data);
        }
    }

    /**
     * Only a ServerPlayer whose m_36316_ value is in the dev team config gets warnings, and
     * nothing is sent before a load has produced a report.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !DevTeamConfig.contains(player.m_36316_())) {
            return;
        }
        LoadReport report = AlexandriaLoader.lastReport();
        if (report == null) {
            return;
        }
        // Each of the four checks sends its own yellow chat line, so a player gets between zero
        // and four messages.
        if (!report.problems().isEmpty()) {
            player.m_213846_(Component.m_237113_(String.format("[Alexandria] The item configs have %d problem(s); the affected values are ignored. Run /alexandria reload to list them.", report.problems().size())).m_130940_(ChatFormatting.YELLOW));
        }
        if (report.outdated() > 0) {
            player.m_213846_(Component.m_237113_(String.format("[Alexandria] %d config entries show default attributes that changed in the game. Run /alexandria regenerate to update them.", report.outdated())).m_130940_(ChatFormatting.YELLOW));
        }
        if (report.itemsWithoutEntry() > 0) {
            player.m_213846_(Component.m_237113_(String.format("[Alexandria] %d item(s) have no config entry yet (new mods?). Run /alexandria regenerate to add them.", report.itemsWithoutEntry())).m_130940_(ChatFormatting.YELLOW));
        }
        // This list comes from RecipeFilter's most recent apply, which empties it before checking
        // recipes again.
        if (!RecipeFilter.uninspectableRecipes().isEmpty()) {
            player.m_213846_(Component.m_237113_("[Alexandria] " + RecipeFilter.uninspectableRecipes().size() + " recipe(s) could not be checked and were removed while item restrictions are active. Run /alexandria reload to list them.").m_130940_(ChatFormatting.YELLOW));
        }
    }
}
