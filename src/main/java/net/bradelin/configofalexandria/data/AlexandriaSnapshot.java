package net.bradelin.configofalexandria.data;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bradelin.configofalexandria.compat.apotheosis.ApotheosisCompat;
import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.DisplayNames;
import net.bradelin.configofalexandria.config.ItemEntry;
import net.bradelin.configofalexandria.config.ParsedConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The effect-ready form of the config: registry ids resolved to items.
 *
 * {@link #compile} takes the parsed config files and keeps, per item, only what is meaningful:
 *
 * <ul>
 *   <li><b>tags</b> and the <b>Apotheosis category</b> are kept only where they override
 *       what the item declares by default ({@link ItemClassification})</li>
 *   <li><b>attributes</b> matching the item's default attributes are dropped; items whose
 *       entries still equal the last written baseline are reported as {@link #outdated()},
 *       and items whose baseline no longer matches the defaults as {@link #editedButChanged()}</li>
 * </ul>
 *
 * Ids that name no registered item are skipped when resolving.
 *
 * Two ways to build one:
 *
 * <ul>
 *   <li>{@link #compile}: built from the parsed config files</li>
 *   <li>{@link #fromSyncData}: built from already-compiled {@link SyncData}</li>
 * </ul>
 *
 * Everything in here is immutable once built.
 */
public final class AlexandriaSnapshot {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Declared after LOGGER, because fromSyncData runs during class initialisation and its resolve
	 * step logs through LOGGER. EMPTY has empty outdated and edited lists and an empty source-file
	 * map.
	 */
	public static final AlexandriaSnapshot EMPTY = fromSyncData(SyncData.EMPTY, Map.of());

	private final SyncData syncData;
	private final Set<Item> disabled;
	private final Map<Item, Component> displayNames;
	private final Map<EntityType<?>, Component> mobDisplayNames;
	private final Map<Item, AttributeOverride> attributeOverrides;
	private final Map<Item, Object> apotheosisCategories;
	private final Map<Item, String> sourceFiles;
	private final List<ResourceLocation> outdated;
	private final List<ResourceLocation> editedButChanged;

	private AlexandriaSnapshot(SyncData syncData, Set<Item> disabled, Map<Item, Component> displayNames, Map<EntityType<?>, Component> mobDisplayNames, Map<Item, AttributeOverride> attributeOverrides, Map<Item, Object> apotheosisCategories, Map<Item, String> sourceFiles, List<ResourceLocation> outdated, List<ResourceLocation> editedButChanged) {
		this.syncData = syncData;
		this.disabled = disabled;
		this.displayNames = displayNames;
		this.mobDisplayNames = mobDisplayNames;
		this.attributeOverrides = attributeOverrides;
		this.apotheosisCategories = apotheosisCategories;
		this.sourceFiles = sourceFiles;
		this.outdated = outdated;
		this.editedButChanged = editedButChanged;
	}

	/**
	 * Builds the snapshot from the parsed config files, dropping entries that match the
	 * item's defaults.
	 *
	 * @param parsed the parsed config files
	 */
	public static AlexandriaSnapshot compile(ParsedConfig parsed) {
		// Ids stay unresolved until build, so the SyncData keeps every configured id, including
		// ones no registered item has.
		List<ResourceLocation> disabled = new ArrayList<>();
		Map<ResourceLocation, String> names = new LinkedHashMap<>();
		Map<ResourceLocation, List<AttributeEntry>> attributes = new LinkedHashMap<>();
		Map<ResourceLocation, List<ResourceLocation>> tags = new LinkedHashMap<>();
		Map<ResourceLocation, String> categories = new LinkedHashMap<>();
		// Keyed by item identity, not by equals.
		Map<Item, String> sourceFiles = new Reference2ObjectOpenHashMap<>();
		List<ResourceLocation> outdated = new ArrayList<>();
		List<ResourceLocation> editedButChanged = new ArrayList<>();

		// The LinkedHashMaps keep the order of parsed.entries() in the compiled SyncData.
		for (ItemEntry entry : parsed.entries().values()) {
			// Null when no classification is recorded for the id; the override checks then get
			// null as the previous value.
			ItemClassification history = parsed.classifications().get(entry.id());

			// tags are kept only where they override the item's classification
			if (entry.tags() != null
				&& ItemClassification.overridesTags(entry.tags(), history == null ? null : history.tags(), ItemTagRuntime.defaults(entry.item())))
				tags.put(entry.id(), entry.tags());
			// the category follows the same rule, and only while Apotheosis is loaded
			if (entry.apotheosisTag() != null && !entry.apotheosisTag().isBlank() && ApotheosisCompat.isLoaded()
				&& ItemClassification.overridesCategory(entry.apotheosisTag(), history == null ? null : history.apotheosisTag(), ApotheosisCompat.defaultCategory(entry.item())))
				categories.put(entry.id(), entry.apotheosisTag());

			// the source file is recorded for every entry, including pruned ones
			sourceFiles.put(entry.item(), entry.sourceFile());

			// A disabled entry still goes through the steps below, so it can also be renamed or
			// keep attribute overrides.
			if (entry.disabled())
				disabled.add(entry.id());
			if (entry.displayName() != null)
				names.put(entry.id(), entry.displayName());

			// Only null counts as "no lines". An empty list takes the else branch and, when the
			// item has defaults, becomes an override with no lines. Unreadable defaults are never
			// reported here.
			if (entry.attributes() == null) {
				// no attribute lines, but the item has readable default attributes
				AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.item());
				if (defaults.readable() && defaults.hasAttributes())
					outdated.add(entry.id());
			} else {
				// lines resolve against the item's current defaults before comparing
				AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.item());
				// Resolving first fills in the natural slot and restores exact default amounts, so
				// lines written at line precision can still equal the defaults.
				List<AttributeEntry> resolved = defaults.resolve(entry.attributes());

				List<AttributeEntry> written = parsed.baseline().get(entry.id());
				// Lines equal to the defaults are dropped completely: no override, and not
				// outdated.
				if (!defaults.matches(resolved)) {
					// A null baseline means nothing was written for this id. Unreadable defaults
					// never count as outdated, so their lines stay as an override.
					if (written != null && defaults.readable() && AttributeEntry.sameLines(resolved, written)) {
						// the lines are still exactly what was last written, yet differ from the defaults
						outdated.add(entry.id());
					} else {
						// The resolved lines are stored, so every stored line has a slot.
						attributes.put(entry.id(), resolved);
						// The override is kept, and the id is also reported when the defaults
						// moved away from what was last written.
						if (written != null && defaults.readable() && !defaults.matches(written))
							editedButChanged.add(entry.id());
					}
				}
			}
		}

		SyncData data = new SyncData(
			List.copyOf(disabled),
			Collections.unmodifiableMap(names),
			Collections.unmodifiableMap(attributes),
			Collections.unmodifiableMap(tags),
			Collections.unmodifiableMap(categories),
			parsed.mobDisplayNames()
		);
		// outdated and editedButChanged are only computed here.
		return build(data, Collections.unmodifiableMap(sourceFiles), List.copyOf(outdated), List.copyOf(editedButChanged));
	}

	/**
	 * A snapshot mirroring already-compiled data, resolved against the registries.
	 *
	 * @param data the compiled data
	 * @param sourceFiles the config file naming each item
	 */
	public static AlexandriaSnapshot fromSyncData(SyncData data, Map<Item, String> sourceFiles) {
		// The map is stored as passed, so the caller must not change it afterwards. The outdated
		// and edited lists are always empty on this path.
		return build(data, sourceFiles, List.of(), List.of());
	}

	/**
	 * Ids of unregistered items are left out of the item maps but stay in data, so the counts
	 * below can be lower than the SyncData sizes.
	 */
	private static AlexandriaSnapshot build(SyncData data, Map<Item, String> sourceFiles, List<ResourceLocation> outdated, List<ResourceLocation> editedButChanged) {
		ReferenceOpenHashSet<Item> disabled = new ReferenceOpenHashSet<>();
		for (ResourceLocation id : data.disabled()) {
			Item item = resolve(id);
			if (item != null) disabled.add(item);
		}

		Map<Item, Component> names = new Reference2ObjectOpenHashMap<>();
		data.displayNames().forEach((id, raw) -> {
			Item item = resolve(id);
			// Display names are parsed once here, not on each lookup.
			if (item != null) names.put(item, DisplayNames.parse(raw));
		});

		Map<EntityType<?>, Component> mobNames = new Reference2ObjectOpenHashMap<>();
		data.mobDisplayNames().forEach((id, raw) -> {
			if (ForgeRegistries.ENTITY_TYPES.containsKey(id)) mobNames.put(ForgeRegistries.ENTITY_TYPES.getValue(id), DisplayNames.parse(raw));
		});

		Map<Item, AttributeOverride> overrides = new Reference2ObjectOpenHashMap<>();
		data.attributes().forEach((id, entries) -> {
			Item item = resolve(id);
			if (item != null) overrides.put(item, AttributeOverride.build(id, item, entries));
		});

		// categories resolve once per item here; names Apotheosis doesn't know are skipped
		Map<Item, Object> categories = new Reference2ObjectOpenHashMap<>();
		// The category is kept only when both the item and the Apotheosis category resolve.
		data.apotheosisTags().forEach((id, name) -> {
			Item item = resolve(id);
			Object category = ApotheosisCompat.category(name);
			if (item != null && category != null) categories.put(item, category);
		});

		return new AlexandriaSnapshot(data, Collections.unmodifiableSet(disabled), Collections.unmodifiableMap(names), Collections.unmodifiableMap(mobNames), Collections.unmodifiableMap(overrides), Collections.unmodifiableMap(categories), sourceFiles, outdated, editedButChanged);
	}

	/** Resolves a registry id to a registered item, or null when no such item is registered. */
	@Nullable
	private static Item resolve(ResourceLocation id) {
		// containsKey is checked first, so an unknown id yields null rather than whatever getValue
		// returns for it.
		if (!ForgeRegistries.ITEMS.containsKey(id)) {
			LOGGER.debug("Ignoring config data for unregistered item {}", id);
			return null;
		}
		return ForgeRegistries.ITEMS.getValue(id);
	}

	public boolean isDisabled(Item item) {
		return disabled.contains(item);
	}

	/** True if any item is disabled. */
	public boolean hasDisabledItems() {
		return !disabled.isEmpty();
	}

	/**
	 * An unmodifiable view, built in build.
	 */
	public Set<Item> disabledItems() {
		return disabled;
	}

	@Nullable
	public Component displayName(Item item) {
		return displayNames.get(item);
	}

	/** The configured name of a kind of mob, or null when the config names none. */
	@Nullable
	public Component mobDisplayName(EntityType<?> type) {
		return mobDisplayNames.get(type);
	}

	@Nullable
	public AttributeOverride attributeOverride(Item item) {
		return attributeOverrides.get(item);
	}

	/**
	 * The item's configured Apotheosis category. Null when the data names no category for
	 * the item or Apotheosis can't resolve it. Typed Object because Apotheosis is optional.
	 */
	@Nullable
	public Object apotheosisCategory(Item item) {
		return apotheosisCategories.get(item);
	}

	/** The config file naming the item, or null when none is known. */
	@Nullable
	public String sourceFile(Item item) {
		return sourceFiles.get(item);
	}

	/**
	 * Items whose attribute lines are missing while the item has defaults, or are still
	 * exactly the last written lines though they differ from the current defaults.
	 */
	public List<ResourceLocation> outdated() {
		return outdated;
	}

	/**
	 * Items with attribute overrides whose last written lines no longer match the item's
	 * current defaults.
	 */
	public List<ResourceLocation> editedButChanged() {
		return editedButChanged;
	}

	/** The compiled data behind this snapshot. */
	public SyncData syncData() {
		return syncData;
	}

	/** How many items the snapshot disables. */
	public int disabledCount() {
		return disabled.size();
	}

	/**
	 * Counts resolved items, not configured ids.
	 */
	public int renamedCount() {
		return displayNames.size();
	}

	public int attributeOverrideCount() {
		return attributeOverrides.size();
	}
}
