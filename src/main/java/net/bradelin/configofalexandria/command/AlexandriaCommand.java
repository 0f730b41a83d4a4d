/*
 * Builds the /alexandria command tree and runs its subcommands, turning results from the loader,
 * the config-file generators and the current data snapshot into chat messages. Reload starts the
 * server's data reload asynchronously and reports once it has completed, comparing the sync data
 * captured before the reload with the data afterward. Regenerate and regenerate tags write config
 * files and report counts, keep marks outdated entries as edited and then runs reload, and verify
 * and inspect report on current state. Lists of ids, problems and changes go through sendLimited,
 * which caps each list in chat and points to the game log for the rest.
 */
package net.bradelin.configofalexandria.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.bradelin.configofalexandria.compat.apotheosis.ApotheosisCompat;
import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.EntityConfigFiles;
import net.bradelin.configofalexandria.config.ItemConfigFiles;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaLoader;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.bradelin.configofalexandria.data.LoadReport;
import net.bradelin.configofalexandria.data.MobAttributeDefaults;
import net.bradelin.configofalexandria.data.SyncData;
import net.bradelin.configofalexandria.event.RecipeFilter;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The /alexandria command: reload, regenerate (and regenerate tags), keep, verify and inspect.
 */
public final class AlexandriaCommand {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Longer lists are cut short in chat. */
    private static final int MAX_LINES_IN_CHAT = 8;

    private AlexandriaCommand() {
    }

    /**
     * One root node carries the canUse requirement, so every subcommand below it is gated by the
     * same check. Regenerate runs alone or with its tags child. Inspect runs on the held item when
     * no argument is given, or on an item argument resolved through the build context.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("alexandria")
                .requires(AlexandriaCommand::canUse)
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.m_82127_("regenerate")
                        .executes(ctx -> regenerate(ctx.getSource()))
                        .then(Commands.m_82127_("tags")
                                .executes(ctx -> regenerateTags(ctx.getSource()))))
                .then(Commands.m_82127_("keep")
                        .executes(ctx -> keep(ctx.getSource())))
                .then(Commands.m_82127_("verify")
                        .executes(ctx -> verify(ctx.getSource())))
                .then(Commands.m_82127_("inspect")
                        .executes(ctx -> inspectHeldItem(ctx.getSource()))
                        .then(Commands.m_82129_("item", ItemArgument.m_235279_(context))
                                .executes(ctx -> inspect(ctx.getSource(),
                                        ItemArgument.m_120963_(ctx, "item").m_120979_())))));
    }

    /**
     * Passes when the source's own level-2 check succeeds, or when the source resolves to a
     * ServerPlayer that isAllowed accepts. Sources that are not a ServerPlayer depend only on the
     * first check.
     */
    private static boolean canUse(CommandSourceStack source) {
        return source.m_6761_(2)
                || (source.m_81373_() instanceof ServerPlayer player && isAllowed(player));
    }

    /** Operators and the single-player owner qualify. */
    public static boolean isAllowed(ServerPlayer player) {
        return player.m_20310_(2)
                || player.f_8924_.m_7779_(player.m_36316_());
    }

    /**
     * Returns 1 as soon as the reload has been started, so the command result never shows whether
     * the reload later fails; that outcome arrives as a later chat message.
     */
    private static int reload(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        long started = System.nanoTime();
        // Captured before the reload so that reportReload can compare the previous sync data with
        // whatever the reload installs.
        SyncData before = AlexandriaData.get().syncData();

        AlexandriaMessages.sendSystemMessage(source,
                prefix().m_7220_(Component.m_237113_("Reloading item and mob settings and game data...")));

        // whenComplete runs on whichever thread completes the future, so server.execute moves both
        // the failure message and the report onto the server's own executor before chat and game
        // data are touched.
        server.m_129861_(server.m_129891_().m_10523_())
                .whenComplete((v, error) -> server.execute(() -> {
                    // On failure no report is built, and the cached attribute defaults are left as
                    // they were, because only reportReload clears them.
                    if (error != null) {
                        LOGGER.error("Could not reload item settings and game data", error);
                        AlexandriaMessages.sendFailure(source,
                                prefix().m_7220_(Component.m_237113_("Reload failed; see the game log for details.")));
                        return;
                    }
                    reportReload(source, started, before);
                }));
        return 1;
    }

    /**
     * Runs on the server thread after the reload has finished. It assembles the summary, the
     * changed entries, the outdated, edited and missing counts, any problems, and any recipes that
     * could not be checked.
     */
    private static void reportReload(CommandSourceStack source, long started, SyncData before) {
        MinecraftServer server = source.m_81377_();

        // Drop the cached default attributes so they are read from the game again.
        AttributeDefaults.clearCache();

        // If the loader has no stored report, a load runs here instead, so the summary and counts
        // below still have a report to read.
        LoadReport report = AlexandriaLoader.lastReport();
        if (report == null) {
            report = AlexandriaLoader.loadAndInstall(server);
        }

        // Log what the reload changed.
        List<String> changed = SyncData.changes(before, AlexandriaData.get().syncData());
        changed.forEach(change -> LOGGER.info("Changed by reload: {}", change));

        int recipesRemoved = RecipeFilter.removedCount();
        // Integer division truncates to whole milliseconds, so 2,499,999 ns prints as 2 ms. The
        // time counts from before the asynchronous reload began, so it includes the reload itself.
        long millis = (System.nanoTime() - started) / 1_000_000;

        // report is reassigned above, so it is not effectively final and cannot be captured by the
        // supplier lambda; copying its summary into a separate local gives the lambda a value it
        // can capture.
        String summary = report.summary();
        AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                String.format("Reloaded %s, %d recipe(s) removed (%d ms)", summary, recipesRemoved, millis))
                .m_130940_(ChatFormatting.GREEN)));

        // When nothing changed, a single gray line replaces both the count and the list.
        if (changed.isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(
                    "  No item or mob settings changed since the last load.")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(
                    String.format("  Changed entries: %d", changed.size()))
                    .m_130940_(ChatFormatting.GRAY));
            sendLimited(source, changed, ChatFormatting.GRAY);
        }

        // Entries that have never been edited and no longer match the game: the item follows
        // the game, /alexandria regenerate updates the entries.
        if (report.outdated() > 0) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d untouched entries show default attributes that changed in the game (mod update?); the items follow the game. Run /alexandria regenerate to update the entries.",
                    report.outdated())).m_130940_(ChatFormatting.GRAY));
        }

        // editedButChanged is a collection of ids, unlike the plain counts around it, so its ids
        // are listed under the heading and capped by sendLimited.
        if (!report.editedButChanged().isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d edited entries are for items whose default attributes changed in the game since generation (your values still apply; worth a balance check):",
                    report.editedButChanged().size())).m_130940_(ChatFormatting.GRAY));
            sendLimited(source, report.editedButChanged().stream().map(ResourceLocation::toString).toList(), ChatFormatting.GRAY);
        }

        if (report.itemsWithoutEntry() > 0) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d registered item(s) have no entry yet (new mods?), run /alexandria regenerate to add them",
                    report.itemsWithoutEntry())).m_130940_(ChatFormatting.GRAY));
        }

        if (report.unknownItems() > 0) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d entries skipped: their item is not registered (mod not installed?)",
                    report.unknownItems())).m_130940_(ChatFormatting.GRAY));
        }

        // Safe to call unconditionally, because reportProblems prints nothing for an empty list.
        reportProblems(source, report.problems());

        // Recipes that could not be checked were removed while item restrictions are active.
        List<String> uninspectable = RecipeFilter.uninspectableRecipes();
        if (!uninspectable.isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(
                    "  " + uninspectable.size() + " recipe(s) could not be checked and were removed while item restrictions are active:")
                    .m_130940_(ChatFormatting.YELLOW));
            sendLimited(source, uninspectable, ChatFormatting.YELLOW);
        }
    }

    /**
     * Mob entries are generated before item entries, and the mob count is announced even if item
     * generation then fails. A result of 0 can therefore follow files that were already written
     * under entities/.
     */
    private static int regenerate(CommandSourceStack source) {
        // Read the default attributes fresh from the game.
        AttributeDefaults.clearCache();
        MobAttributeDefaults.clearCache();

        // A count of zero prints nothing for mobs, so only actual additions or fills are
        // announced.
        int mobsAdded = EntityConfigFiles.generate(source.m_81377_().m_129783_(), true);
        if (mobsAdded > 0) {
            AlexandriaMessages.sendSystemMessage(source, prefix().m_7220_(Component.m_237113_(
                    "Added or filled " + mobsAdded + " mob entries in entities/.")
                    .m_130940_(ChatFormatting.GREEN)));
        }

        // An error stops the method before any item counts, refresh details or verification lines
        // are shown.
        ItemConfigFiles.GenerateResult result = AlexandriaLoader.generateMissing();
        if (result.error() != null) {
            AlexandriaMessages.sendFailure(source,
                    prefix().m_7220_(Component.m_237113_(result.error()).m_130940_(ChatFormatting.RED)));
            return 0;
        }

        // Both branches end in reportRefresh, because refreshed or skipped entries can exist even
        // when no new entry was added.
        if (result.added() == 0) {
            AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                    "Every registered item already has an entry, nothing to add.")
                    .m_130940_(ChatFormatting.GREEN)));
            reportRefresh(source, result);
        } else {
            AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                    String.format("Added %d new entries (%d file(s) created, %d updated). Entries the team edited were not changed.",
                            result.added(), result.filesCreated(), result.filesUpdated()))
                    .m_130940_(ChatFormatting.GREEN)));

            result.addedPerFile().forEach((file, count) -> AlexandriaMessages.sendSystemMessage(source,
                    Component.m_237113_("  " + file + ": +" + count).m_130940_(ChatFormatting.GRAY)));

            reportRefresh(source, result);
        }

        // The verified line prints only when something was written, either new entries or
        // refreshed ones, so a run that changed nothing stays quiet. Verification errors are
        // reported in either case.
        if (result.verificationErrors().isEmpty()) {
            if (result.added() > 0 || !result.refreshed().isEmpty()) {
                AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(
                        "  Verified: everything written reads back exactly as the items are in the game.")
                        .m_130940_(ChatFormatting.GRAY));
            }
        } else {
            AlexandriaMessages.sendFailure(source, prefix().m_7220_(Component.m_237113_(
                    result.verificationErrors().size() + " written entries do not match the game, see logs/latest.log")
                    .m_130940_(ChatFormatting.RED)));
        }
        // Returns 1 even when verification errors were reported; only a generation error returns
        // 0.
        return 1;
    }

    /** Keeps the listed attributes of outdated entries as edited values, then reloads. */
    private static int keep(CommandSourceStack source) {
        AlexandriaLoader.KeepResult result = AlexandriaLoader.keepOutdated();
        // An error returns 0 at once, and no reload is started.
        if (result.error() != null) {
            AlexandriaMessages.sendFailure(source,
                    prefix().m_7220_(Component.m_237113_(result.error()).m_130940_(ChatFormatting.RED)));
            return 0;
        }
        // An empty kept list returns without starting a reload.
        if (result.kept().isEmpty()) {
            AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                    "Every untouched entry matches the game, nothing to keep.")
                    .m_130940_(ChatFormatting.GREEN)));
            return 1;
        }
        AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                String.format("Kept the listed attributes of %d entries: they now apply as your values (see logs/latest.log).", result.kept().size()))
                .m_130940_(ChatFormatting.GREEN)));
        sendLimited(source, result.kept().stream().map(ResourceLocation::toString).toList(), ChatFormatting.GRAY);
        // The command result is reload's result, which is 1 as soon as the reload has started, not
        // once it has finished.
        return reload(source);
    }

    /** Updates the tag lists and Apotheosis types and refreshes TAGS.md, keeping edited values. */
    private static int regenerateTags(CommandSourceStack source) {
        // Unlike regenerate, this path does not clear the default-attribute caches and reports
        // only classificationsUpdated, with no refresh or verification lines.
        ItemConfigFiles.GenerateResult result = AlexandriaLoader.generateTags();
        if (result.error() != null) {
            AlexandriaMessages.sendFailure(source,
                    prefix().m_7220_(Component.m_237113_(result.error()).m_130940_(ChatFormatting.RED)));
            return 0;
        }
        AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                "Updated tag lists and Apotheosis types for "
                        + result.classificationsUpdated() + " item(s), and refreshed TAGS.md. Your edited values were kept.")
                .m_130940_(ChatFormatting.GREEN)));
        return 1;
    }

    /**
     * Prints a breakdown of AlexandriaLoader.checkAll. The matching and edited lines always print,
     * even at zero, while the outdated, unreadable, missing-entry and problem sections print only
     * when they are non-empty.
     */
    private static int verify(CommandSourceStack source) {
        AlexandriaLoader.CheckReport report = AlexandriaLoader.checkAll();
        // The total adds up the four classified groups, and items without an entry are reported
        // separately and are not counted. For example, 100 matching, 5 edited, 2 outdated and 1
        // unreadable give 108 checked.
        int checked = report.matching() + report.edited().size() + report.outdated().size()
                + report.unreadable().size();

        AlexandriaMessages.sendSuccess(source, () -> prefix().m_7220_(Component.m_237113_(
                String.format("Checked %d entries against the game (every default read again from scratch):", checked))
                .m_130940_(ChatFormatting.GREEN)));

        AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                "  %d list exactly the item's default attributes", report.matching()))
                .m_130940_(ChatFormatting.GRAY));
        AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                "  %d are edited by the team (their values apply)", report.edited().size()))
                .m_130940_(ChatFormatting.GRAY));

        if (!report.outdated().isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d were never edited but no longer match the game (mod update); /alexandria regenerate updates them:",
                    report.outdated().size())).m_130940_(ChatFormatting.YELLOW));
            sendLimited(source, report.outdated().stream().map(ResourceLocation::toString).toList(), ChatFormatting.YELLOW);
        }
        if (!report.unreadable().isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d items' default attributes cannot be read from the game (a mod throws an error), so none are listed:",
                    report.unreadable().size())).m_130940_(ChatFormatting.YELLOW));
            sendLimited(source, report.unreadable().stream().map(ResourceLocation::toString).toList(), ChatFormatting.YELLOW);
        }
        if (report.itemsWithoutEntry() > 0) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d registered items have no entry yet; /alexandria regenerate adds them",
                    report.itemsWithoutEntry())).m_130940_(ChatFormatting.YELLOW));
        }
        reportProblems(source, report.problems());
        return 1;
    }

    /**
     * Shared by both regenerate branches. Refreshed holds ids that must be mapped to strings,
     * while refreshSkipped already holds strings and goes to sendLimited as it is.
     */
    private static void reportRefresh(CommandSourceStack source, ItemConfigFiles.GenerateResult result) {
        if (!result.refreshed().isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  Updated %d untouched entries whose default attributes changed in the game:",
                    result.refreshed().size())).m_130940_(ChatFormatting.GRAY));
            sendLimited(source, result.refreshed().stream().map(ResourceLocation::toString).toList(), ChatFormatting.GRAY);
        }
        if (!result.refreshSkipped().isEmpty()) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  %d outdated entries could not be updated automatically; update them by hand:",
                    result.refreshSkipped().size())).m_130940_(ChatFormatting.YELLOW));
            sendLimited(source, result.refreshSkipped(), ChatFormatting.YELLOW);
        }
    }

    /**
     * Declares CommandSyntaxException so that a failure to get the held stack from the source goes
     * up to the dispatcher instead of being handled here.
     */
    private static int inspectHeldItem(CommandSourceStack source) throws CommandSyntaxException {
        ItemStack held = source.m_81375_().m_21205_();
        // An empty hand gives a failure message and result 0 instead of inspecting an empty stack.
        if (held.m_41619_()) {
            AlexandriaMessages.sendFailure(source, prefix().m_7220_(Component.m_237113_(
                    "Hold an item, or use /alexandria inspect <item>").m_130940_(ChatFormatting.RED)));
            return 0;
        }
        return inspect(source, held.m_41720_());
    }

    /**
     * Shows one item's entry, settings, tags and attributes; each attribute line can be
     * clicked to copy it.
     */
    private static int inspect(CommandSourceStack source, Item item) {
        // Every value shown comes from this one snapshot, so all lines describe the same loaded
        // state.
        AlexandriaSnapshot snapshot = AlexandriaData.get();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        String sourceFile = snapshot.sourceFile(item);
        Component displayName = snapshot.displayName(item);

        // With an attribute override, the listed lines come from the synced config values for this
        // id, or an empty list if the id has none. Without an override, they come from the game's
        // defaults for the item.
        boolean hasAttributeOverride = snapshot.attributeOverride(item) != null;
        List<AttributeEntry> listed = hasAttributeOverride
                ? snapshot.syncData().attributes().getOrDefault(id, List.of())
                : AttributeDefaults.of(item).toEntries();

        AlexandriaMessages.sendSystemMessage(source, prefix().m_7220_(
                Component.m_237113_(String.valueOf(id)).m_130940_(ChatFormatting.GOLD)));
        AlexandriaMessages.sendSystemMessage(source, line("entry", sourceFile != null
                ? sourceFile : "none, run /alexandria regenerate to add it"));
        AlexandriaMessages.sendSystemMessage(source, line("disabled", String.valueOf(snapshot.isDisabled(item))));
        if (displayName != null) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_("  display_name: ")
                    .m_130940_(ChatFormatting.GRAY).m_7220_(displayName.m_6881_()));
        } else {
            AlexandriaMessages.sendSystemMessage(source, line("display_name", "(default)"));
        }
        String teamTag = snapshot.syncData().apotheosisTags().get(id);
        // The nested choice has three outcomes: Apotheosis not installed, a tag set by the team
        // and marked edited, or the automatic category from ApotheosisCompat.
        AlexandriaMessages.sendSystemMessage(source, line("apotheosis_tag",
                !ApotheosisCompat.isLoaded()
                        ? "(Apotheosis not installed)"
                        : teamTag != null
                        ? teamTag + " (edited)"
                        : ApotheosisCompat.defaultCategory(item) + " (automatic)"));

        // Tag ids are sorted so the list prints in the same alphabetical order on every call.
        List<String> tags = item.m_204114_().m_203616_()
                .map(tag -> tag.f_203868_().toString())
                .sorted()
                .toList();
        AlexandriaMessages.sendSystemMessage(source, line("tags", tags.isEmpty() ? "none" : String.join(", ", tags)));

        // Read here apart from the override branch, because the readable flag and the error text
        // decide the early exit below.
        AttributeDefaults.ItemDefaults derived = AttributeDefaults.of(item);
        // With else-if, an id found in both outdated and editedButChanged gets only the outdated
        // note.
        if (snapshot.outdated().contains(id)) {
            AlexandriaMessages.sendSystemMessage(source, line("note",
                    "this entry was never edited, but a mod update changed the item's default attributes; the item follows the game (below). /alexandria regenerate updates the entry."));
        } else if (snapshot.editedButChanged().contains(id)) {
            AlexandriaMessages.sendSystemMessage(source, line("note",
                    "this entry was edited, and the item's default attributes have changed in the game since; your values still apply."));
        }
        // An unreadable default ends the output only when there is no override. With an override,
        // the edited lines still print because they do not come from the game, and the method
        // still returns 1.
        if (!hasAttributeOverride && !derived.readable()) {
            AlexandriaMessages.sendSystemMessage(source, line("attributes",
                    "the defaults could not be read from the game (" + derived.error() + "); see logs/latest.log"));
            return 1;
        }

        // Gives, for example, "attributes: edited in config, click a line to copy it" or
        // "attributes: defaults, none".
        AlexandriaMessages.sendSystemMessage(source, line("attributes", (hasAttributeOverride
                ? "edited in config" : "defaults") + (listed.isEmpty() ? ", none" : ", click a line to copy it")));
        for (AttributeEntry entry : listed) {
            // The same formatted string is both displayed and copied, so the clipboard text
            // matches the attribute line format that ItemConfigFiles produces.
            String formatted = ItemConfigFiles.formatAttributeLine(entry);
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_("    " + formatted)
                    .m_130938_(style -> style.m_131140_(ChatFormatting.WHITE)
                            .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, formatted))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Click to copy")))));
        }
        return 1;
    }

    /**
     * Returns at once for an empty list, so callers can pass their problems without checking them
     * first.
     */
    private static void reportProblems(CommandSourceStack source, List<String> problems) {
        if (problems.isEmpty()) {
            return;
        }
        AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                "  %d problem(s) found (also written to logs/latest.log):", problems.size()))
                .m_130940_(ChatFormatting.YELLOW));
        sendLimited(source, problems, ChatFormatting.YELLOW);
    }

    /**
     * Shows at most MAX_LINES_IN_CHAT lines in the given color and then counts the rest. Eleven
     * lines print 8 plus "...and 3 more"; exactly 8 lines print no trailer.
     */
    private static void sendLimited(CommandSourceStack source, List<String> lines, ChatFormatting color) {
        lines.stream().limit(MAX_LINES_IN_CHAT).forEach(line -> AlexandriaMessages.sendSystemMessage(source,
                Component.m_237113_("  - " + line).m_130940_(color)));
        if (lines.size() > MAX_LINES_IN_CHAT) {
            AlexandriaMessages.sendSystemMessage(source, Component.m_237113_(String.format(
                    "  ...and %d more, see logs/latest.log", lines.size() - MAX_LINES_IN_CHAT))
                    .m_130940_(color));
        }
    }

    /**
     * Built fresh on each call, so every message appends its own text to its own component.
     */
    private static MutableComponent prefix() {
        return Component.m_237113_("[Alexandria] ").m_130940_(ChatFormatting.DARK_AQUA);
    }

    /**
     * Builds an indented gray key-value line; for example, line("disabled", "true") gives "
     * disabled: true".
     */
    private static Component line(String key, String value) {
        return Component.m_237113_("  " + key + ": " + value).m_130940_(ChatFormatting.GRAY);
    }
}
