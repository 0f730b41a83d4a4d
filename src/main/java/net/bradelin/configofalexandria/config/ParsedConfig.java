/*
 * Carries the outcome of a config parse: item entries keyed by Item, the number of files read and
 * of unknown items, problem messages, baseline attributes and classifications per id, mob display
 * names, and optional mob spawn rules. The shorter constructors chain down to the full one,
 * filling omitted trailing components with empty maps and mobRules with null.
 */
package net.bradelin.configofalexandria.config;

import java.util.List;
import java.util.Map;

import net.bradelin.configofalexandria.data.ItemClassification;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** Result of parsing the config files. */
public record ParsedConfig(
        Map<Item, ItemEntry> entries,
        int filesRead,
        int unknownItems,
        List<String> problems,
        Map<ResourceLocation, List<AttributeEntry>> baseline,
        Map<ResourceLocation, ItemClassification> classifications,
        Map<ResourceLocation, String> mobDisplayNames,
        @Nullable Map<EntityType<?>, EntityConfigFiles.SpawnRule> mobRules) {

    /**
     * Callers without mob spawn data get a null mobRules, which is different from an empty map.
     */
    public ParsedConfig(
            Map<Item, ItemEntry> entries,
            int filesRead,
            int unknownItems,
            List<String> problems,
            Map<ResourceLocation, List<AttributeEntry>> baseline,
            Map<ResourceLocation, ItemClassification> classifications,
            Map<ResourceLocation, String> mobDisplayNames) {
        this(entries, filesRead, unknownItems, problems, baseline, classifications, mobDisplayNames, null);
    }

    public ParsedConfig(
            Map<Item, ItemEntry> entries,
            int filesRead,
            int unknownItems,
            List<String> problems,
            Map<ResourceLocation, List<AttributeEntry>> baseline,
            Map<ResourceLocation, ItemClassification> classifications) {
        // Map.of() gives an immutable empty map for the missing display names.
        this(entries, filesRead, unknownItems, problems, baseline, classifications, Map.of());
    }

    public ParsedConfig(
            Map<Item, ItemEntry> entries,
            int filesRead,
            int unknownItems,
            List<String> problems,
            Map<ResourceLocation, List<AttributeEntry>> baseline) {
        // Chains through the seven-argument constructor, so classifications and display names are
        // empty and mobRules is null.
        this(entries, filesRead, unknownItems, problems, baseline, Map.of(), Map.of());
    }

    public @Nullable Map<EntityType<?>, EntityConfigFiles.SpawnRule> mobRules() {
        return mobRules;
    }
}
