package net.bradelin.configofalexandria.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.slf4j.Logger;

/**
 * The cache copy of every attribute list that was generated, kept in Alexandria's config directory. Alexandria
 * compares item files with this to tell what you never edited (those follow mod updates) from what you edited
 * (those keep your values) - so it travels with the config. Read failures are logged. A missing baseline is
 * adopted only when the current entry still matches the value read from the game.
 */
public final class DefaultsBaseline {

    private static final Logger LOGGER = LogUtils.getLogger();

    private DefaultsBaseline() {
    }

    public static Path file() {
        // Lives in `.cache`, which the README tells users to ship with the configs. Moving it
        // makes every entry look as if it had no recorded defaults.
        return ItemConfigFiles.directory().resolve(".cache").resolve("generated_defaults.json");
    }

    /** What every entry's attributes were when Alexandria last updated the item files. */
    public static Map<ResourceLocation, List<AttributeEntry>> load() {
        return load(file());
    }

    /**
     * A missing file gives an empty map, meaning no entry is known to be untouched. Callers cannot
     * tell this apart from an unreadable file.
     */
    static Map<ResourceLocation, List<AttributeEntry>> load(Path file) {
        if (!ItemConfigFiles.exists(file)) {
            return Map.of();
        }
        // Any bad id, a line missing a field, or a wrong JSON type discards the whole baseline,
        // not just that item. A missing field surfaces as a RuntimeException from get(...)
        // returning null.
        try {
            JsonObject root = ItemConfigFiles.parseObject(ItemConfigFiles.readText(file));
            Map<ResourceLocation, List<AttributeEntry>> baseline = new HashMap<>();
            for (var item : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(item.getKey());
                if (id == null) {
                    throw new JsonParseException("invalid item id " + item.getKey());
                }
                List<AttributeEntry> lines = new ArrayList<>();
                for (JsonElement element : item.getValue().getAsJsonArray()) {
                    JsonObject line = element.getAsJsonObject();
                    var attribute = ResourceLocation.m_135820_(line.get("attribute").getAsString());
                    AttributeSlot slot = AttributeSlot.parse(line.get("slot").getAsString());
                    AttributeModifier.Operation operation =
                            AttributeEntry.parseOperation(line.get("operation").getAsString());
                    if (attribute == null || slot == null || operation == null) {
                        throw new JsonParseException("invalid line for " + id);
                    }
                    lines.add(new AttributeEntry(attribute, slot, operation, line.get("amount").getAsDouble()));
                }
                // Stored lists and the returned map are unmodifiable, so callers cannot change the
                // loaded baseline in place.
                baseline.put(id, List.copyOf(lines));
            }
            return Collections.unmodifiableMap(baseline);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read {}, so no entry is known to be untouched: {}", file, e.toString());
            return Map.of();
        }
    }

    /** Merges the attribute lists that were just written into the baseline on disk. */
    public static void record(Map<ResourceLocation, List<AttributeEntry>> written) throws IOException {
        record(file(), written);
    }

    /** Whether the baseline may use the current attributes-list as untouched. */
    public static boolean canAdopt(List<AttributeEntry> recorded, boolean matchesGame) {
        // Adoption only fills a gap. An item that already has a recorded list is never
        // re-baselined here, even if the game now matches the file.
        return recorded == null && matchesGame;
    }

    static void record(Path file, Map<ResourceLocation, List<AttributeEntry>> written) throws IOException {
        // Nothing written means the file is left as it is and is not created.
        if (written.isEmpty()) {
            return;
        }
        // Sorted by id string so the file's order is stable between saves. Entries just written
        // replace loaded ones with the same id. If the existing file cannot be read, load returns
        // empty and the rewritten file holds only the new entries.
        Map<String, List<AttributeEntry>> all = new TreeMap<>();
        load(file).forEach((id, lines) -> all.put(id.toString(), lines));
        written.forEach((id, lines) -> all.put(id.toString(), lines));
        JsonObject root = new JsonObject();
        all.forEach((id, lines) -> {
            JsonArray array = new JsonArray();
            for (AttributeEntry line : lines) {
                JsonObject json = new JsonObject();
                json.addProperty("attribute", line.attribute().toString());
                json.addProperty("amount", AttributeEntry.canonical(line.amount()));
                json.addProperty("operation", AttributeEntry.operationName(line.operation()));
                // load reads this back with AttributeSlot.parse, so parse must accept every name()
                // value.
                json.addProperty("slot", line.slot().name());
                array.add(json);
            }
            root.add(id, array);
        });
        // `.cache` does not exist before the first record.
        Files.createDirectories(file.getParent());
        ItemConfigFiles.writeAtomically(file, root + "\n");
    }
}
