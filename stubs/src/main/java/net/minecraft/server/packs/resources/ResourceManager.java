// Stand-in for Minecraft's ResourceManager: JSON files under each selected pack's data/ folder.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** One JSON file of one pack. */
    public record Resource(String sourcePackId, JsonElement json) { }

    private final Map<String, Path> dataRoots;

    /** Packs in priority order, lowest first; each maps to its data/ folder. */
    public ResourceManager(Map<String, Path> dataRoots) { this.dataRoots = dataRoots; }

    /** Every file of {@code directory}, by id, from every pack, lowest priority first. */
    public Map<ResourceLocation, List<Resource>> listStacks(String directory) {
        Map<ResourceLocation, List<Resource>> found = new LinkedHashMap<>();
        dataRoots.forEach((pack, root) -> {
            if (!Files.isDirectory(root)) return;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path dir = namespace.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = new ResourceLocation(namespace.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - ".json".length()));
                            found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, JsonParser.parseString(Files.readString(file))));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return found;
    }

    /** The highest-priority version of every file of {@code directory}. */
    public Map<ResourceLocation, JsonElement> listJson(String directory) {
        Map<ResourceLocation, JsonElement> top = new LinkedHashMap<>();
        listStacks(directory).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1).json()));
        return top;
    }
}
