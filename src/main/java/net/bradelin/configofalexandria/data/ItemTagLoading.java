/*
 * Rewrites the item tag map while tags load, so that each configured item sits in exactly its
 * configured tags, and records every such move so it can be reversed. apply works on a copy of the
 * loaded map: it moves items out of their datapack tags and into their configured ones, then
 * writes the copy back and publishes the moves in pending. restoreDefaults runs later on bound
 * tags, consumes pending and undoes those moves. It empties pending first, so each batch of edits
 * is undone at most once, and apply has to come before it.
 */
package net.bradelin.configofalexandria.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.bradelin.configofalexandria.config.ClassificationBaseline;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Applies the configured tags to the item tag map while the item tags are being loaded.
 *
 * <p>The edits made are remembered, so that the tags can later be read back as the datapacks produced them.
 */
public final class ItemTagLoading
{
    /** One applied change, kept so it can be taken back when the tags are next captured. */
    private record Edit(Holder<Item> holder, Set<ResourceLocation> original, Set<ResourceLocation> configured)
    {
    }

    /**
     * Edits from the latest apply, replaced as a whole and read once by restoreDefaults; volatile,
     * so a swap made on one thread is seen by another.
     */
    private static volatile List<Edit> pending = List.of();

    private ItemTagLoading()
    {
    }

    /**
     * Applies the configured tags onto the map of tag contents.
     *
     * @param loaded the item tags resolved from the datapacks; mutated in place
     * @param rules  each edited item mapped to its configured tags
     */
    public static void apply(Map<ResourceLocation, Collection<Holder<Item>>> loaded, Map<ResourceLocation, List<ResourceLocation>> rules)
    {
        // The recorded classifications tell a previously written entry from a genuine edit.
        Map<ResourceLocation, ItemClassification> history = ClassificationBaseline.load();

        // Sets copy the members so that removals and duplicate adds are cheap, and the iteration
        // order of the loaded lists is kept.
        Map<ResourceLocation, Set<Holder<Item>>> working = new LinkedHashMap<>();
        loaded.forEach((tag, members) -> working.put(tag, new LinkedHashSet<>(members)));

        // Each item's tags as the datapacks gave them.
        Map<Holder<Item>, Set<ResourceLocation>> originals = new IdentityHashMap<>();
        // Identity map because holders are matched as the same objects; an item listed in tags a
        // and b maps to {a, b}.
        loaded.forEach((tag, members) -> members.forEach(holder -> originals.computeIfAbsent(holder, ignored -> new LinkedHashSet<>()).add(tag)));

        List<Edit> edits = new ArrayList<>();
        rules.forEach((id, configured) -> {
            Optional<Holder.Reference<Item>> holder = BuiltInRegistries.f_257033_.m_203636_(ResourceKey.m_135785_(Registries.f_256913_, id));
            if (holder.isEmpty())
            {
                return; // an item we do not have cannot be in any tag
            }

            // An item in no loaded tag gets an empty original, so it is only added to its
            // configured tags.
            Set<ResourceLocation> original = originals.getOrDefault(holder.get(), Set.of());
            ItemClassification recorded = history.get(id);
            // Only clear and re-add when the configured tags are an actual edit over the defaults.
            if (!ItemClassification.overridesTags(configured, recorded == null ? null : recorded.tags(), List.copyOf(original)))
            {
                return;
            }

            // Example: an item in a and b that is configured as [c] leaves a and b and joins c,
            // and c is created if no datapack defined it.
            original.forEach(tag -> working.get(tag).remove(holder.get()));
            configured.forEach(tag -> working.computeIfAbsent(tag, ignored -> new LinkedHashSet<>()).add(holder.get()));
            // Copies are kept so that later changes to the rules or to the original set cannot
            // alter the recorded edit.
            edits.add(new Edit(holder.get(), Set.copyOf(original), Set.copyOf(configured)));
        });

        // The caller's map is refilled in place, as the parameter contract states; each tag
        // becomes an immutable list in first-seen order.
        loaded.clear();
        working.forEach((tag, members) -> loaded.put(tag, List.copyOf(members)));
        // Published only after the map is rewritten; if a rule throws, pending keeps the previous
        // batch.
        pending = List.copyOf(edits);
    }

    /** Takes back the edits made by {@link #apply}, leaving these tags as the datapacks produced them. */
    public static void restoreDefaults(Map<TagKey<Item>, List<Holder<Item>>> bindings)
    {
        List<Edit> edits = pending;
        // Cleared before the check, so a second call, or a capture with no preceding apply,
        // restores nothing.
        pending = List.of();
        if (edits.isEmpty())
        {
            return;
        }

        Map<TagKey<Item>, Set<Holder<Item>>> restored = new LinkedHashMap<>();
        bindings.forEach((tag, members) -> restored.put(tag, new LinkedHashSet<>(members)));
        for (Edit edit : edits)
        {
            // Only tags the config added are left; a tag that was both original and configured is
            // kept. Example: with original {a, b} and configured {b, c}, the item leaves c and is
            // put back in a and b.
            edit.configured().stream()
                    .filter(tag -> !edit.original().contains(tag))
                    .forEach(tag -> restored.computeIfAbsent(TagKey.m_203882_(Registries.f_256913_, tag), ignored -> new LinkedHashSet<>()).remove(edit.holder()));
            edit.original().forEach(tag -> restored.computeIfAbsent(TagKey.m_203882_(Registries.f_256913_, tag), ignored -> new LinkedHashSet<>()).add(edit.holder()));
        }

        // bindings is refilled in place because the caller reads the same map afterward.
        bindings.clear();
        restored.forEach((tag, members) -> bindings.put(tag, List.copyOf(members)));
    }
}
