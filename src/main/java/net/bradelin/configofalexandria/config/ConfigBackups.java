/*
 * Decides where config backups go and moves stray ones there. fileFor maps a config file to a
 * backups folder in its own directory, or in the parent directory when the file sits in an items
 * folder. organize sweeps top-level .bak files from the config directory and from the items folder
 * into that one backups folder. migrateLegacy does the moving: it renames on name clashes and
 * deletes files already stored byte for byte.
 */
package net.bradelin.configofalexandria.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/** Keeps config backups where they belong: inside one {@code backups} folder. */
public final class ConfigBackups {
    private ConfigBackups() {}

    /** The single backup location for a config file, wherever it lives. */
    static Path fileFor(Path itemFile) {
        Path parent = itemFile.getParent();
        // Example: a file at dir/items/sword.json backs up to dir/backups/sword.json.bak, so item
        // files share one folder with the other configs.
        Path directory =
                parent.getFileName().toString().equals("items")
                        ? parent.getParent()
                        : parent;
        return directory.resolve("backups").resolve(itemFile.getFileName() + ".bak");
    }

    /** Moves older backups lying next to the config files into the single backups folder. */
    public static void organize() {
        try {
            int moved = migrateLegacy(ItemConfigFiles.directory());
            // Backups found in the items folder go to the main directory's backups folder, not to
            // items/backups, matching what fileFor picks.
            moved += migrateLegacy(ItemConfigFiles.itemsDirectory(), ItemConfigFiles.directory().resolve("backups"));
            if (moved > 0) {
                LogUtils.getLogger().info("Moved {} older config backup(s) into the backups folder", moved);
            }
        } catch (IOException failure) {
            // An exception from the first sweep also skips the second one; files not yet moved
            // stay where they were.
            LogUtils.getLogger().warn("Could not move older config backups; their original files were kept", failure);
        }
    }

    /**
     * Moves a folder's top-level {@code *.bak} files into its {@code backups} subfolder;
     * a file that already has an identical copy there is deleted instead.
     */
    static int migrateLegacy(Path directory) throws IOException {
        return migrateLegacy(directory, directory.resolve("backups"));
    }

    private static int migrateLegacy(Path directory, Path backups) throws IOException {
        if (!Files.isDirectory(directory)) return 0;
        List<Path> legacy;
        try (Stream<Path> files = Files.list(directory)) {
            legacy = files.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".bak"))
                    .sorted()
                    .toList();
        }
        // Returning here means no empty backups folder is created when there is nothing to move.
        if (legacy.isEmpty()) return 0;
        Files.createDirectories(backups);
        int moved = 0;
        for (Path source : legacy) {
            String name = source.getFileName().toString();
            Path target = backups.resolve(name);
            int suffix = 1;
            // Look for a free name, or for an existing identical copy
            while (Files.exists(target)
                    && (!Files.isRegularFile(target) || Files.mismatch(source, target) != -1L)) {
                target = backups.resolve(name.substring(0, name.length() - 4) + "." + suffix++ + ".bak");
            }
            // An existing target at this point can only be an identical copy, so the source is
            // deleted; a deletion still counts toward the returned total.
            if (Files.exists(target)) {
                Files.delete(source);
            } else {
                Files.move(source, target);
            }
            moved++;
        }
        return moved;
    }
}
