/*
 * For each item in every config file, decides field by field, from the file's value, the recorded
 * default and the live default, whether tags and apotheosis_tag take the live default, and
 * collects each change as a FieldChange. A changed file goes through updateText, which edits only
 * those fields in the original text. When that fails, the file is backed up and pretty-printed
 * whole. Either result must parse back to the edited tree before it is written, and the new
 * history is recorded only after every file has been handled.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.bradelin.configofalexandria.compat.apotheosis.ApotheosisCompat;
import net.bradelin.configofalexandria.data.ItemClassification;
import net.bradelin.configofalexandria.data.ItemTagRuntime;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Updates item tags and Apotheosis categories in the item config files to the live defaults,
 * keeping values the user has changed. */
public final class ClassificationFiles {
    private ClassificationFiles() {}

    public static int refresh() throws IOException {
        Map<ResourceLocation, ItemClassification> history = ClassificationBaseline.load();
        Map<ResourceLocation, ItemClassification> recorded = new HashMap<>();
        int updated = 0;
        for (Path file : ItemConfigFiles.listJsonFiles()) {
            String original = ItemConfigFiles.readText(file);
            JsonObject root = ItemConfigFiles.parseObject(original);
            List<FieldChange> changes = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                // Keys that are not valid ids, values that are not objects and ids missing from
                // the item registry are skipped and get no history entry.
                if (id == null || !entry.getValue().isJsonObject() || !ForgeRegistries.ITEMS.containsKey(id)) continue;
                Item item = ForgeRegistries.ITEMS.getValue(id);
                if (item == Items.f_41852_) continue;
                JsonObject json = entry.getValue().getAsJsonObject();
                // An item with no history gets a record with both values null.
                ItemClassification old = history.getOrDefault(id, new ItemClassification(null, null));
                List<ResourceLocation> liveTags = ItemTagRuntime.defaults(item);
                String liveCategory = ApotheosisCompat.defaultCategory(item);
                List<ResourceLocation> tagHistory = old.tags();
                String categoryHistory = old.apotheosisTag();

                // A missing value, or one still equal to the recorded default while the live
                // default differs, is replaced by the live default.
                JsonElement currentTags = json.get("tags");
                // readTags gives null for a non-array, or for an array holding any entry that is
                // not a valid id string. Such a value is then kept, because only a missing or JSON
                // null value reaches the replacement without parsed tags.
                List<ResourceLocation> configuredTags = readTags(currentTags);
                if (currentTags == null || currentTags.isJsonNull()
                        || configuredTags != null && ItemClassification.sameTags(configuredTags, old.tags())
                                && !ItemClassification.sameTags(configuredTags, liveTags)) {
                    JsonElement next = ItemConfigFiles.tagsJson(liveTags);
                    changes.add(new FieldChange(entry.getKey(), "tags", currentTags, next));
                    json.add("tags", next);
                    tagHistory = liveTags;
                } else if (tagHistory == null && ItemClassification.sameTags(configuredTags, liveTags)) {
                    tagHistory = liveTags;
                }

                // Same for the category; an empty category is replaced as well.
                JsonElement currentCategory = json.get("apotheosis_tag");
                String configuredCategory = string(currentCategory);
                // The second clause holds when the configured value is a string that is empty or
                // equals the recorded default, and that also differs from the live one. Example:
                // with recorded sword and live heavy_weapon, a file value of sword or an empty
                // string is replaced, axe is kept, and a non-string value is kept because it reads
                // as null.
                if (currentCategory == null || currentCategory.isJsonNull()
                        || !(configuredCategory == null || !configuredCategory.isEmpty() && !configuredCategory.equals(old.apotheosisTag()))
                                && !configuredCategory.equals(liveCategory)) {
                    JsonElement next = new JsonPrimitive(liveCategory);
                    changes.add(new FieldChange(entry.getKey(), "apotheosis_tag", currentCategory, next));
                    json.add("apotheosis_tag", next);
                    categoryHistory = liveCategory;
                } else if (categoryHistory == null && Objects.equals(configuredCategory, liveCategory)) {
                    categoryHistory = liveCategory;
                }
                // Every processed item gets a history entry, including items left unchanged.
                recorded.put(id, new ItemClassification(tagHistory, categoryHistory));
            }
            if (!changes.isEmpty()) {
                String text = updateText(original, root, changes);
                if (text == null) {
                    ItemConfigFiles.backup(file, original);
                    // Text editing failed, so the original is backed up and the whole tree is
                    // serialized again with nulls kept and HTML escaping off.
                    text = new GsonBuilder().disableHtmlEscaping().serializeNulls().setPrettyPrinting().create().toJson(root) + "\n";
                }
                // A mismatch throws before writing, which leaves this file as it was and skips the
                // history record for the whole run.
                if (!root.equals(ItemConfigFiles.parseObject(text))) {
                    throw new IOException("Classification update did not preserve " + file);
                }
                ItemConfigFiles.writeAtomically(file, text);
                // Counts distinct item keys per file, so an item with both fields changed counts
                // once.
                updated += changes.stream().map(FieldChange::itemKey).distinct().count();
            }
        }
        ClassificationBaseline.record(recorded);
        return updated;
    }

    /**
     * itemKey is the key exactly as written in the file; updateText uses it to find the item's
     * member in the text.
     */
    record FieldChange(String itemKey, String field, JsonElement before, JsonElement after) {}

    /** Applies only changed fields and inserts missing fields at each item's existing indentation. */
    static String updateText(String original, JsonObject expected, List<FieldChange> changes) {
        String newline = original.contains("\r\n") ? "\r\n" : "\n";
        JsonText.Members root = JsonText.root(original);
        if (root == null) return null;
        Map<String, List<FieldChange>> byItem = new LinkedHashMap<>();
        changes.forEach(change -> byItem.computeIfAbsent(change.itemKey(), key -> new ArrayList<>()).add(change));
        List<JsonText.Edit> edits = new ArrayList<>();
        for (Map.Entry<String, List<FieldChange>> item : byItem.entrySet()) {
            JsonText.Member entryMember = root.get(item.getKey());
            JsonText.Members entry = entryMember == null ? null : JsonText.members(original, entryMember.valueStart());
            // Returning null makes refresh fall back to a full rewrite. An item with no members
            // has no last member to insert after.
            if (entry == null || entry.members().isEmpty()) return null;
            JsonText.Member last = entry.members().get(entry.members().size() - 1);
            String indent = JsonText.indentOf(original, last.keyStart());
            // When indentOf gives null, new fields follow on the same line after a space.
            String separator = indent == null ? " " : newline + indent;
            StringBuilder added = new StringBuilder();
            for (FieldChange change : item.getValue()) {
                JsonText.Member field = entry.get(change.field());
                String value = literal(change.after());
                if (field == null) {
                    added.append(',').append(separator).append(new JsonPrimitive(change.field())).append(": ").append(value);
                } else {
                    edits.add(new JsonText.Edit(field.valueStart(), field.valueEnd(), value));
                }
            }
            if (!added.isEmpty()) {
                int at = JsonText.afterTrailingComment(original, last.valueEnd());
                // The comma goes straight after the last value and any trailing comment stays
                // before the new fields. For example, a last value 1 followed by // note becomes
                // 1, // note and then the added fields, with the leading comma of added dropped.
                edits.add(new JsonText.Edit(last.valueEnd(), at, "," + original.substring(last.valueEnd(), at) + added.substring(1)));
            }
        }
        String updated = JsonText.apply(original, edits);
        try {
            // A mismatch with the expected tree or a parse error returns null, so the caller falls
            // back to a full rewrite.
            return updated != null && expected.equals(ItemConfigFiles.parseObject(updated)) ? updated : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonElement value) {
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
    }

    private static String literal(JsonElement value) {
        // Arrays are written on one line as [a, b], and every other value in Gson's compact form.
        if (value.isJsonArray()) return value.getAsJsonArray().asList().stream().map(JsonElement::toString).collect(Collectors.joining(", ", "[", "]"));
        return value.toString();
    }

    private static List<ResourceLocation> readTags(JsonElement value) {
        if (value == null || !value.isJsonArray()) return null;
        List<ResourceLocation> tags = new ArrayList<>();
        for (JsonElement line : value.getAsJsonArray()) {
            String name = string(line);
            ResourceLocation id = name == null ? null : ResourceLocation.m_135820_(name);
            if (id == null) return null;
            tags.add(id);
        }
        return tags;
    }
}
