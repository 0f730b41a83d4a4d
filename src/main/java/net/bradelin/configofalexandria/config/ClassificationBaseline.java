/*
 * Keeps the default tags and Apotheosis category last recorded for each item in one JSON file
 * keyed by item id. load turns the file into an unmodifiable map sorted by id and treats a missing
 * or unreadable file as empty. record merges new values over what load returns before writing, so
 * items left out of a later record call keep their earlier entry.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.bradelin.configofalexandria.data.ItemClassification;
import net.minecraft.resources.ResourceLocation;

/** Stores the recorded default classification of each item in one file in the runtime cache. */
public final class ClassificationBaseline {
    private ClassificationBaseline() {}

    public static Path file() {
        return ItemConfigFiles.directory().resolve(".cache/item_classification_defaults.json");
    }

    public static Map<ResourceLocation, ItemClassification> load() {
        return load(file());
    }

    static Map<ResourceLocation, ItemClassification> load(Path file) {
        if (!ItemConfigFiles.exists(file)) return Map.of();
        try {
            Map<ResourceLocation, ItemClassification> result = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : ItemConfigFiles.readJsonObject(file).entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                if (id == null) throw new IllegalArgumentException("Invalid item id " + entry.getKey());
                JsonObject value = entry.getValue().getAsJsonObject();
                // Null stays distinct from an empty list. An entry without a tags key loads with
                // null tags, and record writes no key for null tags but an empty array for an
                // empty list.
                List<ResourceLocation> tags = null;
                if (value.has("tags")) {
                    tags = new ArrayList<>();
                    for (JsonElement tag : value.getAsJsonArray("tags")) {
                        ResourceLocation location = ResourceLocation.m_135820_(tag.getAsString());
                        if (location == null) throw new IllegalArgumentException("Invalid tag for " + id);
                        tags.add(location);
                    }
                    tags = List.copyOf(tags);
                }
                result.put(id, new ItemClassification(tags, value.has("apotheosis_tag") ? value.get("apotheosis_tag").getAsString() : null));
            }
            return Collections.unmodifiableMap(result);
        } catch (IOException | RuntimeException e) {
            // One bad entry, such as an invalid id or a value that is not an object, discards the
            // whole file's history rather than just that item.
            LogUtils.getLogger().warn("Could not read classification history {}; edits will be preserved: {}", file, e.toString());
            return Map.of();
        }
    }

    static void record(Map<ResourceLocation, ItemClassification> values) throws IOException {
        record(file(), values);
    }

    static void record(Path file, Map<ResourceLocation, ItemClassification> values) throws IOException {
        JsonObject root = new JsonObject();
        // Values passed in win over loaded ones, and the TreeMap keeps keys in id order, so the
        // same data always produces the same text. If load fails, only the new values get written.
        Map<ResourceLocation, ItemClassification> all = new TreeMap<>(load(file));
        all.putAll(values);
        all.forEach((id, defaults) -> {
            JsonObject value = new JsonObject();
            if (defaults.tags() != null) {
                JsonArray tags = new JsonArray();
                defaults.tags().forEach(tag -> tags.add(tag.toString()));
                value.add("tags", tags);
            }
            if (defaults.apotheosisTag() != null) value.addProperty("apotheosis_tag", defaults.apotheosisTag());
            root.add(id.toString(), value);
        });
        String content = root + "\n";
        // Skips the write when the file already holds exactly this text.
        if (!ItemConfigFiles.exists(file) || !ItemConfigFiles.readText(file).equals(content)) {
            ItemConfigFiles.writeAtomically(file, content);
        }
    }
}
