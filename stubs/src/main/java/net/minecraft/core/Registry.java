// Stand-in for Minecraft's registries (one class for Registry, MappedRegistry and Forge's registry view).
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ROOT = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new java.util.IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        ROOT.put(key, this);
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ROOT.get(key);
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    public Holder.Reference<T> holder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalStateException("Not registered: " + value);
        return holder;
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().m_135782_();
    }

    /**
     * Gives null for an unknown id in every registry here; Minecraft's item registry is defaulted,
     * so an unknown id gives air there.
     */
    @Override public T getValue(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> getEntries() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byId.values().forEach(h -> entries.add(new AbstractMap.SimpleImmutableEntry<>(h.key(), h.m_203334_())));
        return entries;
    }

    @Override public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).toList().iterator();
    }

    /**
     * Matches on the location alone, so a key naming another registry still finds an entry here;
     * Minecraft compares the whole key.
     */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        return Optional.ofNullable(byId.get(id.m_135782_()));
    }

    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> m_203612_() {
        return tags.entrySet().stream().map(e -> Pair.of(e.getKey(), new HolderSet.Named<>(e.getKey(), e.getValue())));
    }

    public Stream<TagKey<T>> m_203613_() { return tags.keySet().stream(); }

    /** Replaces every tag binding; each holder then reports the tags it is bound to. */
    public synchronized void m_203652_(Map<TagKey<T>, List<Holder<T>>> bound) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> memberships = new java.util.IdentityHashMap<>();
        bound.forEach((tag, members) -> members.forEach(h -> memberships.computeIfAbsent((Holder.Reference<T>) h, x -> new LinkedHashSet<>()).add(tag)));
        byId.values().forEach(h -> h.tags = Set.copyOf(memberships.getOrDefault(h, Set.of())));
        tags = new LinkedHashMap<>(bound);
    }

    /** The values bound to a tag (host use). */
    public List<T> tagValues(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of()).stream().map(Holder::m_203334_).toList();
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
