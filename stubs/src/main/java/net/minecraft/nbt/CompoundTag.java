// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override public Tag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag other && tags.equals(other.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Needs an exact type id here; Minecraft also treats 99 as any numeric tag.
     */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public Tag m_128423_(String key) { return tags.get(key); }

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public CompoundTag getOrCreateCompound(String key) {
        if (!m_128425_(key, 10)) tags.put(key, new CompoundTag());
        return (CompoundTag) tags.get(key);
    }
}
