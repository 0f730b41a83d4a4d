/*
 * Carries the per-item config edits and mob names that a client needs, serializes them to and from
 * a network buffer, and describes what changed between two snapshots. The shorter constructors
 * fill the missing maps with empty ones, so EMPTY and senders with fewer fields still produce all
 * six. write and read must handle the six fields in the same order, because the buffer carries no
 * field names. changes merges the keys of both snapshots and compares each field with equals.
 */
package net.bradelin.configofalexandria.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.bradelin.configofalexandria.config.AttributeEntry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The compiled config edits, as sent to clients.
 */
public record SyncData(
        /** Items that the config disables. */
        List<ResourceLocation> disabled,
        /** Items that carry a custom name in the config. */
        Map<ResourceLocation, String> displayNames,
        /** The attribute entries each item is to carry instead of its defaults; unrecorded items are untouched. */
        Map<ResourceLocation, List<AttributeEntry>> attributes,
        /** The tags each item is to carry; unrecorded items keep theirs. */
        Map<ResourceLocation, List<ResourceLocation>> tags,
        /** The Apotheosis category each item is to carry; unrecorded items keep theirs. */
        Map<ResourceLocation, String> apotheosisTags,
        /** Entity types that carry a custom name in the config. */
        Map<ResourceLocation, String> mobDisplayNames)
{
    /**
     * Built through the three-argument constructor, so all six collections are empty.
     */
    public static final SyncData EMPTY = new SyncData(List.of(), Map.of(), Map.of());

    /** For senders that carry no tag, category or mob changes. */
    public SyncData(List<ResourceLocation> disabled, Map<ResourceLocation, String> displayNames, Map<ResourceLocation, List<AttributeEntry>> attributes)
    {
        this(disabled, displayNames, attributes, Map.of(), Map.of());
    }

    /** For senders that carry no mob names. */
    public SyncData(List<ResourceLocation> disabled, Map<ResourceLocation, String> displayNames, Map<ResourceLocation, List<AttributeEntry>> attributes, Map<ResourceLocation, List<ResourceLocation>> tags, Map<ResourceLocation, String> apotheosisTags)
    {
        this(disabled, displayNames, attributes, tags, apotheosisTags, Map.of());
    }

    /**
     * One line per item whose synced state differs between the two, sorted by id, followed by one line per renamed mob.
     */
    public static List<String> changes(SyncData before, SyncData after)
    {
        // Sets make membership tests cheap and make duplicates in the lists irrelevant.
        Set<ResourceLocation> wasDisabled = new HashSet<>(before.disabled);
        Set<ResourceLocation> isDisabled = new HashSet<>(after.disabled);

        // Ordered by string form, so lines come out sorted by full id, for example a:z before b:a.
        Set<ResourceLocation> ids = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        ids.addAll(wasDisabled);
        ids.addAll(isDisabled);
        ids.addAll(before.displayNames.keySet());
        ids.addAll(after.displayNames.keySet());
        ids.addAll(before.attributes.keySet());
        ids.addAll(after.attributes.keySet());
        ids.addAll(before.tags.keySet());
        ids.addAll(after.tags.keySet());
        ids.addAll(before.apotheosisTags.keySet());
        // Mob names stay out of this set and get their own section below.
        ids.addAll(after.apotheosisTags.keySet());

        List<String> lines = new ArrayList<>();
        for (ResourceLocation id : ids)
        {
            // Parts always appear in this fixed order. Example: an item that was disabled before,
            // is enabled after and is newly named gives "id: enabled again, renamed".
            List<String> parts = new ArrayList<>(3);
            if (wasDisabled.contains(id) != isDisabled.contains(id))
            {
                parts.add(isDisabled.contains(id) ? "disabled" : "enabled again");
            }
            // A name changed to a different name counts as renamed; only a name that disappears
            // counts as back to default.
            if (!Objects.equals(before.displayNames.get(id), after.displayNames.get(id)))
            {
                parts.add(after.displayNames.containsKey(id) ? "renamed" : "name back to default");
            }
            // Lists compare element by element in order, so the same attributes in a new order
            // count as changed.
            if (!Objects.equals(before.attributes.get(id), after.attributes.get(id)))
            {
                parts.add(after.attributes.containsKey(id) ? "attributes changed" : "attributes back to defaults");
            }
            if (!Objects.equals(before.tags.get(id), after.tags.get(id)))
            {
                parts.add(after.tags.containsKey(id) ? "tags changed" : "tags back to defaults");
            }
            if (!Objects.equals(before.apotheosisTags.get(id), after.apotheosisTags.get(id)))
            {
                parts.add(after.apotheosisTags.containsKey(id) ? "Apotheosis category changed" : "Apotheosis category back to default");
            }
            // An id whose fields are all equal on both sides, for example one listed with the same
            // tags in both, produces no line.
            if (!parts.isEmpty())
            {
                lines.add(id + ": " + String.join(", ", parts));
            }
        }

        // Mob names follow the item lines, one line per mob.
        Set<ResourceLocation> mobs = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        mobs.addAll(before.mobDisplayNames.keySet());
        mobs.addAll(after.mobDisplayNames.keySet());
        for (ResourceLocation id : mobs)
        {
            if (!Objects.equals(before.mobDisplayNames.get(id), after.mobDisplayNames.get(id)))
            {
                // Example: "minecraft:zombie (mob): renamed".
                lines.add(id + " (mob): " + (after.mobDisplayNames.containsKey(id) ? "renamed" : "name back to default"));
            }
        }
        return lines;
    }

    public void write(FriendlyByteBuf buf)
    {
        // This order defines the wire format: disabled, names, attributes, tags, categories, mob
        // names.
        buf.m_236828_(this.disabled, (b, id) -> b.m_130085_(id));
        buf.m_236831_(this.displayNames, (b, id) -> b.m_130085_(id), (b, name) -> b.m_130070_(name));
        // Each attribute entry writes itself, so its bytes are whatever AttributeEntry.write and
        // AttributeEntry.read agree on.
        buf.m_236831_(this.attributes, (b, id) -> b.m_130085_(id), (b, list) -> b.m_236828_(list, (bb, entry) -> entry.write(bb)));
        buf.m_236831_(this.tags, (b, id) -> b.m_130085_(id), (b, list) -> b.m_236828_(list, (bb, tag) -> bb.m_130085_(tag)));
        buf.m_236831_(this.apotheosisTags, (b, id) -> b.m_130085_(id), (b, name) -> b.m_130070_(name));
        buf.m_236831_(this.mobDisplayNames, (b, id) -> b.m_130085_(id), (b, name) -> b.m_130070_(name));
    }

    public static SyncData read(FriendlyByteBuf buf)
    {
        // Reads in exactly the order write used; any mismatch would shift every later field.
        List<ResourceLocation> disabled = buf.m_236845_(FriendlyByteBuf::m_130281_);
        Map<ResourceLocation, String> names = buf.m_236847_(FriendlyByteBuf::m_130281_, FriendlyByteBuf::m_130277_);
        Map<ResourceLocation, List<AttributeEntry>> attributes = buf.m_236847_(FriendlyByteBuf::m_130281_, b -> b.m_236845_(AttributeEntry::read));
        Map<ResourceLocation, List<ResourceLocation>> tags = buf.m_236847_(FriendlyByteBuf::m_130281_, b -> b.m_236845_(FriendlyByteBuf::m_130281_));
        Map<ResourceLocation, String> categories = buf.m_236847_(FriendlyByteBuf::m_130281_, FriendlyByteBuf::m_130277_);
        Map<ResourceLocation, String> mobs = buf.m_236847_(FriendlyByteBuf::m_130281_, FriendlyByteBuf::m_130277_);
        // Always uses the full constructor, so the empty-map defaults of the shorter constructors
        // never apply to received data.
        return new SyncData(disabled, names, attributes, tags, categories, mobs);
    }
}
