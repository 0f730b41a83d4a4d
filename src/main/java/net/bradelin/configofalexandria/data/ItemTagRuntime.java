/*
 * Keeps a captured baseline of the datapack item tags and rebinds the live item registry from it
 * whenever configured tag edits are applied. onTagsUpdated captures on each server data load, and
 * capture first has ItemTagLoading undo its load-time edits, so the baseline holds datapack tags
 * only. withConfiguredTags works out which entries really change tags, binds baseline plus edits,
 * runs the caller's action and, on failure, puts the earlier bindings back. Two static flags stop
 * this class's own TagsUpdatedEvent from being handled as an incoming reload. All shared state
 * lives in unsynchronized static fields.
 */
package net.bradelin.configofalexandria.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.bradelin.configofalexandria.config.ParsedConfig;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Binds the configured item tags into the live item registry once loading has finished.
 *
 * <p>The tags the datapacks produced are captured as a baseline; each bind starts from that baseline, moves the edited items into their configured
 * tags and hands the result to the registry. Consumers are told through a {@link TagsUpdatedEvent} when the bindings change.
 */
public final class ItemTagRuntime
{
    /**
     * The registry last captured from and bound to; null until capture runs and again after clear,
     * and lazy callers check it to capture from the built-in registry.
     */
    @Nullable
    private static Registry<Item> registry;

    /** The bindings the datapacks gave, which is the baseline each edit is measured against. */
    private static Map<TagKey<Item>, List<Holder<Item>>> baseline = Map.of();

    /** The same memberships, by item. */
    private static Map<Item, List<ResourceLocation>> byItem = Map.of();

    /** Set while {@link #onTagsUpdated} handles a data load, so that binding then posts no notice of its own. */
    private static boolean handlingDataLoad;

    /**
     * Set while this mod posts {@link TagsUpdatedEvent} to its consumers, so that this mod's own notice is not taken for an incoming
     * tag change.
     */
    private static boolean notifyingConsumers;

    private ItemTagRuntime()
    {
    }

    /**
     * Captures the item tags the datapacks produced when the server loads its data, then lets the loader apply the config to them.
     */
    public static void onTagsUpdated(TagsUpdatedEvent event)
    {
        // This mod's own notice, see notifyConsumers.
        if (notifyingConsumers)
        {
            return;
        }
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD)
        {
            return;
        }
        // The baseline is replaced before the loader is called, so anything it binds through bind
        // is measured against this load's tags.
        handlingDataLoad = true;
        try
        {
            capture(event.getRegistryAccess().m_175515_(Registries.f_256913_));
            AlexandriaLoader.onItemTagsLoaded();
        }
        finally
        {
            // Cleared in finally, so an exception from capture or the loader cannot leave later
            // notices suppressed.
            handlingDataLoad = false;
        }
    }

    /**
     * Recompiles the config after a server data load, once the attribute defaults derived from the old tags have been dropped.
     */
    public static void onTagConsumersUpdated(TagsUpdatedEvent event)
    {
        if (notifyingConsumers)
        {
            return; // this mod's own notice, not an incoming tag change to re-project from
        }
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD)
        {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_130010_())
        {
            return; // only while a server is running
        }
        AttributeDefaults.clearCache();
        AlexandriaLoader.recompile(server);
    }

    /**
     * Reads the tags of the given registry as the baseline, after taking back the edits {@link ItemTagLoading#apply} made, so that the
     * baseline is what the datapacks produced.
     */
    public static void capture(Registry<Item> source)
    {
        // Kept even though the baseline is rebuilt below, since bind and currentBindings read live
        // tags from this registry.
        registry = source;

        Map<TagKey<Item>, List<Holder<Item>>> original = new LinkedHashMap<>();
        Map<Item, List<ResourceLocation>> memberships = new IdentityHashMap<>();
        source.m_203612_().forEach(pair -> {
            // Only the holders that report the tag count as its members.
            List<Holder<Item>> members = pair.getSecond().m_203614_().filter(holder -> holder.m_203656_(pair.getFirst())).toList();
            // Insertion order follows the registry's tag order, and bind later keeps that order.
            original.put(pair.getFirst(), members);
        });

        // Take out what the loader changed, so that the map describes the datapacks alone.
        ItemTagLoading.restoreDefaults(original);

        // One entry per item that sits in at least one tag; an item in no tag has no entry, and
        // defaults then returns an empty list.
        original.forEach((key, members) -> members.forEach(holder -> memberships.computeIfAbsent(holder.m_203334_(), item -> new ArrayList<>()).add(key.f_203868_())));
        // Tags are sorted by ResourceLocation's natural order, so defaults gives a stable order
        // whatever order the registry listed them in.
        memberships.replaceAll((item, tags) -> tags.stream().sorted().toList());

        // Both maps are swapped in only after they are complete.
        baseline = Collections.unmodifiableMap(original);
        byItem = Collections.unmodifiableMap(memberships);
    }

    /**
     * The tags the datapacks gave the item, sorted. Captures from the built-in item registry if nothing was captured yet.
     */
    public static List<ResourceLocation> defaults(Item item)
    {
        // Lazy capture lets defaults answer before any data load, using the built-in registry as
        // the source.
        if (registry == null)
        {
            capture(BuiltInRegistries.f_257033_);
        }
        return byItem.getOrDefault(item, List.of());
    }

    /**
     * Every item tag of the baseline, sorted by name.
     */
    public static List<ResourceLocation> tagNames()
    {
        return baseline.keySet().stream().map(TagKey::f_203868_).sorted().toList();
    }

    /**
     * Binds the baseline plus every config entry whose tags really differ, runs action under those
     * bindings and returns its result; the bindings stay in place afterward. Only a failure
     * restores the bindings that were live before the call.
     */
    public static <T> T withConfiguredTags(ParsedConfig parsed, Supplier<T> action)
    {
        if (registry == null)
        {
            capture(BuiltInRegistries.f_257033_);
        }

        // Snapshot of the live bindings, used both to decide whether consumers must be told and to
        // roll back on failure.
        Map<TagKey<Item>, List<Holder<Item>>> previous = currentBindings();
        Map<ResourceLocation, List<ResourceLocation>> edits = new LinkedHashMap<>();
        parsed.entries().values().forEach(entry -> {
            // The same check the loader makes, so that tags already written into the file are not taken for an edit.
            ItemClassification recorded = parsed.classifications().get(entry.id());
            // An entry not judged an override gets no edit and so keeps its baseline tags, since
            // bind always starts from the baseline.
            if (ItemClassification.overridesTags(entry.tags(), recorded == null ? null : recorded.tags(), defaults(entry.item())))
            {
                edits.put(entry.id(), entry.tags());
            }
        });

        try
        {
            bind(edits);
            // Attribute defaults cached under the previous bindings no longer hold.
            AttributeDefaults.clearCache();

            // No event is posted when the rebind leaves every tag as it was, for example when the
            // same config is bound twice.
            if (!previous.equals(currentBindings()))
            {
                notifyConsumers();
            }

            return action.get();
        }
        catch (RuntimeException | Error failure)
        {
            // Put the previous bindings back before rethrowing.
            registry.m_203652_(previous);
            Ingredient.invalidateAll();
            AttributeDefaults.clearCache();
            try
            {
                notifyConsumers();
            }
            catch (RuntimeException | Error restoreFailure)
            {
                // The primary failure is the one worth propagating.
                failure.addSuppressed(restoreFailure);
            }
            throw failure;
        }
    }

    /**
     * Fires a {@link TagsUpdatedEvent} through the Forge bus for consumers to re-project from, unless a data load is being handled or no
     * server is running.
     */
    private static void notifyConsumers()
    {
        if (handlingDataLoad)
        {
            return;
        }
        // Without a server there is no registry access to build the event from.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
        {
            return;
        }
        // The flag is held across the post so that onTagsUpdated and onTagConsumersUpdated ignore
        // the event if it reaches them, instead of recapturing and recompiling.
        notifyingConsumers = true;
        try
        {
            // Not from a client packet and not an integrated-server connection: posted as a server data load.
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(server.m_206579_(), false, false));
        }
        finally
        {
            notifyingConsumers = false;
        }
    }

    /**
     * Uses the same member filter as capture, so the result compares with equals against an
     * earlier snapshot, order of members included.
     */
    private static Map<TagKey<Item>, List<Holder<Item>>> currentBindings()
    {
        Map<TagKey<Item>, List<Holder<Item>>> result = new LinkedHashMap<>();
        registry.m_203612_().forEach(pair -> result.put(pair.getFirst(), pair.getSecond().m_203614_().filter(holder -> holder.m_203656_(pair.getFirst())).toList()));
        return result;
    }

    /**
     * Rebuilds every tag from the baseline each time, so earlier edits never pile up; an empty map
     * binds the baseline itself.
     */
    private static void bind(Map<ResourceLocation, List<ResourceLocation>> edits)
    {
        Map<TagKey<Item>, Set<Holder<Item>>> tags = new LinkedHashMap<>();
        baseline.forEach((key, members) -> tags.put(key, new LinkedHashSet<>(members)));
        // Tags the registry knows but the baseline lacks are bound as empty.
        registry.m_203613_().forEach(key -> tags.putIfAbsent(key, new LinkedHashSet<>()));

        // Ids missing from the registry are skipped. Example: an item whose defaults are [a, b]
        // and that is configured as [c] is removed from a and b and added to c, which is created
        // if new.
        edits.forEach((id, configured) -> registry.m_203636_(ResourceKey.m_135785_(Registries.f_256913_, id)).ifPresent(holder -> {
            // defaults lists captured baseline tags, and each of them is a key of tags, so get
            // finds a set.
            for (ResourceLocation old : defaults(holder.m_203334_()))
            {
                tags.get(TagKey.m_203882_(Registries.f_256913_, old)).remove(holder);
            }
            configured.forEach(tag -> tags.computeIfAbsent(TagKey.m_203882_(Registries.f_256913_, tag), ignored -> new LinkedHashSet<>()).add(holder));
        }));

        Map<TagKey<Item>, List<Holder<Item>>> bound = new LinkedHashMap<>();
        // One immutable list per tag: baseline order first, then tags only the registry knew, then
        // newly configured tags.
        tags.forEach((key, members) -> bound.put(key, List.copyOf(members)));
        registry.m_203652_(bound);

        // Ingredients that resolved tags must resolve them again against the new bindings.
        Ingredient.invalidateAll();
    }

    /**
     * Puts the tags back as the datapacks produced them, then forgets the registry and the baseline.
     */
    public static void clear()
    {
        if (registry != null)
        {
            // With a registry, the baseline is bound back before the reference is dropped; without
            // one there is nothing to restore.
            bind(Map.of());
        }
        registry = null;
        baseline = Map.of();
        byItem = Map.of();
    }
}
