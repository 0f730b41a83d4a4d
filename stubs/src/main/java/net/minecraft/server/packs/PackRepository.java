// Stand-in for Minecraft's PackRepository: the built-in data on the class path plus the world's datapack folders.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.server.packs.resources.ResourceManager;

public class PackRepository {
    private final Path datapacks;

    public PackRepository(Path datapacks) { this.datapacks = datapacks; }

    /** "vanilla" (every data/ folder on the class path) and one "file/<name>" per datapack folder. */
    public Collection<String> m_10523_() {
        List<String> ids = new ArrayList<>(List.of("vanilla"));
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                // Only folders count as packs; Minecraft also loads zip files placed in the
                // datapacks folder.
                packs.filter(Files::isDirectory).sorted().forEach(p -> ids.add("file/" + p.getFileName()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return ids;
    }

    public ResourceManager open(Collection<String> selected) {
        Map<String, Path> roots = new LinkedHashMap<>();
        try {
            int i = 0;
            for (URL url : Collections.list(PackRepository.class.getClassLoader().getResources("data"))) {
                roots.put("vanilla#" + i++, toPath(url));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (String id : selected) {
            if (id.startsWith("file/")) roots.put(id, datapacks.resolve(id.substring(5)).resolve("data"));
        }
        return new ResourceManager(roots);
    }

    private static Path toPath(URL url) throws IOException, URISyntaxException {
        try {
            return Path.of(url.toURI());
        } catch (FileSystemNotFoundException e) {
            FileSystems.newFileSystem(url.toURI(), Map.of());
            return Path.of(url.toURI());
        }
    }
}
