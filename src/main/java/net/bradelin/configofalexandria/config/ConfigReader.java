/*
 * Loads the item config files into a ParsedConfig. read lists the JSON files and parses each into
 * a root object keyed by item id. It turns each registered item's value into an ItemEntry via
 * parseEntry, collecting every problem as text instead of throwing. LAST_GOOD is shared: read
 * stores each parsed root outside a write transaction, and both read and readTagLists fall back to
 * it when a file fails to parse. Entity configs and the two baselines are loaded alongside and
 * handed into the result. readTagLists is a separate pass that gathers only the tags lists.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.bradelin.configofalexandria.compat.apotheosis.ApotheosisCompat;
import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.bradelin.configofalexandria.data.AttributeIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Reads and validates the item config tree. Bad lines are reported and skipped;
 * they never prevent the rest of the config from loading.
 */
public final class ConfigReader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The last successfully parsed contents of each config file, keyed by
     * relative name. While a file cannot be read, its last good copy is used
     * instead.
     */
    private static final Map<String, JsonObject> LAST_GOOD = new ConcurrentHashMap<>();

    private ConfigReader() {
    }

    /**
     * The valid {@code tags} list of every configured item id; the first file
     * defining an id wins. Problems are logged but not reported.
     */
    public static Map<ResourceLocation, List<ResourceLocation>> readTagLists() {
        Map<ResourceLocation, List<ResourceLocation>> result = new LinkedHashMap<>();
        Set<ResourceLocation> seen = new HashSet<>();
        try {
            // A failure to list the files drops to the outer catch, and the method returns
            // whatever was collected, here an empty map.
            for (Path file : ItemConfigFiles.listJsonFiles()) {
                try {
                    JsonObject root;
                    try {
                        root = ItemConfigFiles.readJsonObject(file);
                    } catch (IOException | JsonParseException failure) {
                        // The fallback uses the same relative-name key as read. Rethrowing when
                        // there is none lands in the per-file catch below, which logs and moves on
                        // to the next file.
                        root = LAST_GOOD.get(ItemConfigFiles.relativeName(file));
                        if (root == null) throw failure;
                    }
                    for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                        ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                        // The id is marked seen before its tags are checked, so an id whose first
                        // definition has a broken tags list gets no tags from a later file either.
                        // Unregistered items are not filtered here.
                        if (id == null || !entry.getValue().isJsonObject() || !seen.add(id)) continue;
                        List<ResourceLocation> tags = parseTags(entry.getValue().getAsJsonObject().get("tags"),
                                ItemConfigFiles.relativeName(file) + ": " + id, new ArrayList<>());
                        if (tags != null) {
                            result.putIfAbsent(id, tags);
                        }
                    }
                } catch (IOException | RuntimeException failure) {
                    LOGGER.warn("Could not read item tags from {}: {}", file, failure.toString());
                }
            }
        } catch (IOException failure) {
            LOGGER.warn("Could not list item tag configs: {}", failure.toString());
        }
        return result;
    }

    /** Reads the config and logs every problem it found. */
    public static ParsedConfig readAll() {
        return readAll(true);
    }

    /** {@code logProblems} lets callers read the config quietly. */
    public static ParsedConfig readAll(boolean logProblems) {
        ParsedConfig parsed = read();
        if (logProblems) {
            parsed.problems().forEach(problem -> LOGGER.warn("[Alexandria] {}", problem));
        }
        return parsed;
    }

    private static ParsedConfig read() {
        Map<Item, ItemEntry> entries = new LinkedHashMap<>();
        List<String> problems = new ArrayList<>();
        // Entity configs are read first into the same problems list, so their problems come before
        // the item problems.
        EntityConfigFiles.Loaded mobs = EntityConfigFiles.read(problems);
        int filesRead = 0;
        int unknownItems = 0;

        List<Path> files;
        try {
            files = ItemConfigFiles.listJsonFiles();
        } catch (IOException failure) {
            report(problems, "Could not list %s: %s", ItemConfigFiles.directory(), failure.getMessage());
            // When listing fails, no item file is read. The result has no entries, zero counts and
            // empty baseline maps, but the entity data still comes through.
            return new ParsedConfig(Map.of(), 0, 0, List.copyOf(problems), Map.of(), Map.of(), mobs.names(), mobs.rules());
        }

        for (Path file : files) {
            String fileName = ItemConfigFiles.relativeName(file);
            JsonObject root;
            try {
                root = ItemConfigFiles.readJsonObject(file);
                // A file read during a write transaction is used for this read but is not kept as
                // a fallback.
                if (!ItemConfigFiles.isWriteTransaction()) {
                    LAST_GOOD.put(fileName, root);
                }
            } catch (IOException | JsonParseException failure) {
                JsonObject backup = LAST_GOOD.get(fileName);
                if (backup == null) {
                    report(problems, "%s could not be read and was skipped: %s", fileName, ItemConfigFiles.describe(failure));
                    continue;
                }
                root = backup;
                report(problems, "%s could not be read (%s); its last working version stays in use until it is fixed", fileName, ItemConfigFiles.describe(failure));
            }
            // Files served from the fallback copy count as read.
            filesRead++;
            int unknownInFile = 0;
            for (Map.Entry<String, JsonElement> json : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(json.getKey());
                if (id == null) {
                    report(problems, "%s: '%s' is not a valid item id", fileName, json.getKey());
                    continue;
                }
                // Unregistered ids and the Items.f_41852_ value both count as unknown items. These
                // are only totalled and logged at info level, never reported as problems.
                Item item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
                if (item == null || item == Items.f_41852_) {
                    unknownInFile++;
                    continue;
                }
                ItemEntry entry = parseEntry(fileName, id, item, json.getValue(), problems);
                if (entry == null) continue;
                // The first definition in listJsonFiles order wins. An entry rejected by
                // parseEntry claims nothing, so a later file can still define that item.
                ItemEntry previous = entries.putIfAbsent(item, entry);
                if (previous != null) {
                    report(problems, "%s: %s is already defined in %s, this duplicate is ignored", fileName, id, previous.sourceFile());
                }
            }
            if (unknownInFile > 0) {
                unknownItems += unknownInFile;
                LOGGER.info("{}: skipped {} entries for items that are not registered (mod not installed?)", fileName, unknownInFile);
            }
        }
        return new ParsedConfig(entries, filesRead, unknownItems, List.copyOf(problems),
                DefaultsBaseline.load(), ClassificationBaseline.load(), mobs.names(), mobs.rules());
    }

    /**
     * Each field is validated on its own. A bad disabled, attributes, tags or apotheosis_tag value
     * is reported and left at false or null, which means "not changed", while the rest of the
     * entry still loads. Only an entry that is not an object is dropped whole.
     */
    @Nullable
    static ItemEntry parseEntry(String file, ResourceLocation id, Item item, JsonElement element, List<String> problems) {
        String where = file + " > " + id;
        if (!element.isJsonObject()) {
            report(problems, "%s: the entry must be an object { ... }, skipped", where);
            return null;
        }
        JsonObject json = element.getAsJsonObject();

        boolean disabled = false;
        JsonElement disabledJson = json.get("disabled");
        if (disabledJson != null && !disabledJson.isJsonNull()) {
            if (disabledJson.isJsonPrimitive() && disabledJson.getAsJsonPrimitive().isBoolean()) {
                disabled = disabledJson.getAsBoolean();
            } else {
                report(problems, "%s: \"disabled\" must be true or false (found %s), treated as false", where, disabledJson);
            }
        }

        String displayName = DisplayNames.read(json.get("display_name"), where, problems);

        // Key present = fully specified, replacing the defaults entirely
        List<AttributeEntry> attributes = null;
        JsonElement attributesJson = json.get("attributes");
        if (attributesJson != null && !attributesJson.isJsonNull()) {
            if (!attributesJson.isJsonArray()) {
                report(problems, "%s: \"attributes\" must be a list [ ... ], attributes not changed", where);
            } else {
                List<AttributeEntry> parsed = new ArrayList<>();
                boolean broken = false;
                int index = 0;
                for (JsonElement attributeJson : attributesJson.getAsJsonArray()) {
                    // The index counts from 1, so messages name the first element "#1".
                    index++;
                    AttributeEntry attribute = parseAttribute(where + " > attributes #" + index, attributeJson, problems);
                    if (attribute == null) broken = true;
                    else parsed.add(attribute);
                }
                // One bad element rejects the whole list, so a partial list never replaces the
                // defaults. Example: in a three-element list where #2 names an unknown attribute,
                // two problems are reported (#2's own and this one), and attributes stays null. An
                // empty list, by contrast, gives an empty non-null list.
                if (broken) {
                    report(problems, "%s: the attributes list has a mistake, so the item keeps its default attributes until it is fixed", where);
                } else {
                    attributes = List.copyOf(parsed);
                }
            }
        }

        List<ResourceLocation> tags = parseTags(json.get("tags"), where, problems);

        String category = null;
        if (json.has("apotheosis_tag") && !json.get("apotheosis_tag").isJsonNull()) {
            category = string(json, "apotheosis_tag");
            // A value that is not a string makes string() return null and is rejected. The length
            // limit is checked before trimming.
            if (category == null || category.length() > 32767) {
                report(problems, "%s: \"apotheosis_tag\" must be a category name or empty text, category not changed", where);
                category = null;
            } else if ((category = category.trim()).isEmpty()) {
                // empty text is allowed and kept as is
            } else if (ApotheosisCompat.isLoaded() && ApotheosisCompat.category(category) == null) {
                report(problems, "%s: unknown Apotheosis category '%s' (TAGS.md lists valid categories), category not changed", where, category);
                category = null;
            }
        }

        return new ItemEntry(id, item, file, disabled, displayName, attributes, tags, category);
    }

    /**
     * The trimmed, deduplicated tags of a {@code tags} value, sorted; null when
     * the value is absent or invalid. Any invalid tag rejects the whole list.
     */
    @Nullable
    private static List<ResourceLocation> parseTags(@Nullable JsonElement value, String where,
                                                    List<String> problems) {
        // Null means "tags not changed", while an empty array returns an empty list.
        if (value == null || value.isJsonNull()) return null;
        if (!value.isJsonArray()) {
            report(problems, "%s: \"tags\" must be a list of tag ids; tags not changed", where);
            return null;
        }
        LinkedHashSet<ResourceLocation> tags = new LinkedHashSet<>();
        for (JsonElement line : value.getAsJsonArray()) {
            // Elements that are not strings become null and fail the same way as an unparseable
            // id.
            String name = line.isJsonPrimitive() && line.getAsJsonPrimitive().isString()
                    ? line.getAsString().trim() : null;
            ResourceLocation tag = name == null ? null : ResourceLocation.m_135820_(name);
            if (tag == null || tag.toString().length() > 32767) {
                report(problems, "%s: invalid item tag %s; the whole tags list is ignored", where, line);
                return null;
            }
            // The set drops duplicates, such as the same tag written once with surrounding spaces.
            // The final sort makes the order independent of how the list was written.
            tags.add(tag);
        }
        return tags.stream().sorted().toList();
    }

    @Nullable
    static AttributeEntry parseAttribute(String where, JsonElement element, List<String> problems) {
        if (element == null || !element.isJsonObject()) {
            report(problems, "%s: must be an object like { \"attribute\": ..., \"amount\": ... }", where);
            return null;
        }
        JsonObject json = element.getAsJsonObject();

        String attributeName = string(json, "attribute");
        if (attributeName == null) {
            report(problems, "%s: missing \"attribute\"", where);
            return null;
        }
        ResourceLocation attributeId = ResourceLocation.m_135820_(attributeName.trim());
        // Curios slot bonuses are checked against the Curios slot types
        // instead of the attribute registry.
        if (attributeId != null && AttributeIds.isCuriosSlot(attributeId)) {
            if (!CuriosCompat.isLoaded()) {
                report(problems, "%s: '%s' is a Curios slot bonus, but Curios is not installed", where, attributeName);
                return null;
            }
            if (!CuriosCompat.slotExists(attributeId.m_135815_())) {
                report(problems, "%s: unknown Curios slot type in '%s' (ATTRIBUTES.md lists every valid id)", where, attributeName);
                return null;
            }
        } else if (attributeId == null || !ForgeRegistries.ATTRIBUTES.containsKey(attributeId)) {
            report(problems, "%s: unknown attribute '%s' (ATTRIBUTES.md lists every valid id)", where, attributeName);
            return null;
        }

        // Because Gson's getAsDouble also parses string primitives, a quoted "2.5" is accepted.
        // The isFinite check rejects NaN and the infinities, which a string such as "NaN" would
        // yield.
        Double amount = number(json.get("amount"));
        if (amount == null || !Double.isFinite(amount)) {
            report(problems, "%s: \"amount\" must be a number (found %s)", where, json.get("amount"));
            return null;
        }

        // A null slot means no slot was given. A given slot must parse, and a Curios slot must
        // also pass both the installed check and the slot-type check.
        AttributeSlot slot = null;
        if (json.has("slot") && !json.get("slot").isJsonNull()) {
            String slotName = string(json, "slot");
            slot = slotName == null ? null : AttributeSlot.parse(slotName);
            if (slot == null) {
                report(problems, "%s: unknown slot %s (use mainhand, offhand, head, chest, legs, feet or curios:<slot type>)", where, json.get("slot"));
                return null;
            }
            if (slot.isCurio() && !CuriosCompat.isLoaded()) {
                report(problems, "%s: slot %s is a Curios slot, but Curios is not installed", where, json.get("slot"));
                return null;
            }
            if (slot.isCurio() && !CuriosCompat.slotExists(slot.curio())) {
                report(problems, "%s: unknown Curios slot type %s (ATTRIBUTES.md lists them)", where, json.get("slot"));
                return null;
            }
        }

        // The operation defaults to ADDITION when the key is absent or null.
        AttributeModifier.Operation operation = AttributeModifier.Operation.ADDITION;
        if (json.has("operation") && !json.get("operation").isJsonNull()) {
            String operationName = string(json, "operation");
            operation = operationName == null ? null : AttributeEntry.parseOperation(operationName);
            if (operation == null) {
                report(problems, "%s: unknown operation %s (use addition, multiply_base or multiply_total)", where, json.get("operation"));
                return null;
            }
        }

        return new AttributeEntry(attributeId, slot, operation, amount);
    }

    @Nullable
    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // A number or boolean gives null rather than its text, so { "slot": 1 } fails as an
        // unknown slot.
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() ? element.getAsString() : null;
    }

    @Nullable
    private static Double number(@Nullable JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        // Booleans are refused before any conversion, so true never becomes a number.
        if (primitive.isBoolean()) return null;
        try {
            return primitive.getAsDouble();
        } catch (NumberFormatException notANumber) {
            return null;
        }
    }

    /**
     * Problems are stored as finished text in the order found; the caller decides whether to log
     * them.
     */
    private static void report(List<String> problems, String format, Object... args) {
        problems.add(String.format(format, args));
    }
}
