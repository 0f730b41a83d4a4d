/*
 * Moves the .json files found directly in the config root into its items subdirectory. organize
 * runs migrateLegacy on ItemConfigFiles.directory() and logs the moved count or a warning.
 * migrateLegacy takes the sorted list from legacyFiles and relocates each file, renaming it when
 * the name is taken or deleting it when an identical copy already exists. migrateLegacy is
 * synchronized, so concurrent calls do not race for the same target names.
 */
package net.bradelin.configofalexandria.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class ItemConfigLayout {
    private ItemConfigLayout() {}

    public static void organize() {
        try {
            int moved = migrateLegacy(ItemConfigFiles.directory());
            if (moved > 0) {
                LogUtils.getLogger().info("Moved {} item config file(s) into {}", moved,
                        ItemConfigFiles.itemsDirectory());
            }
        } catch (IOException e) {
            // A failure partway through keeps the files already moved; the rest stay in the root.
            LogUtils.getLogger().warn("Could not move all item configs into items/; remaining originals are still used", e);
        }
    }

    static List<Path> legacyFiles(Path root) throws IOException {
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.list(root)) {
            return files.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT)
                            .endsWith(".json"))
                    .sorted().toList();
        }
    }

    static synchronized int migrateLegacy(Path root) throws IOException {
        List<Path> legacy = legacyFiles(root);
        // The items directory is only created when there is something to move.
        if (legacy.isEmpty()) return 0;
        Path items = root.resolve("items");
        Files.createDirectories(items);
        int moved = 0;
        for (Path source : legacy) {
            if (Files.isSymbolicLink(source)) continue;
            String name = source.getFileName().toString();
            Path target = items.resolve(name);
            // Finds a free name, or an existing regular file with identical contents.
            for (int number = 1; Files.exists(target); number++) {
                if (Files.isRegularFile(target) && Files.mismatch(source, target) == -1) break;
                // The suffix filter in legacyFiles guarantees five trailing characters to cut, so
                // sword.json clashing with a different items/sword.json becomes
                // sword.legacy-1.json, then sword.legacy-2.json, and so on.
                target = items.resolve(name.substring(0, name.length() - 5) + ".legacy-" + number + ".json");
            }
            // A target that still exists at this point has identical bytes, so the source is
            // deleted and still counted as moved.
            if (Files.exists(target)) Files.delete(source); else Files.move(source, target);
            moved++;
        }
        return moved;
    }
}
