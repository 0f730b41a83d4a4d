// Stand-in for Minecraft's TagLoader: reads tag JSON from every pack and resolves entries and #tag references.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

public class TagLoader<T> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Function<ResourceLocation, Optional<? extends T>> f_13448_;
    private final String f_13449_;

    public TagLoader(Function<ResourceLocation, Optional<? extends T>> idToValue, String directory) {
        this.f_13448_ = idToValue;
        this.f_13449_ = directory;
    }

    /** One tag entry ("id" or "#tag") and the pack it came from. */
    public record EntryWithSource(String entry, boolean required, String source) { }

    public Map<ResourceLocation, List<EntryWithSource>> load(ResourceManager manager) {
        Map<ResourceLocation, List<EntryWithSource>> builders = new LinkedHashMap<>();
        manager.listStacks(f_13449_).forEach((id, stack) -> {
            List<EntryWithSource> entries = builders.computeIfAbsent(id, k -> new ArrayList<>());
            for (ResourceManager.Resource file : stack) {
                JsonObject json = file.json().getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                // Only the values list is read; a remove list in the file, which Forge applies, is
                // ignored here.
                for (JsonElement value : json.getAsJsonArray("values")) {
                    if (value.isJsonObject()) {
                        JsonObject object = value.getAsJsonObject();
                        entries.add(new EntryWithSource(object.get("id").getAsString(),
                                !object.has("required") || object.get("required").getAsBoolean(), file.sourcePackId()));
                    } else {
                        entries.add(new EntryWithSource(value.getAsString(), true, file.sourcePackId()));
                    }
                }
            }
        });
        return builders;
    }

    /** Resolves every tag; a tag with a missing required entry is left out and logged. */
    public Map<ResourceLocation, Collection<T>> m_203898_(Map<ResourceLocation, List<EntryWithSource>> builders) {
        Map<ResourceLocation, Collection<T>> built = new HashMap<>();
        for (ResourceLocation id : builders.keySet()) {
            Set<T> values = new LinkedHashSet<>();
            if (resolve(id, builders, values, new LinkedHashSet<>())) {
                built.put(id, values);
            } else {
                // The message names no references; Minecraft's loader lists the missing ones after
                // it.
                LOGGER.error("Couldn't load tag {} as it is missing following references", id);
            }
        }
        return built;
    }

    private boolean resolve(ResourceLocation id, Map<ResourceLocation, List<EntryWithSource>> builders, Set<T> into, Set<ResourceLocation> visiting) {
        if (!visiting.add(id)) return false;
        for (EntryWithSource entry : builders.get(id)) {
            boolean found;
            if (entry.entry().startsWith("#")) {
                ResourceLocation ref = new ResourceLocation(entry.entry().substring(1));
                found = builders.containsKey(ref) && resolve(ref, builders, into, visiting);
            } else {
                Optional<? extends T> value = f_13448_.apply(new ResourceLocation(entry.entry()));
                value.ifPresent(into::add);
                found = value.isPresent();
            }
            if (!found && entry.required()) return false;
        }
        visiting.remove(id);
        return true;
    }
}
