// Stand-in for Forge's AddReloadListenerEvent.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final ReloadableServerResources resources;
    private final List<SimplePreparableReloadListener<?>> listeners = new ArrayList<>();

    public AddReloadListenerEvent(ReloadableServerResources resources) { this.resources = resources; }

    public ReloadableServerResources getServerResources() { return resources; }
    /**
     * Accepts only SimplePreparableReloadListener, whereas Forge takes any
     * PreparableReloadListener.
     */
    public void addListener(SimplePreparableReloadListener<?> listener) { listeners.add(listener); }
    public List<SimplePreparableReloadListener<?>> getListeners() { return listeners; }
}
