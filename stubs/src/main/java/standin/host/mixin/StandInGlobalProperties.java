// Stand-in for ModLauncher's blackboard as Mixin's global property store (org.spongepowered.asm.service.IGlobalPropertyService):
// a map from property name to value for this process.
package standin.host.mixin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class StandInGlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}

    private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

    @Override public IPropertyKey resolveKey(final String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(final IPropertyKey key) { return (T) values.get(key); }

    @Override public void setProperty(final IPropertyKey key, final Object value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(final IPropertyKey key, final T defaultValue) {
        return (T) values.getOrDefault(key, defaultValue);
    }

    @Override public String getPropertyString(final IPropertyKey key, final String defaultValue) {
        final Object value = values.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
