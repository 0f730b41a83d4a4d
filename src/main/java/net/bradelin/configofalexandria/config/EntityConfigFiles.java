/*
 * Loads and generates per-mob JSON config files in an "entities" folder: spawn permission flags,
 * an optional display name, and optional base attribute values for each mob. Generation collects
 * the mobs already present in the files and plans new entries, display names and attribute lists.
 * It then applies them as text edits that keep existing bytes, and checks each edited file by
 * parsing it again. It also records the defaults it wrote in a cache file, so read() can treat an
 * attribute list that still matches them as unedited. read() checks every entry, reports each
 * issue into the caller's problems list, and keeps only rules that differ from the default.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.bradelin.configofalexandria.data.MobAttributeDefaults;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Holds only static members; the only mutable static state is LAST_GOOD, which read() fills.
 */
public final class EntityConfigFiles {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The order matters: entryText() writes these keys in this order, and read() passes FIELDS.get(0)
     * to FIELDS.get(4) positionally as natural, spawners, spawnEggs, conversions and babies.
     */
    private static final List<String> FIELDS = List.of("natural_spawning", "spawners", "spawn_eggs", "conversions", "babies");

    private EntityConfigFiles() {
    }

    /** @param bases the rewritten attribute values, or null when the entry only holds the spawn rules. */
    public record SpawnRule(boolean natural, boolean spawners, boolean spawnEggs, boolean conversions, boolean babies,
                            @Nullable Map<Attribute, Double> bases) {
        /** Any reason other than spawners, spawn eggs and conversions, including null, counts as natural spawning. */
        public boolean allows(@Nullable MobSpawnType reason) {
            // The babies flag plays no part in this check.
            if (reason == MobSpawnType.SPAWNER) {
                return this.spawners;
            }
            if (reason == MobSpawnType.SPAWN_EGG) {
                return this.spawnEggs;
            }
            if (reason == MobSpawnType.CONVERSION) {
                return this.conversions;
            }
            return this.natural;
        }

        @Nullable
        public Map<Attribute, Double> bases() {
            return this.bases;
        }
    }

    /**
     * Every file list() returns and every file generation writes sits in this folder.
     */
    public static Path directory() {
        return ItemConfigFiles.directory().resolve("entities");
    }

    /**
     * Applies the same filter read() uses before it accepts an entry, so every mob generated here
     * is also one read() will load; sorting keeps the order of new entries stable between runs.
     */
    private static List<ResourceLocation> listed() {
        return ForgeRegistries.ENTITY_TYPES.getEntries().stream()
                .filter(entry -> DefaultAttributes.m_22301_(entry.getValue())
                        && entry.getValue() != EntityType.f_20532_
                        && entry.getValue() != EntityType.f_20529_)
                .map(entry -> entry.getKey().m_135782_())
                .sorted()
                .toList();
    }

    /**
     * Adds an entry for every mob that is not in the entities folder yet, with its default
     * attributes listed. Existing entries without a display_name get an empty one. When
     * fillExisting is on, existing entries without an attributes list get one too.
     *
     * @return The number of entries added or filled in.
     */
    public static int generate(Level level, boolean fillExisting) {
        // generateStaged runs inside a ConfigFileTransaction that is committed only after it
        // returns normally; an IOException skips the commit, is logged and gives 0.
        try (ConfigFileTransaction transaction = new ConfigFileTransaction()) {
            int changed = generateStaged(level, fillExisting);
            transaction.commit();
            if (changed > 0) {
                LOGGER.info("Added or filled {} mob entries in {}", changed, directory());
            }
            return changed;
        } catch (IOException e) {
            LOGGER.error("Could not save the mob entries and their defaults together in {}", directory(), e);
            return 0;
        }
    }

    /**
     * Works in three passes: parse every existing file, plan the changes per target file, then
     * edit and write each file and record the defaults that were written.
     */
    private static int generateStaged(Level level, boolean fillExisting) throws IOException {
        // Maps each mob id to the first file, in list() order, whose keys contain it; read() also
        // lets the first file win, so both agree on which entry counts.
        Map<ResourceLocation, Path> existing = new HashMap<>();
        // Keeps each parsed root so the planning pass can look entries up without reading the file
        // again.
        Map<Path, JsonObject> roots = new LinkedHashMap<>();
        for (Path file : list()) {
            try {
                JsonObject root = ItemConfigFiles.readJsonObject(file);
                roots.put(file, root);
                root.keySet().forEach(key -> {
                    // Keys that m_135820_ returns null for are skipped, so they never count as
                    // existing mobs.
                    ResourceLocation id = ResourceLocation.m_135820_(key);
                    if (id != null) {
                        existing.putIfAbsent(id, file);
                    }
                });
            } catch (IOException | JsonParseException e) {
                // One unreadable file stops all generation, because a mob defined only in that
                // file would otherwise be generated a second time elsewhere.
                LOGGER.warn("No mob entries were added: entities/{} could not be read ({})", file.getFileName(), ItemConfigFiles.describe(e));
                return 0;
            }
        }

        // Filled only after a file is really written, so the record never lists defaults that are
        // not on disk.
        Map<ResourceLocation, Map<ResourceLocation, Double>> written = new HashMap<>();
        Map<Path, List<String>> missing = new TreeMap<>();
        // Kept apart from missing so these defaults reach written only if their file's write goes
        // through.
        Map<Path, Map<ResourceLocation, Map<ResourceLocation, Double>>> missingDefaults = new HashMap<>();
        Map<Path, Map<String, MobAttributeDefaults.Defaults>> fills = new HashMap<>();
        Map<Path, List<String>> names = new HashMap<>();
        for (ResourceLocation id : listed()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            // Null means no file has a key for this mob yet, so it gets a brand new entry.
            Path file = existing.get(id);
            if (file == null) {
                MobAttributeDefaults.Defaults defaults = MobAttributeDefaults.of(type, level);
                // New entries go to a file named after id.m_135827_() with ".json"; that file may
                // already exist with other entries, and then they are appended to it.
                Path target = directory().resolve(id.m_135827_() + ".json");
                missing.computeIfAbsent(target, path -> new ArrayList<>()).add(entryText(id, defaults));
                // A mob whose defaults failed still gets an entry, holding a _note instead of a
                // list, but nothing is recorded for it.
                if (defaults.error() == null) {
                    missingDefaults.computeIfAbsent(target, path -> new HashMap<>()).put(id, defaults.bases());
                }
            } else {
                // Entries that are not JSON objects are left alone by both the name and the
                // attribute fill.
                JsonElement entry = roots.get(file).get(id.toString());
                if (entry != null && entry.isJsonObject() && !entry.getAsJsonObject().has("display_name")) {
                    names.computeIfAbsent(file, path -> new ArrayList<>()).add(id.toString());
                }
                // An entry that already holds a _note is skipped too, so a note from an earlier
                // run is not followed by a list on each later run.
                if (fillExisting && entry != null && entry.isJsonObject()
                        && !entry.getAsJsonObject().has("attributes") && !entry.getAsJsonObject().has("_note")) {
                    MobAttributeDefaults.Defaults defaults = MobAttributeDefaults.of(type, level);
                    if (defaults.error() != null) {
                        LOGGER.warn("Could not list the attributes of {}: {}", id, defaults.error());
                    }
                    // An error still gets a fill, which becomes a _note; an empty default map gets
                    // none, as it would only add an empty list.
                    if (defaults.error() != null || !defaults.bases().isEmpty()) {
                        fills.computeIfAbsent(file, path -> new LinkedHashMap<>()).put(id.toString(), defaults);
                    }
                }
            }
        }

        int changed = 0;
        // The folder is created before any file is written, even for a run with nothing to change.
        Files.createDirectories(directory());
        // The union of every file that has planned work, in sorted order.
        Set<Path> files = new TreeSet<>(missing.keySet());
        files.addAll(fills.keySet());
        files.addAll(names.keySet());
        for (Path file : files) {
            boolean exists = ItemConfigFiles.exists(file);
            // Text stays null for a file that does not exist yet; the display name step, then the
            // attribute step, then the append step each work on the result of the one before, and
            // any of them can give null to drop the file.
            String text = exists ? ItemConfigFiles.readText(file) : null;
            Map<String, MobAttributeDefaults.Defaults> fill = fills.getOrDefault(file, Map.of());
            List<String> addNames = names.getOrDefault(file, List.of());
            if (text != null && !addNames.isEmpty()) {
                text = fillDisplayNames(text, addNames);
            }
            if (text != null && !fill.isEmpty()) {
                text = fillAttributes(text, fill);
            }
            List<String> lines = missing.getOrDefault(file, List.of());
            if (text != null && !lines.isEmpty()) {
                text = appendEntries(text, lines);
            } else if (!exists && !lines.isEmpty()) {
                // A new file gets its entries in a fresh object at two-space indent; one entry
                // gives "{\n  " + entry + "\n}\n".
                text = "{\n  " + String.join(",\n  ", lines) + "\n}\n";
            }
            // When any step gave null, the file stays as it is and none of its planned changes are
            // written, counted or recorded.
            if (text == null) {
                LOGGER.warn("Could not update entities/{} without changing what is already there", file.getFileName());
                continue;
            }
            ItemConfigFiles.writeAtomically(file, text);
            written.putAll(missingDefaults.getOrDefault(file, Map.of()));
            Set<String> filledIds = new HashSet<>(fill.keySet());
            filledIds.addAll(addNames);
            // An existing entry that got both a name and a list counts once: 2 new lines, fills
            // {a, b} and names {b, c} give 2 + 3 = 5.
            changed += lines.size() + filledIds.size();
            fill.forEach((fillId, fillDefaults) -> {
                if (fillDefaults.error() == null) {
                    // fillId came from id.toString(), so it parses back into the same id.
                    written.put(ResourceLocation.m_135820_(fillId), fillDefaults.bases());
                }
            });
        }
        // Saved once after all files, and only when something was written.
        recordWritten(written);
        return changed;
    }

    /** One new entry, with every spawn flag on and the mob's default attributes. */
    private static String entryText(ResourceLocation id, MobAttributeDefaults.Defaults defaults) {
        StringBuilder out = new StringBuilder("\"" + id + "\": {\n    \"display_name\": \"\",");
        for (int i = 0; i < FIELDS.size(); i++) {
            out.append("\n    \"").append(FIELDS.get(i)).append("\": true");
            // A comma follows each flag except the last one, and that one too when an attributes
            // list or _note comes after it; with no defaults and no error, "babies": true ends
            // without one.
            out.append(i + 1 < FIELDS.size() || defaults.error() != null || !defaults.bases().isEmpty() ? "," : "");
        }
        if (defaults.error() != null || !defaults.bases().isEmpty()) {
            out.append("\n    ").append(attributesField(defaults, "\n", "    "));
        }
        return out.append("\n  }").toString();
    }

    /**
     * The mob's own listed attributes, or the note that they could not be read.
     *
     * @param indent null for the one-line form.
     */
    private static String attributesField(MobAttributeDefaults.Defaults defaults, String newline, @Nullable String indent) {
        return defaults.error() != null
                ? "\"_note\": " + new JsonPrimitive("Its attributes could not be read, so none are listed (you can still add a list): " + defaults.error())
                : "\"attributes\": " + attributesValue(defaults.bases(), newline, indent);
    }

    /** @param indent null renders the one-line form. */
    static String attributesValue(Map<ResourceLocation, Double> bases, String newline, @Nullable String indent) {
        List<String> lines = bases.entrySet().stream()
                .map(entry -> "{ \"attribute\": \"" + entry.getKey() + "\", \"base\": "
                        + ItemConfigFiles.formatAmount(entry.getValue()) + " }")
                .toList();
        return indent == null ? "[ " + String.join(", ", lines) + " ]"
                : "[" + newline + indent + "  " + String.join("," + newline + indent + "  ", lines) + newline + indent + "]";
    }

    /**
     * Inserts an attributes list (or its explanatory _note) into each entry in fills, leaving
     * every byte that is already there untouched. Null when the file would read differently
     * afterwards than it does now.
     */
    @Nullable
    static String fillAttributes(String text, Map<String, MobAttributeDefaults.Defaults> fills) {
        // New text uses the file's own line ending, so a CRLF file stays CRLF.
        String newline = text.contains("\r\n") ? "\r\n" : "\n";
        // Null when JsonText cannot map out the top-level object; the whole file is then left
        // unchanged.
        JsonText.Members root = JsonText.root(text);
        if (root == null) {
            return null;
        }
        List<JsonText.Edit> edits = new ArrayList<>();
        for (Map.Entry<String, MobAttributeDefaults.Defaults> fill : fills.entrySet()) {
            JsonText.Member member = root.get(fill.getKey());
            JsonText.Members entry = member == null ? null : JsonText.members(text, member.valueStart());
            // A missing id, a value that is not an object, or an empty object (which has no last
            // member to follow) drops the whole file.
            if (entry == null || entry.members().isEmpty()) {
                return null;
            }
            JsonText.Member last = entry.members().get(entry.members().size() - 1);
            String indent = JsonText.indentOf(text, last.keyStart());
            // The range from the last value's end to the end of any trailing comment is replaced
            // by a comma, that same text and the new field. For example, "babies": true // x
            // becomes "babies": true, // x and the list goes on the next line.
            int at = JsonText.afterTrailingComment(text, last.valueEnd());
            edits.add(new JsonText.Edit(last.valueEnd(), at, "," + text.substring(last.valueEnd(), at)
                    + (indent == null ? " " : newline + indent) + attributesField(fill.getValue(), newline, indent)));
        }
        // All edits are applied at once against the original offsets; null means they could not be
        // applied.
        String updated = JsonText.apply(text, edits);
        try {
            if (updated == null) {
                return null;
            }
            JsonObject before = ItemConfigFiles.parseObject(text);
            JsonObject after = ItemConfigFiles.parseObject(updated);
            fills.forEach((id, defaults) -> {
                String field = defaults.error() != null ? "_note" : "attributes";
                // Copies just the inserted field into the old tree; if the trees then match,
                // nothing else changed.
                before.getAsJsonObject(id).add(field, after.getAsJsonObject(id).get(field));
            });
            return before.equals(after) ? updated : null;
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Inserts an empty "display_name" into each of ids' entries, leaving every byte that is
     * already there untouched. Null when the file would read differently afterwards than it
     * does now.
     */
    @Nullable
    static String fillDisplayNames(String text, List<String> ids) {
        String newline = text.contains("\r\n") ? "\r\n" : "\n";
        JsonText.Members root = JsonText.root(text);
        if (root == null) {
            return null;
        }
        List<JsonText.Edit> edits = new ArrayList<>();
        for (String id : ids) {
            JsonText.Member member = root.get(id);
            JsonText.Members entry = member == null ? null : JsonText.members(text, member.valueStart());
            // An entry that already has a display_name drops the file rather than adding a second
            // key.
            if (entry == null || entry.get("display_name") != null) {
                return null;
            }
            if (entry.members().isEmpty()) {
                // An empty object gets the field before its closing brace, so {} becomes {
                // "display_name": "" }.
                edits.add(new JsonText.Edit(entry.close(), entry.close(), " \"display_name\": \"\" "));
                continue;
            }
            JsonText.Member last = entry.members().get(entry.members().size() - 1);
            String indent = JsonText.indentOf(text, last.keyStart());
            int at = JsonText.afterTrailingComment(text, last.valueEnd());
            edits.add(new JsonText.Edit(last.valueEnd(), at, "," + text.substring(last.valueEnd(), at)
                    + (indent == null ? " " : newline + indent) + "\"display_name\": \"\""));
        }
        String updated = JsonText.apply(text, edits);
        try {
            if (updated == null) {
                return null;
            }
            JsonObject expected = ItemConfigFiles.parseObject(text);
            // The expected result is the old tree with an empty display_name added to each id; any
            // other difference drops the file.
            ids.forEach(entryId -> expected.getAsJsonObject(entryId).addProperty("display_name", ""));
            return expected.equals(ItemConfigFiles.parseObject(updated)) ? updated : null;
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            return null;
        }
    }

    /** The display names alone; see {@link #read}. */
    public static Map<ResourceLocation, String> readNames(List<String> problems) {
        return read(problems).names();
    }

    private static Path recordFile() {
        return ItemConfigFiles.directory().resolve(".cache").resolve("generated_mob_attributes.json");
    }

    /**
     * The attribute defaults that generation last wrote for each mob; an attribute list that
     * still matches them counts as unedited.
     */
    private static Map<String, JsonObject> loadWritten() {
        Map<String, JsonObject> result = new HashMap<>();
        try {
            if (ItemConfigFiles.exists(recordFile())) {
                ItemConfigFiles.readJsonObject(recordFile()).entrySet()
                        .forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            // Whatever was collected before the failure is returned; a mob with no record here has
            // its list read as edited.
            LOGGER.warn("Could not read {}, so every mob attribute list counts as edited: {}", recordFile(), e.toString());
        }
        return result;
    }

    /**
     * Merges into the record file and does not replace it, so defaults from earlier runs survive.
     */
    private static void recordWritten(Map<ResourceLocation, Map<ResourceLocation, Double>> written) throws IOException {
        if (written.isEmpty()) {
            return;
        }
        JsonObject root = new JsonObject();
        // Keep the defaults recorded earlier, but use the new values for the mobs that were
        // just generated.
        new TreeMap<>(loadWritten()).forEach(root::add);
        new TreeMap<>(written).forEach((id, bases) -> {
            JsonObject json = new JsonObject();
            // Values go through AttributeEntry.canonical; matchesWritten later compares them with
            // AttributeEntry.sameAmount.
            bases.forEach((attribute, base) -> json.addProperty(attribute.toString(), AttributeEntry.canonical(base)));
            root.add(id.toString(), json);
        });
        Files.createDirectories(recordFile().getParent());
        // Written as compact JSON on one line.
        ItemConfigFiles.writeAtomically(recordFile(), root + "\n");
    }

    /**
     * Inserts the new entries into the top-level object without reformatting the rest of the file.
     *
     * @return The updated file, or null when its shape was too unusual to edit safely.
     */
    @Nullable
    static String appendEntries(String text, List<String> lines) {
        String newline = text.contains("\r\n") ? "\r\n" : "\n";
        JsonText.Members root = JsonText.root(text);
        if (root == null) {
            return null;
        }
        String added = String.join("," + newline + "  ",
                lines.stream().map(line -> line.replace("\n", newline)).toList());
        final String updated;
        if (root.members().isEmpty()) {
            // For an empty root, the whitespace before the closing brace is dropped and the
            // entries go on their own lines; "{ }" becomes "{", a newline, the indented entries, a
            // newline and "}".
            updated = text.substring(0, root.close()).stripTrailing() + newline + "  " + added
                    + newline + text.substring(root.close());
        } else {
            int end = root.members().get(root.members().size() - 1).valueEnd();
            // Same trailing-comment handling as fillAttributes, so a comment after the last entry
            // stays on its line.
            int at = JsonText.afterTrailingComment(text, end);
            updated = JsonText.apply(text, List.of(new JsonText.Edit(end, at,
                    "," + text.substring(end, at) + newline + "  " + added)));
        }
        try {
            // The parsed member count must be exactly the old count plus the new lines; any edit
            // that loses or merges a member drops the file.
            return updated != null && ItemConfigFiles.parseObject(updated).size() == root.members().size() + lines.size()
                    ? updated : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** @param rules Only mobs that deviate from the default; absent means "everything normal". */
    public record Loaded(Map<EntityType<?>, SpawnRule> rules, Map<ResourceLocation, String> names) {
    }

    public static Map<EntityType<?>, SpawnRule> readRules(List<String> problems) {
        return read(problems).rules();
    }

    public static Loaded read(List<String> problems) {
        // Keyed by EntityType identity, since each type is a single registry object.
        Map<EntityType<?>, SpawnRule> rules = new IdentityHashMap<>();
        Map<ResourceLocation, String> names = new LinkedHashMap<>();
        // Remembers which file first defined each mob, to report later duplicates.
        Map<ResourceLocation, String> sources = new HashMap<>();
        // Loaded once per read and shared by every entry's attribute check.
        Map<String, JsonObject> written = loadWritten();
        List<Path> files;
        try {
            files = list();
        } catch (IOException e) {
            problems.add("Could not list " + directory() + ": " + e.getMessage());
            // Nothing is loaded at all, so every mob spawns normally.
            return new Loaded(Map.of(), Map.of());
        }
        for (Path file : files) {
            String name = "entities/" + file.getFileName();
            JsonObject root;
            try {
                root = ItemConfigFiles.readJsonObject(file);
                // The cache is only updated when ItemConfigFiles.isWriteTransaction() is false.
                if (!ItemConfigFiles.isWriteTransaction()) {
                    LAST_GOOD.put(name, root);
                }
            } catch (IOException | JsonParseException e) {
                // A broken file falls back to its last good copy under the same name; with no
                // copy, the whole file is skipped.
                root = LAST_GOOD.get(name);
                problems.add(root == null
                        ? name + " could not be read and was skipped: " + ItemConfigFiles.describe(e)
                        : name + " could not be read (" + ItemConfigFiles.describe(e) + "); its last working version stays in use until it is fixed");
                if (root == null) {
                    continue;
                }
            }
            for (Map.Entry<String, JsonElement> json : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(json.getKey());
                if (id == null) {
                    problems.add(name + ": '" + json.getKey() + "' is not a valid entity id");
                    continue;
                }
                // Unregistered ids and the excluded or attributeless types are skipped silently,
                // the same filter listed() uses.
                if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
                    continue;
                }
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                if (type == EntityType.f_20532_ || type == EntityType.f_20529_ || !DefaultAttributes.m_22301_(type)) {
                    continue;
                }
                if (!json.getValue().isJsonObject()) {
                    problems.add(name + ": " + id + " must be a { ... } object; it can spawn normally");
                    // A non-object entry is not put in sources, so a valid object for the same mob
                    // in a later file is still accepted.
                    continue;
                }
                String previous = sources.putIfAbsent(id, name);
                if (previous != null) {
                    problems.add(name + ": " + id + " is already defined in " + previous + "; this duplicate is ignored");
                    // Files come sorted, so the alphabetically first file's entry is the one that
                    // counts.
                    continue;
                }
                JsonObject entry = json.getValue().getAsJsonObject();
                String where = name + ": " + id;
                String displayName = DisplayNames.read(entry.get("display_name"), where, problems);
                if (displayName != null) {
                    names.put(id, displayName);
                }
                SpawnRule rule = new SpawnRule(flag(entry, FIELDS.get(0), where, problems),
                        flag(entry, FIELDS.get(1), where, problems),
                        flag(entry, FIELDS.get(2), where, problems),
                        flag(entry, FIELDS.get(3), where, problems),
                        flag(entry, FIELDS.get(4), where, problems),
                        bases(type, entry.get("attributes"), written.get(id.toString()), where, problems));
                // An entry with every flag on and no attribute change gives no rule, the same as
                // having no entry.
                if (!rule.natural() || !rule.spawners() || !rule.spawnEggs()
                        || !rule.conversions() || !rule.babies() || rule.bases() != null) {
                    rules.put(type, rule);
                }
            }
        }
        // The names are returned as a copy taken with Map.copyOf.
        return new Loaded(Collections.unmodifiableMap(rules), Map.copyOf(names));
    }

    /** The last version of each file that could be read, kept in use while that file is broken. */
    private static final Map<String, JsonObject> LAST_GOOD = new ConcurrentHashMap<>();

    /**
     * The "attributes" list as a base value per attribute. Any problem is reported and the whole
     * list is ignored. Null means the mob keeps its own values, also when the list is still
     * exactly what generation last wrote.
     */
    @Nullable
    private static Map<Attribute, Double> bases(EntityType<?> type, @Nullable JsonElement value,
                                                @Nullable JsonObject written, String where, List<String> problems) {
        // No attributes field means the mob keeps its own values.
        if (value == null) {
            return null;
        }
        if (!value.isJsonArray()) {
            problems.add(where + ": \"attributes\" must be a [ ... ] list; it is ignored");
            return null;
        }
        Map<ResourceLocation, Double> configured = new LinkedHashMap<>();
        // Checks each line in order; the first bad one rejects the whole list. For example,
        // "base": "1" is a string, so it fails the number check.
        for (JsonElement element : value.getAsJsonArray()) {
            JsonObject line = element.isJsonObject() ? element.getAsJsonObject() : null;
            JsonElement idValue = line == null ? null : line.get("attribute");
            JsonElement baseValue = line == null ? null : line.get("base");
            // A non-string attribute, or one m_135820_ returns null for, leads to "invalid
            // attribute".
            ResourceLocation id = idValue != null && idValue.isJsonPrimitive() && idValue.getAsJsonPrimitive().isString()
                    ? ResourceLocation.m_135820_(idValue.getAsString()) : null;
            String problem = line == null
                    ? "each line must be { \"attribute\": ..., \"base\": ... }"
                    : id == null
                    ? "invalid attribute " + idValue
                    : baseValue == null || !baseValue.isJsonPrimitive() || !baseValue.getAsJsonPrimitive().isNumber()
                            || !Double.isFinite(baseValue.getAsDouble())
                    ? id + " needs a number \"base\""
                    : configured.containsKey(id)
                    ? id + " is listed twice"
                    : null;
            if (problem != null) {
                problems.add(where + ": " + problem + "; its attributes list is ignored");
                return null;
            }
            configured.put(id, baseValue.getAsDouble());
        }
        // A list that still matches what generation wrote is treated like no list, so changed mod
        // defaults still apply.
        if (matchesWritten(written, configured)) {
            return null;
        }
        AttributeSupplier supplier = DefaultAttributes.m_22301_(type) ? DefaultAttributes.m_22297_(type) : null;
        Map<Attribute, Double> bases = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Double> entry : configured.entrySet()) {
            ResourceLocation id = entry.getKey();
            // An id that is not in the attribute registry is reported as unknown.
            Attribute attribute = ForgeRegistries.ATTRIBUTES.containsKey(id) ? ForgeRegistries.ATTRIBUTES.getValue(id) : null;
            // Attributes that fail supplier.m_22258_ are rejected, as is a second id that maps to
            // an Attribute already taken.
            String problem = attribute == null
                    ? "unknown attribute " + id + " (ATTRIBUTES.md lists them all)"
                    : supplier == null || !supplier.m_22258_(attribute)
                    ? "this mob has no " + id + ", so it can't be set"
                    : bases.containsKey(attribute)
                    ? id + " is listed twice"
                    : null;
            if (problem != null) {
                problems.add(where + ": " + problem + "; its attributes list is ignored");
                return null;
            }
            bases.put(attribute, entry.getValue());
        }
        // An empty [] list gives null, the same as no list.
        return bases.isEmpty() ? null : bases;
    }

    /** True when configured is exactly the attribute list generation last wrote. */
    static boolean matchesWritten(@Nullable JsonObject written, Map<ResourceLocation, Double> configured) {
        // Sizes must match and every configured id needs a finite number that is equal by
        // sameAmount. So if a user deletes one of two recorded attributes, the size check fails
        // and the remaining one is applied.
        return written != null && written.size() == configured.size()
                && configured.entrySet().stream().allMatch(entry -> {
                    JsonElement value = written.get(entry.getKey().toString());
                    return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                            && Double.isFinite(value.getAsDouble())
                            && AttributeEntry.sameAmount(value.getAsDouble(), entry.getValue());
                });
    }

    /**
     * A missing field means allowed; a non-boolean such as "spawners": "no" is reported and also
     * stays allowed.
     */
    private static boolean flag(JsonObject entry, String field, String where, List<String> problems) {
        JsonElement value = entry.get(field);
        if (value == null) {
            return true;
        }
        if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())) {
            problems.add(where + ": \"" + field + "\" must be true or false; it stays allowed");
            return true;
        }
        return value.getAsBoolean();
    }

    /**
     * Gives an empty list when the folder does not exist; the sorted order decides which file wins
     * duplicates in both generate and read.
     */
    private static List<Path> list() throws IOException {
        if (!Files.isDirectory(directory())) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(directory())) {
            return files.filter(file -> Files.isRegularFile(file) && file.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .toList();
        }
    }
}
