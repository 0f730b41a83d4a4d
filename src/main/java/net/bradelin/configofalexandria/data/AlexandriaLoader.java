package net.bradelin.configofalexandria.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.ClassificationFiles;
import net.bradelin.configofalexandria.config.ConfigReader;
import net.bradelin.configofalexandria.config.DefaultsBaseline;
import net.bradelin.configofalexandria.config.DevTeamConfig;
import net.bradelin.configofalexandria.config.ItemConfigFiles;
import net.bradelin.configofalexandria.config.ItemEntry;
import net.bradelin.configofalexandria.config.ParsedConfig;
import net.bradelin.configofalexandria.config.RegistryScanner;
import net.bradelin.configofalexandria.config.TagReference;
import net.bradelin.configofalexandria.event.SpawnFilter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Parse the item config files, compile the snapshot, remember it, and publish it to
 * {@link AlexandriaData}. {@link #ensureGenerated()} also fills an empty config directory with one
 * entry per registered item.
 */
public final class AlexandriaLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Most recent load report. */
    @Nullable
    private static volatile LoadReport lastReport;

    /**
     * The parsed form of the most recent load, kept so {@link #recompile} can re-compile the live
     * snapshot from the same files. Updated on every install.
     */
    @Nullable
    private static volatile ParsedConfig lastParsed;

    /**
     * A parse staged during a reload, installed by {@link #onItemTagsLoaded} once the item tags are bound.
     */
    @Nullable
    private static ParsedConfig pendingReload;

    /** Stage a freshly parsed config to install once the item tags are loaded. */
    public static void stageReload(ParsedConfig parsed) {
        pendingReload = parsed;
    }

    /**
     * Run once the item tags have been loaded. Installs a staged parse when one is present, otherwise
     * recompiles the last parse against the current tags. Does nothing without a running server.
     */
    public static void onItemTagsLoaded() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Only the server's presence and its m_130010_() result are checked; anything else leaves
        // any staged parse in place for a later call.
        if (server == null || !server.m_130010_()) {
            return; // no running server
        }
        // The staged parse is read and cleared before use, so each staged parse is installed at
        // most once even if this runs again.
        ParsedConfig staged = pendingReload;
        pendingReload = null;
        if (staged != null) {
            // The start time is taken here, not at parse time, so the reported milliseconds cover
            // compiling and publishing only.
            install(staged, server, System.nanoTime());
        } else {
            recompile(server);
        }
    }

    /** Discard a staged reload that was never installed. */
    public static void clearPendingReload() {
        pendingReload = null;
    }

    private AlexandriaLoader() {
    }

    /** Generate item entries if no config files exist yet, then write the readme. Failures are logged. */
    public static void ensureGenerated() {
        try {
            if (!ItemConfigFiles.hasConfigFiles()) {
                LOGGER.info("First start: no item configs in {}, scanning the item registry", ItemConfigFiles.directory());
                ItemConfigFiles.GenerateResult generated = generateMissing();
                if (generated.error() != null) {
                    LOGGER.error("Could not generate item configs: {}", generated.error());
                } else {
                    LOGGER.info("Generated {} item entries in {} files", generated.added(), generated.filesCreated());
                }
            }
            ItemConfigFiles.writeReadme();
        } catch (RuntimeException e) {
            LOGGER.error("The Config of Alexandria failed to generate its item configs", e);
        }
    }

    /** The last recorded load report, or null if none ran. */
    @Nullable
    public static LoadReport lastReport() {
        return lastReport;
    }

    /**
     * Generate entries for registered items without one, and update untouched entries whose default
     * attributes changed in the game.
     */
    public static ItemConfigFiles.GenerateResult generateMissing() {
        return ItemConfigFiles.generateTransaction(() -> generateMissingStaged(true));
    }

    /** Recalculate the generated tag and category fields and rewrite the tag reference. */
    public static ItemConfigFiles.GenerateResult generateTags() {
        return ItemConfigFiles.generateTransaction(() -> {
            try {
                int classificationChanges = ClassificationFiles.refresh();
                TagReference.write();
                return new ItemConfigFiles.GenerateResult(0, 0, 0, Map.of(), List.of(), List.of(),
                        List.of(), List.of(), null).withClassifications(classificationChanges);
            } catch (IOException e) {
                return new ItemConfigFiles.GenerateResult(0, 0, 0, Map.of(), List.of(), List.of(), List.of(), List.of(),
                        "Could not refresh item tag/category fields: " + e.getMessage());
            }
        });
    }

    /** When the last load found items without an entry, add entries for them without refreshing existing ones. */
    public static void ensureNewItemEntries() {
        // Before the first load lastReport is null, and a load that found every item covered
        // leaves nothing to add, so both cases return without touching files.
        if (lastReport == null || lastReport.itemsWithoutEntry() == 0) return;
        ItemConfigFiles.GenerateResult generated = ItemConfigFiles.generateTransaction(() -> generateMissingStaged(false));
        if (generated.error() != null) {
            LOGGER.warn("Could not add newly discovered items: {}", generated.error());
        } else if (generated.added() > 0) {
            // Reload so the new entries take effect.
            loadAndInstall(null);
        }
    }

    private static ItemConfigFiles.GenerateResult generateMissingStaged(boolean refreshExisting) {
        // On a write error the baseline and refresh steps are skipped entirely.
        ItemConfigFiles.GenerateResult generated = ItemConfigFiles.writeMissingEntries(RegistryScanner.scan());
        if (generated.error() != null) {
            return generated;
        }

        // Record the written default attributes as the change-detection baseline. Entries written
        // without an attributes list are not recorded here.
        Map<ResourceLocation, List<AttributeEntry>> written = new HashMap<>();
        for (ItemConfigFiles.GeneratedEntry entry : generated.addedEntries()) {
            if (entry.attributes() != null) {
                written.put(entry.id(), entry.attributes());
            }
        }

        // Only explicit regeneration updates untouched entries whose default attributes changed.
        ItemConfigFiles.RefreshResult refreshed =
                refreshExisting ? refreshUntouched(written)
                        : new ItemConfigFiles.RefreshResult(List.of(), List.of());
        // This runs after refreshUntouched because that call adds refreshed and adopted entries to
        // the written map, and all of them must land in the same baseline write.
        try {
            DefaultsBaseline.record(written);
        } catch (IOException e) {
            LOGGER.warn("Could not record the generated defaults in {}", DefaultsBaseline.file(), e);
            // The error result carries zero counts and empty lists, so callers see nothing as
            // added.
            return new ItemConfigFiles.GenerateResult(0, 0, 0, Map.of(), List.of(), List.of(), List.of(), List.of(),
                    "Could not record generated defaults; no files were changed: " + e.getMessage());
        }

        // Check every written entry against what the game reports at this moment.
        List<ItemConfigFiles.GeneratedEntry> toVerify = new ArrayList<>(generated.addedEntries());
        refreshed.refreshed().forEach(r -> toVerify.add(new ItemConfigFiles.GeneratedEntry(r.id(), r.newLines())));
        // The cache is cleared so verify reads the defaults the game reports now, not values
        // cached before the files were written.
        AttributeDefaults.clearCache();
        // Only ids added by generation are passed as the second argument, so refreshed entries are
        // checked for attributes but not for tags or category.
        List<String> mismatches = toVerify.isEmpty() ? List.of() : verify(toVerify, generated.addedEntries().stream()
                .map(ItemConfigFiles.GeneratedEntry::id).collect(Collectors.toSet()));
        if (!toVerify.isEmpty() && mismatches.isEmpty()) {
            LOGGER.info("Verified {} written entries: every default attribute reads back exactly as it is in the game",
                    toVerify.size());
        }
        mismatches.forEach(message -> LOGGER.error("Written entry does not match the game: {}", message));
        refreshed.refreshed().forEach(r ->
                LOGGER.info("Updated untouched entry {}: its default attributes changed in the game", r.id()));
        refreshed.skipped().forEach(reason -> LOGGER.warn("Outdated entry not updated automatically: {}", reason));

        return generated.withFollowUp(mismatches,
                refreshed.refreshed().stream().map(ItemConfigFiles.Refresh::id).toList(), refreshed.skipped());
    }

    /**
     * Rewrite untouched entries whose listed default attributes no longer match the game, and add
     * baseline records for entries that match but have none. Refreshed entries are recorded in
     * {@code record} with their new lines.
     */
    private static ItemConfigFiles.RefreshResult refreshUntouched(
            Map<ResourceLocation, List<AttributeEntry>> record) {
        ParsedConfig parsed = ConfigReader.readAll(false);
        Map<String, List<ItemConfigFiles.Refresh>> byTarget = new LinkedHashMap<>();
        for (ItemEntry entry : parsed.entries().values()) {
            AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.item());
            // Ids already in the record were just generated in this run and are not refreshed
            // again.
            if (!defaults.readable() || record.containsKey(entry.id())) continue;
            List<AttributeEntry> live = defaults.toEntries();
            // A null baseline means nothing was ever recorded for this id; an empty list means an
            // empty baseline was recorded.
            List<AttributeEntry> written = parsed.baseline().get(entry.id());
            ItemConfigFiles.Refresh refresh = null;

            if (entry.attributes() == null) {
                if (!live.isEmpty()) {
                    // An entry without attributes gets the game's current defaults written.
                    refresh = new ItemConfigFiles.Refresh(entry.id(), null, live);
                } else if (written == null) {
                    // The item reports no attributes and nothing is recorded: record that as the baseline.
                    record.put(entry.id(), List.of());
                }
            } else {
                List<AttributeEntry> resolved = defaults.resolve(entry.attributes());
                if (defaults.matches(resolved)) {
                    // The entry resolves to no attributes, as the game does: only a missing
                    // baseline is recorded as empty, and the file is left as it is.
                    if (resolved.isEmpty() && written == null) {
                        record.put(entry.id(), List.of());
                    } else if (!resolved.isEmpty() && DefaultsBaseline.canAdopt(written, true)
                    ) {
                        // The entry matches the game: adopt its resolved lines as the baseline.
                        record.put(entry.id(), resolved);
                    }
                } else if (written != null && AttributeEntry.sameLines(resolved, written)) {
                    // The entry still lists the recorded defaults, which changed in the game since.
                    refresh = new ItemConfigFiles.Refresh(entry.id(), written, live);
                }
            }
            if (refresh != null) {
                // Refreshes are grouped by source file in encounter order, so each file is
                // rewritten once with all of its changes.
                byTarget.computeIfAbsent(entry.sourceFile(), k -> new ArrayList<>()).add(refresh);
            }
        }
        ItemConfigFiles.RefreshResult result = ItemConfigFiles.refreshEntries(byTarget);
        // Only entries that were actually rewritten get their new lines recorded; skipped ones
        // keep their old baseline.
        result.refreshed().forEach(r -> record.put(r.id(), r.newLines()));
        return result;
    }

    /** Outcome of {@link #keepOutdated()}; {@code error} is non-null when the baseline could not be
     *  written, in which case {@code kept} is empty. */
    public record KeepResult(List<ResourceLocation> kept, @Nullable String error) {
    }

    /**
     * Keep the listed attributes of outdated entries: the game's current defaults are recorded as their
     * baseline, so the listed values now apply as edits. Returns the kept ids, or an error when the
     * baseline file could not be written.
     */
    public static KeepResult keepOutdated() {
        // The cache is cleared so outdated entries are judged against the current game, not cached
        // defaults.
        AttributeDefaults.clearCache();
        ParsedConfig parsed = ConfigReader.readAll(false);
        Map<ResourceLocation, List<AttributeEntry>> record = new LinkedHashMap<>();
        for (ItemEntry entry : parsed.entries().values()) {
            if (entry.attributes() == null) continue;
            AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.item());
            if (!defaults.readable()) continue;
            List<AttributeEntry> resolved = defaults.resolve(entry.attributes());
            List<AttributeEntry> written = parsed.baseline().get(entry.id());
            // Outdated: the entry differs from the game but still lists the recorded defaults.
            if (!defaults.matches(resolved) && written != null && AttributeEntry.sameLines(resolved, written)) {
                // The game's current defaults are recorded, not the listed lines. After this the
                // listed lines differ from both the game and the baseline, so checkAll reports the
                // entry as edited rather than outdated.
                record.put(entry.id(), defaults.toEntries());
            }
        }
        try {
            DefaultsBaseline.record(record);
        } catch (IOException e) {
            return new KeepResult(List.of(),
                    "Could not update " + DefaultsBaseline.file() + "; nothing was changed: " + e.getMessage());
        }
        record.keySet().forEach(id -> LOGGER.info(
                "Kept the listed attributes of {}: they now apply as the team's values", id));
        // The ids come back in the order the entries were read, because record is a LinkedHashMap.
        return new KeepResult(List.copyOf(record.keySet()), null);
    }

    /** Read-only comparison of the config files against the game at the current moment. */
    public record CheckReport(int matching, List<ResourceLocation> edited, List<ResourceLocation> outdated,
                              List<ResourceLocation> unreadable, int itemsWithoutEntry, List<String> problems) {
    }

    /**
     * Compare every entry's attributes to the game's current defaults and sort the entries into
     * matching, edited, outdated and unreadable; also counts registered items without an entry.
     * Never writes anything.
     */
    public static CheckReport checkAll() {
        AttributeDefaults.clearCache();
        ParsedConfig parsed = ConfigReader.readAll(false);
        int matching = 0;
        List<ResourceLocation> edited = new ArrayList<>();
        List<ResourceLocation> outdated = new ArrayList<>();
        List<ResourceLocation> unreadable = new ArrayList<>();
        for (ItemEntry entry : parsed.entries().values()) {
            AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(entry.item());
            // When defaults cannot be read, an entry with an attributes list is counted as edited,
            // and one without a list is counted as unreadable.
            if (!defaults.readable()) {
                if (entry.attributes() == null) {
                    unreadable.add(entry.id());
                } else {
                    edited.add(entry.id());
                }
                continue;
            }
            if (entry.attributes() == null) {
                // Without an attributes list the entry is outdated once the item has default attributes.
                if (defaults.hasAttributes()) {
                    outdated.add(entry.id());
                } else {
                    matching++;
                }
                continue;
            }
            List<AttributeEntry> resolved = defaults.resolve(entry.attributes());
            List<AttributeEntry> written = parsed.baseline().get(entry.id());
            if (defaults.matches(resolved)) {
                matching++;
            } else if (written != null && AttributeEntry.sameLines(resolved, written)) {
                outdated.add(entry.id());
            } else {
                edited.add(entry.id());
            }
        }
        int itemsWithoutEntry = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            // f_41852_ is never counted as an item without an entry.
            if (item != Items.f_41852_ && !parsed.entries().containsKey(item)) {
                itemsWithoutEntry++;
            }
        }
        LOGGER.info("Checked {} entries against the game: {} match, {} edited, {} outdated, {} unreadable; "
                + "{} items without an entry", parsed.entries().size(), matching, edited.size(), outdated.size(),
                unreadable.size(), itemsWithoutEntry);
        return new CheckReport(matching, edited, outdated, unreadable, itemsWithoutEntry, parsed.problems());
    }

    /**
     * Read the files back and verify the written entries against the game: generated tags and
     * Apotheosis categories of new items must read back as written, and the attributes must match
     * what the game reports now. Returns one message per mismatch.
     */
    private static List<String> verify(List<ItemConfigFiles.GeneratedEntry> written,
                                       Set<ResourceLocation> generationAdded) {
        ParsedConfig parsed = ConfigReader.readAll(false);
        List<String> errors = new ArrayList<>();
        for (ItemConfigFiles.GeneratedEntry meant : written) {
            Item item = ForgeRegistries.ITEMS.getValue(meant.id());
            // An id no longer in the item registry gives a null entry and is reported as not
            // found.
            ItemEntry entry = item == null ? null : parsed.entries().get(item);
            if (entry == null) {
                errors.add(meant.id() + ": not found when reading the files back");
                continue;
            }
            AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(item);
            if (generationAdded.contains(meant.id())
                    && (meant.tags() == null ? entry.tags() != null
                    : !ItemClassification.sameTags(entry.tags(), meant.tags()))) {
                errors.add(meant.id() + ": generated tags did not read back as written");
            }
            if (generationAdded.contains(meant.id())
                    && !Objects.equals(entry.apotheosisTag(), meant.apotheosisTag())) {
                errors.add(meant.id() + ": generated Apotheosis category did not read back as written");
            }
            // Unreadable defaults: no attributes list may have been written.
            if (!defaults.readable()) {
                if (entry.attributes() != null) {
                    errors.add(meant.id() + ": defaults are unreadable but an attributes list was written");
                }
                continue;
            }
            // Written without attributes: the game must still report none.
            if (meant.attributes() != null && meant.attributes().isEmpty()) {
                if (entry.attributes() == null && !defaults.hasAttributes()) {
                    continue;
                }
                errors.add(meant.id() + ": written without attributes, but the game now reports "
                        + defaults.toEntries() + " (a mod may give this item changing or random values)");
                continue;
            }
            // Otherwise the listed attributes must match what the game reports now.
            if (entry.attributes() == null || !defaults.matches(defaults.resolve(entry.attributes()))) {
                errors.add(meant.id() + ": the file says " + entry.attributes()
                        + " but the game now reports " + defaults.toEntries()
                        + " (a mod may give this item changing or random values)");
            }
        }
        return errors;
    }

    /** Parse all item files and install the compiled snapshot. */
    public static LoadReport loadAndInstall(@Nullable MinecraftServer server) {
        long started = System.nanoTime();
        ParsedConfig parsed = ConfigReader.readAll();
        return install(parsed, server, started);
    }

    /**
     * Re-compile the most recent load against the current game state, keeping the same parsed files;
     * the report keeps its file-based counts and takes the new snapshot's counts. Does nothing before
     * the first load.
     */
    public static void recompile(@Nullable MinecraftServer server) {
        // The volatile fields are read once into locals so both checks and the rebuild use the
        // same values.
        ParsedConfig parsed = lastParsed;
        LoadReport prev = lastReport;
        if (parsed == null || prev == null) {
            return;
        }
        AlexandriaSnapshot snap = compileAndInstall(parsed, server);
        // File-based counts, problems and load time are kept from the previous report; disabled,
        // renamed, override and outdated counts come from the new snapshot.
        lastReport = new LoadReport(prev.files(), prev.entries(), snap.disabledCount(), snap.renamedCount(),
                snap.attributeOverrideCount(), prev.unknownItems(), prev.itemsWithoutEntry(),
                snap.outdated().size(), snap.editedButChanged(), prev.problems(), prev.millis());
        // The log line appears only when the override count or the outdated count changed.
        if (snap.attributeOverrideCount() != prev.attributeOverrides() || snap.outdated().size() != prev.outdated()) {
            LOGGER.info("Re-read every default attribute after all mods started: {} attribute override(s), "
                            + "{} outdated entries", snap.attributeOverrideCount(), snap.outdated().size());
        }
    }

    /** Compile the parsed config, remember it (for {@link #recompile}), and publish the snapshot. */
    public static LoadReport install(ParsedConfig parsed, @Nullable MinecraftServer server, long started) {
        AlexandriaSnapshot snap = compileAndInstall(parsed, server);
        if (parsed.mobRules() != null) {
            SpawnFilter.install(parsed.mobRules());
        }
        List<String> problems = new ArrayList<>(parsed.problems());
        problems.addAll(DevTeamConfig.reload());
        // lastParsed is set only after compiling, so recompile always reuses a parse that has
        // already compiled once.
        lastParsed = parsed;
        // How many registered items still have no entry.
        int missing = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            if (item != Items.f_41852_ && !parsed.entries().containsKey(item)) {
                missing++;
            }
        }
        LoadReport report = new LoadReport(parsed.filesRead(), parsed.entries().size(), snap.disabledCount(),
                snap.renamedCount(), snap.attributeOverrideCount(), parsed.unknownItems(), missing,
                snap.outdated().size(), snap.editedButChanged(), List.copyOf(problems), (System.nanoTime() - started) / 1_000_000L);
        lastReport = report;

        if (report.problems().isEmpty()) {
            LOGGER.info("Loaded item configs: {} ({} ms)", report.summary(), report.millis());
        } else {
            LOGGER.warn("Loaded item configs: {} ({} ms) with {} problem(s), see the warnings above",
                    report.summary(), report.millis(), report.problems().size());
        }
        if (missing > 0) {
            LOGGER.info("{} registered item(s) have no entry yet (new mods?); /alexandria regenerate adds them",
                    missing);
        }
        if (!snap.outdated().isEmpty()) {
            LOGGER.info("{} untouched entries list default attributes that changed in the game (mod update?); "
                    + "those items follow the game, and /alexandria regenerate updates the entries: {}",
                    snap.outdated().size(), snap.outdated());
        }
        if (!snap.editedButChanged().isEmpty()) {
            LOGGER.info("{} edited entries are for items whose default attributes changed in the game since "
                            + "generation (your values still apply; worth a balance check): {}",
                    snap.editedButChanged().size(), snap.editedButChanged());
        }
        return report;
    }

    private static AlexandriaSnapshot compileAndInstall(ParsedConfig parsed, @Nullable MinecraftServer server) {
        // The compile runs inside withConfiguredTags, which clears the attribute cache once the
        // configured tags are bound, so defaults are read while those tags are in place.
        AlexandriaData.install(() -> ItemTagRuntime.withConfiguredTags(
                parsed, () -> AlexandriaSnapshot.compile(parsed)), server);
        // The returned snapshot is read back from AlexandriaData after install, not taken from the
        // compile call.
        return AlexandriaData.get();
    }
}
