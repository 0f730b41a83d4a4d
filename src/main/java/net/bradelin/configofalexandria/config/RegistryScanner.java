/*
 * Builds one GeneratedEntry for each item in ForgeRegistries.ITEMS except Items.f_41852_, pairing
 * its ResourceLocation with defaults from AttributeDefaults. Entries are grouped in a TreeMap
 * keyed by the id's m_135827_ string. Sorting by id first gives each list a stable order, and the
 * TreeMap sorts the keys.
 */
package net.bradelin.configofalexandria.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Collects generated config entries for every registered item, grouped by namespace. */
public final class RegistryScanner {
    private RegistryScanner() {}

    public static Map<String, List<ItemConfigFiles.GeneratedEntry>> scan() {
        List<Map.Entry<ResourceKey<Item>, Item>> items =
                new ArrayList<>(ForgeRegistries.ITEMS.getEntries());
        // Sorting by the id string keeps the output order independent of registry iteration order.
        items.sort(Comparator.comparing(entry -> entry.getKey().m_135782_().toString()));
        Map<String, List<ItemConfigFiles.GeneratedEntry>> byNamespace = new TreeMap<>();
        for (Map.Entry<ResourceKey<Item>, Item> entry : items) {
            if (entry.getValue() == Items.f_41852_) continue;
            ResourceLocation id = entry.getKey().m_135782_();
            AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.getValue());
            byNamespace.computeIfAbsent(id.m_135827_(), ignored -> new ArrayList<>()).add(
                    new ItemConfigFiles.GeneratedEntry(id, defaults.readable() ? defaults.toEntries() : null, defaults.error()));
        }
        return byNamespace;
    }
}
