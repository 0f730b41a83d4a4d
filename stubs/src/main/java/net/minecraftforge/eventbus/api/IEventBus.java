// Stand-in for Forge's event bus: listeners by event type, called in priority order.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

public class IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {}
    private final List<Listener> listeners = new ArrayList<>();

    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, consumer); }

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Cannot tell the event type of " + consumer);
        addListener(priority, false, (Class<T>) type, consumer);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, type, event -> consumer.accept((T) event)));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    /** Calls every listener of the event's type in priority order; true when the event ends canceled. */
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(listeners);
        }
        for (Listener listener : snapshot) {
            if (listener.type().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                listener.consumer().accept(event);
            }
        }
        return event.isCanceled();
    }
}
