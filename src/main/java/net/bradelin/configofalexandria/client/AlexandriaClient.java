package net.bradelin.configofalexandria.client;

import com.mojang.logging.LogUtils;

import java.util.Map;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.bradelin.configofalexandria.data.SyncData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

import org.slf4j.Logger;

/**
 * Client side: invalidates the vanilla {@link Ingredient} cache on client tag updates, installs item configs
 * received from a remote server, and rebuilds the creative tabs afterwards.
 */
public final class AlexandriaClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether the installed item configs were received from a remote server. */
    private static boolean usingServerData;

    private AlexandriaClient() {
    }

    public static void init(IEventBus forge) {
        forge.addListener(AlexandriaClient::onLoggingOut);
        // HIGHEST clears the ingredient cache before other tag listeners match ingredients against
        // the new tags.
        forge.addListener(EventPriority.HIGHEST, AlexandriaClient::onTagsUpdated);
        // LOWEST => after the other tag update listeners.
        forge.addListener(EventPriority.LOWEST, AlexandriaClient::onTagConsumersUpdated);
    }

    /**
     * Server-side tag loads are skipped; only client tag updates reach the cache and the reinstall
     * below.
     */
    private static void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }
        Ingredient.invalidateAll();
    }

    private static void onTagConsumersUpdated(TagsUpdatedEvent event) {
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }
        if (usingServerData) {
            // Reinstall the server's data so it is resolved against the updated tags.
            AttributeDefaults.clearCache();
            // The reinstall uses the sync data currently held, so nothing has to be fetched from
            // the server again.
            AlexandriaData.install(AlexandriaSnapshot.fromSyncData(AlexandriaData.get().syncData(), Map.of()), null);
        }
        // Tabs are rebuilt even with local data, since their contents depend on the updated tags.
        rebuildCreativeTabs(Minecraft.m_91087_());
    }

    public static void onServerData(SyncData data) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only data from a remote server is installed; the integrated server already has its own.
        boolean remote = !minecraft.m_91090_();
        // On an integrated server usingServerData stays false, so logout and tag updates leave the
        // local data alone.
        if (remote) {
            AlexandriaSnapshot snapshot = AlexandriaSnapshot.fromSyncData(data, Map.of());
            AlexandriaData.install(snapshot, null);
            usingServerData = true;
            LOGGER.info("Received item configs from the server: {} disabled, {} renamed, {} attribute override(s)",
                    snapshot.disabledCount(), snapshot.renamedCount(), snapshot.attributeOverrideCount());
        }
        // Rebuilt in both cases so the tabs match the data now installed.
        rebuildCreativeTabs(minecraft);
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Don't keep a disconnected server's data around.
        if (usingServerData) {
            usingServerData = false;
            AlexandriaData.clear();
            AttributeDefaults.clearCache();
        }
    }

    /**
     * Rebuilds every creative tab's contents, category tabs first and then all other tabs. Does nothing
     * while there is no client player or level.
     */
    private static void rebuildCreativeTabs(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }
        boolean hasPermissions = player.m_36337_() && minecraft.f_91066_.m_257871_().m_231551_();
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(player.f_108617_.m_247016_(), hasPermissions, minecraft.f_91073_.m_9598_());
        // Non-category tabs such as search draw on the category tabs' contents, so every category
        // tab is rebuilt first.
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            if (tab.m_257962_() == CreativeModeTab.Type.CATEGORY) {
                tab.m_269498_(parameters);
            }
        }
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
            if (tab.m_257962_() != CreativeModeTab.Type.CATEGORY) {
                tab.m_269498_(parameters);
            }
        }
    }
}
