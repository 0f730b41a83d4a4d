/*
 * Boots the mod through Launcher as a client with an integrated server in a fresh temporary game
 * directory, rewrites the generated config files with regex edits, and checks the effects through
 * console commands, server calls and client tasks. Each test starts its own game and stops it in a
 * finally block, so a failed assertion still shuts it down. Server state is read and changed
 * inside game.server.call, and client state inside game.minecraft.execute(...).join(). The console
 * helper runs a command and returns what it printed, captured wraps any other work the same way,
 * and edit fails the test when a pattern no longer matches the file.
 */
package net.bradelin.configofalexandria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import dev.shadowsoffire.apotheosis.adventure.loot.LootCategory;
import net.minecraft.core.RegistryAccess;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.inventory.MerchantMenu;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Launcher;

/** Starts the mod the way the launcher does, as a client with an integrated server. */
class GameTest {
    /**
     * JUnit injects a new empty directory for each test, so each test's Launcher generates or
     * reads its own config tree and nothing carries over between tests.
     */
    @TempDir
    Path gameDir;

    /**
     * Swaps System.out for an auto-flushing buffer around the command and returns everything
     * printed meanwhile; the finally restores the real stream even when the command or a wait
     * fails, so later output is not swallowed.
     */
    private static String console(Launcher game, String command) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            game.server.runCommand(command);
            // A reload reports later, from the server thread, once the data reload has finished.
            for (int tries = 0; tries < 100 && out.toString().contains("Reloading") && !out.toString().contains("Reloaded"); tries++) {
                // Each pass sleeps 50 ms and then makes an empty server call; with the 100-try cap
                // the wait ends after about 5 seconds even if "Reloaded" never appears, and output
                // that never shows "Reloading" skips the wait entirely.
                Thread.sleep(50);
                game.server.call(() -> null);
            }
            // One last empty server call is made while System.out still points at the buffer, so
            // anything printed during it is captured too.
            game.server.call(() -> null);
        } catch (InterruptedException e) {
            // The InterruptedException from sleep is rethrown unchecked, so callers need no throws
            // clause for it.
            throw new IllegalStateException(e);
        } finally {
            System.setOut(original);
        }
        // The buffer is read after the stream is restored; it still holds every byte written while
        // it was installed.
        return out.toString();
    }

    @Test
    void firstStartGeneratesConfigAndDisablingRemovesRecipes() throws Exception {
        // An empty game directory, so this start creates the config tree under
        // config/the_config_of_alexandria that the assertions below read.
        Launcher game = Launcher.start(gameDir, true);
        try {
            Path config = gameDir.resolve("config/the_config_of_alexandria");
            assertTrue(Files.exists(config.resolve("items/minecraft.json")));
            assertTrue(Files.exists(config.resolve("entities/minecraft.json")));
            // The generated team list starts empty; only the presence of "[]" is checked, not the
            // file's exact text.
            assertTrue(Files.readString(config.resolve("settings/dev_team.json")).contains("[]"));
            // Each of verify and inspect is checked for one line of its report: the count of
            // entries listing default attributes, and the sword's minecraft:swords tag.
            assertTrue(console(game, "alexandria verify").contains("26 list exactly the item's default attributes"));
            assertTrue(console(game, "alexandria inspect minecraft:diamond_sword").contains("minecraft:swords"));

            Path items = config.resolve("items/minecraft.json");
            // The group keeps the diamond key and its "disabled": prefix, with \s* allowing the
            // newline and indent between them, so only that false becomes true.
            Files.writeString(items, Files.readString(items).replaceFirst(
                    "(\"minecraft:diamond\": \\{\\s*\"disabled\": )false", "$1true"));
            // The join blocks until the future this call returns has completed, before the recipes
            // are queried.
            game.server.m_129861_(game.server.m_129891_().m_10523_()).join();
            game.server.call(() -> null);
            // With diamond disabled, no recipe's text may mention diamond_sword, while bread's
            // recipe is still found by id, so recipes unrelated to the disabled item survive the
            // reload.
            assertFalse(game.server.call(() -> game.server.m_129894_().m_44051_().stream()
                    .anyMatch(r -> r.toString().contains("diamond_sword"))));
            assertTrue(game.server.call(() -> game.server.m_129894_().byId(new ResourceLocation("bread"))) != null);
            // The item registry still maps air to the air item after the reload.
            assertEquals(Items.f_41852_, BuiltInRegistries.f_257033_.getValue(new ResourceLocation("air")));
        } finally {
            game.stop();
        }
    }

    /**
     * Like console but for any work: stdout is captured while work runs, the work's result goes
     * into result[0] because the return value is the captured text, and an exception from work
     * propagates after System.out is restored.
     */
    private static String captured(Callable<?> work, Object[] result) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            result[0] = work.call();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    /**
     * replaceFirst edits only the first match and treats $1 in the replacement as the first group;
     * the assert, whose message is the pattern, fails when nothing matched, so a change in the
     * generated layout stops the test instead of letting it check an unedited file.
     */
    private static void edit(Path file, String regex, String replacement) throws Exception {
        String text = Files.readString(file);
        String edited = text.replaceFirst(regex, replacement);
        assertFalse(text.equals(edited), regex);
        Files.writeString(file, edited);
    }

    @Test
    void editedItemsAndMobsApplyOnReload() throws Exception {
        Path config = gameDir.resolve("config/the_config_of_alexandria");
        Files.createDirectories(config.resolve("settings"));
        // Written before the first start: a team list naming "dev" and an items file whose one
        // entry has "maybe" as its disabled value, which the startup report counts as 1 problem.
        Files.writeString(config.resolve("settings/dev_team.json"), "{\"players\": [\"dev\"]}");
        Files.createDirectories(config.resolve("items"));
        Files.writeString(config.resolve("items/minecraft.json"), "{\"minecraft:bread\": {\"disabled\": \"maybe\"}}");
        Object[] started = new Object[1];
        // captured keeps the startup output, including messages sent to players, and hands the
        // Launcher back through started[0].
        String login = captured(() -> Launcher.start(gameDir, true), started);
        Launcher game = (Launcher) started[0];
        try {
            // The listed player logs in and is told of the problem; new items got entries at the start.
            assertTrue(login.contains("[to Dev] [Alexandria] The item configs have 1 problem(s)"));
            // Only the line saying JEI shows 26 stacks is checked; the later test that disables
            // diamond before starting expects 25.
            assertTrue(login.contains("JEI shows 26 item stacks"));
            Path items = config.resolve("items/minecraft.json");
            Path mobs = config.resolve("entities/minecraft.json");
            // Wheat and rotten flesh are disabled so the trade and loot checks below can see their
            // removal.
            edit(items, "(\"minecraft:wheat\": \\{\\s*\"disabled\": )false", "$1true");
            edit(items, "(\"minecraft:rotten_flesh\": \\{\\s*\"disabled\": )false", "$1true");
            // [^}]* keeps the match inside the iron sword's object, and the first group puts back
            // everything before the value being changed.
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*\"display_name\": )\"\"", "$1\"&6Blade\"");
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*\"tags\": )null", "$1[\"minecraft:tools\"]");
            // The pattern names no item, so it changes the first attack_damage amount of 5.0 in
            // the file; the sword damage check below expects that to be the iron sword's, now 9.0.
            edit(items, "(\"minecraft:generic.attack_damage\", \"amount\": )5.0", "$19.0");
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*\"apotheosis_tag\": )\"\"", "$1\"pickaxe\"");
            // The emerald gets a new attributes list after its tags field, with a Curios ring
            // slot, checked later through CuriosApi.
            edit(items, "(\"minecraft:emerald\": \\{[^}]*\"tags\": null)", "$1, \"attributes\": [{ \"attribute\": \"minecraft:generic.max_health\", "
                    + "\"amount\": 4.0, \"operation\": \"addition\", \"slot\": \"curios:ring\" }]");
            // Zombie display name, zombie babies and skeleton natural spawning are changed here;
            // each is checked after the reload.
            edit(mobs, "(\"minecraft:zombie\": \\{\\s*\"display_name\": )\"\"", "$1\"Walker\"");
            edit(mobs, "(\"minecraft:zombie\": \\{[^}]*\"babies\": )true", "$1false");
            edit(mobs, "(\"minecraft:skeleton\": \\{[^}]*\"natural_spawning\": )true", "$1false");
            // This zombie is spawned before the reload, so the check on its health shows the new
            // base value also reaches mobs already in the world.
            Mob loaded = game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, false));
            // (?s) lets .*? cross lines; being lazy it stops at the first max_health base after
            // the zombie key, turning 20.0 into 30.0.
            edit(mobs, "(?s)(\"minecraft:zombie\": \\{.*?max_health\", \"base\": )20.0", "$130.0");
            // Only the wheat line of the reload's change list is checked.
            assertTrue(console(game, "alexandria reload").contains("- minecraft:wheat: disabled"));

            // Trades: a new villager gets all its trades and saves them, but the screen shows and
            // trades without the offer that costs wheat.
            var trader = game.server.call(() -> EntityType.VILLAGER.m_20615_(game.server.m_129783_()));
            game.server.call(() -> { trader.m_45301_(game.player, null, 1); return null; });
            var screen = (MerchantMenu) game.player.f_36096_;
            // Two of the villager's three offers are shown, and trade(1) indexes that shortened
            // list, giving the iron sword.
            assertEquals(2, screen.shown.size());
            assertEquals("1 minecraft:iron_sword", game.server.call(() -> screen.trade(1).toString()));
            CompoundTag saved = new CompoundTag();
            // Saving the villager writes all 3 offers under Offers, so the hidden offer is still
            // in the merchant's data.
            game.server.call(() -> { trader.m_7380_(saved); return null; });
            assertEquals(3, ((ListTag) saved.m_128423_("Offers")).size());
            // Loot: rotten flesh no longer drops, the iron ingot still does.
            assertEquals("[1 minecraft:iron_ingot]", game.server.call(() ->
                    game.server.getLootTables().roll(new ResourceLocation("entities/zombie"), game.server.m_129783_()).toString()));
            // Mobs: babies refused, the name and the base health applied, also to the loaded zombie.
            assertEquals(null, game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, true)));
            // The natural baby zombie above and this natural skeleton both give null, while a
            // spawn-egg skeleton still appears, so natural_spawning false does not block spawn
            // eggs.
            assertEquals(null, game.server.call(() -> game.server.m_129783_().spawn(EntityType.SKELETON, MobSpawnType.NATURAL, false)));
            assertTrue(game.server.call(() -> game.server.m_129783_().spawn(EntityType.SKELETON, MobSpawnType.SPAWN_EGG, false)) != null);
            // A newly spawned zombie gets the configured name and the 30 health.
            Mob zombie = game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, false));
            assertEquals("Walker", zombie.m_7755_().getString());
            assertEquals(30.0F, zombie.m_21233_());
            assertEquals(30.0F, loaded.m_21233_());
            // A custom name set on the mob replaces the configured display name.
            zombie.setCustomName(Component.m_237113_("Tagged"));
            assertEquals("Tagged", zombie.m_7755_().getString());
            // Items: name, attributes and tags on the server and, after the sync, on the client.
            ItemStack sword = new ItemStack(Items.byId("iron_sword"));
            assertEquals("Blade", game.server.call(() -> sword.m_41786_().getString()));
            // The main-hand attack damage modifier reads 9.0 after the edit above.
            assertTrue(game.server.call(() -> sword.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).toString()).contains("9.0"));
            assertTrue(game.server.call(() -> BuiltInRegistries.f_257033_.holder(sword.m_41720_())
                    .m_203656_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("tools")))));
            // A name set on the stack itself, as an anvil does, wins over the configured display
            // name.
            assertEquals("Anvil", game.server.call(() -> new ItemStack(Items.byId("iron_sword")).setHoverName("Anvil").m_41786_().getString()));
            // Apotheosis gives the sword the category set by apotheosis_tag.
            assertEquals("pickaxe", game.server.call(() -> LootCategory.forItem(sword).getName()));
            // A Curios context for ring slot 0 on the test player; the emerald's modifiers there
            // include the configured 4.0 max health.
            SlotContext ring = new SlotContext("ring", game.player, 0, false, true);
            assertTrue(game.server.call(() -> CuriosApi.getAttributeModifiers(ring, CuriosApi.getSlotUuid(ring),
                    new ItemStack(Items.byId("emerald"))).toString()).contains("4.0"));
            // The client thread reads the name into a builder and join waits for it, so the
            // assertion sees the value the client holds.
            StringBuilder client = new StringBuilder();
            game.minecraft.execute(() -> client.append(sword.m_41786_().getString())).join();
            assertEquals("Blade", client.toString());
            // The wheat enabled again: the reopened screen shows the merchant's original offer.
            edit(items, "(\"minecraft:wheat\": \\{\\s*\"disabled\": )true", "$1false");
            console(game, "alexandria reload");
            game.server.call(() -> { trader.m_45301_(game.player, null, 1); return null; });
            assertEquals(3, ((MerchantMenu) game.player.f_36096_).shown.size());
        } finally {
            game.stop();
        }
    }

    @Test
    void laterStartKeepsEntriesAndRegenerateRefreshesOnlyUntouchedOnes() throws Exception {
        Path config = gameDir.resolve("config/the_config_of_alexandria");
        // A first start and stop only create the items file and the generated-defaults cache that
        // the edits below change.
        Launcher.start(gameDir, true).stop();
        Path items = config.resolve("items/minecraft.json");
        Path cache = config.resolve(".cache/generated_defaults.json");
        // The game's iron sword damage "changed" since generation: entry and record both say 4.0,
        // in a layout another tool wrote.
        edit(items, "(?s)(iron_sword.*?attack_damage\"), \"amount\": 5.0", "$1,\n        \"amount\": 4.0");
        // The cache is compact JSON without spaces, so its pattern has none; entry and record both
        // saying 4.0 make the entry untouched but outdated.
        edit(cache, "(iron_sword\":\\[\\{\"attribute\":\"minecraft:generic.attack_damage\",\"amount\":)5.0", "$14.0");
        // The pickaxe is changed by the team, to 10.0 damage and a misspelt operation, so
        // regenerate must not overwrite it and reports its mistake.
        edit(items, "(?s)(diamond_pickaxe.*?attack_damage\", \"amount\": )4.0", "$110.0");
        edit(items, "(?s)(diamond_pickaxe.*?attack_speed\", \"amount\": -2.8, \"operation\": \")addition", "$1adition");
        // Permissions the rewrite must keep; setting them needs a POSIX file system.
        Files.setPosixFilePermissions(items, PosixFilePermissions.fromString("rw-rw-r--"));
        edit(items, "(\"minecraft:diamond\": \\{\\s*\"disabled\": )false", "$1true");
        // Apple and bone list no attributes, as the game gives them; only apple has a record.
        for (String item : List.of("apple", "bone")) {
            edit(items, "(?s)(" + item + "\": \\{.*?\"tags\": null)", "$1,\n    \"attributes\": []");
        }
        // The trailing comma in the pattern removes bone's record together with its separator.
        edit(cache, "\"minecraft:bone\":\\[\\],", "");
        // The first "{" followed by a newline, the file's opening brace, gets a comment line that
        // regenerate must keep.
        edit(items, "\\{\n", "{\n  // team notes\n");
        // A file with an upper-case extension at the config root is still loaded: bread is named
        // Loaf after the start.
        Files.writeString(config.resolve("Old.JSON"), "{\"minecraft:bread\": {\"display_name\": \"Loaf\"}}");
        Object[] started = new Object[1];
        String start = captured(() -> Launcher.start(gameDir, true), started);
        Launcher game = (Launcher) started[0];
        try {
            // 25 stacks, one fewer than the 26 on a default start, because diamond is now
            // disabled.
            assertTrue(start.contains("JEI shows 25 item stacks"));
            assertEquals("Loaf", game.server.call(() -> new ItemStack(Items.byId("bread")).m_41786_().getString()));
            // The later start leaves the edited iron sword entry at 4.0 instead of regenerating
            // it.
            assertTrue(Files.readString(items).contains("\"amount\": 4.0"));
            assertTrue(console(game, "alexandria verify").contains("/alexandria regenerate updates them:\n  - minecraft:diamond_pickaxe\n  - minecraft:iron_sword"));
            String regenerate = console(game, "alexandria regenerate");
            // Of the two outdated entries only the iron sword is untouched, so 1 entry is updated;
            // the edited pickaxe is reported for its attributes mistake instead.
            assertTrue(regenerate.contains("Updated 1 untouched entries"), regenerate);
            assertTrue(regenerate.contains("minecraft:diamond_pickaxe (items/minecraft.json): its attributes list has a mistake"), regenerate);
            String text = Files.readString(items);
            // The iron sword is back at 5.0 in the other tool's layout, and the file keeps its
            // permissions, its comment line and the pickaxe's 10.0.
            assertTrue(text.contains("attack_damage\",\n        \"amount\": 5.0"));
            assertEquals("rw-rw-r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(items)));
            assertTrue(text.contains("// team notes"));
            assertTrue(text.contains("\"amount\": 10.0"));
            // Splitting at each empty attributes list gives one more part than matches, for
            // example two matches give three parts, so apple and bone both keep theirs.
            assertEquals(2, text.split("\"attributes\": \\[\\]").length - 1);
            // Bone's removed record is written to the cache again.
            assertTrue(Files.readString(cache).contains("\"minecraft:bone\":[]"));
            assertFalse(text.contains("\"amount\": 4.0"));
            // Regenerate leaves at least one file in the backups folder.
            assertTrue(Files.list(config.resolve("backups")).findAny().isPresent());
            // Creative tabs built on the client leave the disabled diamond out.
            List<String> tab = new ArrayList<>();
            // The tab is built and read on the client thread, and join waits before the list is
            // checked.
            game.minecraft.execute(() -> {
                CreativeModeTabs.INGREDIENTS.m_269498_(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.VANILLA, true, RegistryAccess.BUILT_IN));
                CreativeModeTabs.INGREDIENTS.getDisplayItems().forEach(stack -> tab.add(stack.toString()));
            }).join();
            // A non-empty tab keeps the diamond check from passing on an empty list.
            assertFalse(tab.isEmpty());
            assertFalse(tab.toString().contains("minecraft:diamond]"), tab.toString());
            // Keep: an untouched outdated entry becomes the team's value.
            edit(items, "(?s)(diamond_sword.*?attack_damage\", \"amount\": )6.0", "$13.0");
            edit(cache, "(diamond_sword\":\\[\\{\"attribute\":\"minecraft:generic.attack_damage\",\"amount\":)6.0", "$13.0");
            assertTrue(console(game, "alexandria keep").contains("Kept the listed attributes of 1 entries"));
            assertTrue(console(game, "alexandria verify").contains("1 are edited by the team"));
            assertTrue(Files.readString(items).contains("\"amount\": 3.0"));
            // Regenerate tags fills the tag lists from the game and writes TAGS.md.
            console(game, "alexandria regenerate tags");
            assertTrue(Files.readString(items).contains("\"tags\": [\"minecraft:swords\", \"minecraft:tools\"]"));
            assertTrue(Files.exists(config.resolve("TAGS.md")));
        } finally {
            game.stop();
        }
    }

    @Test
    void faultyEditsAreReportedAndTheLastGoodFileStays() throws Exception {
        // This test edits a running game and checks each reload's report, then that a broken file
        // leaves the last good config in use.
        Launcher game = Launcher.start(gameDir, true);
        try {
            Path items = gameDir.resolve("config/the_config_of_alexandria/items/minecraft.json");
            // A line comment and a new display_name go right after the sword's opening brace; the
            // next edit drops the old empty display_name so the key is not duplicated.
            edit(items, "(\"minecraft:iron_sword\": \\{)", "$1 // renamed for the test\n    \"display_name\": \"&6Blade\",");
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*)\"display_name\": \"\",", "$1");
            // An entry for an item that is not registered is added at the top of the file.
            edit(items, "\\{\n", "{\n  \"minecraft:nothing\": {\"disabled\": true},\n");
            // 32768 characters, one past the 32767 limit the report names.
            edit(items, "(\"minecraft:apple\": \\{[^}]*\"display_name\": )\"\"", "$1\"" + "x".repeat(32768) + "\"");
            // (?s) with .*? picks the pickaxe's first operation, which is replaced by an unknown
            // one.
            edit(items, "(?s)(diamond_pickaxe.*?\"operation\": )\"addition\"", "$1\"bogus\"");
            // Comments load; unknown items, bad attribute lines and too long names are reported.
            String report = console(game, "alexandria reload");
            assertTrue(report.contains("1 entries skipped: their item is not registered"), report);
            assertTrue(report.contains("minecraft:apple: \"display_name\" exceeds 32767 characters"), report);
            assertTrue(report.contains("minecraft:diamond_pickaxe: the attributes list has a mistake"), report);
            // The sword name from the commented entry still applies despite the reported problems.
            assertEquals("Blade", game.server.call(() -> new ItemStack(Items.byId("iron_sword")).m_41786_().getString()));
            // A second disabled key in the stick entry makes the whole file unreadable.
            edit(items, "(\"minecraft:stick\": \\{)", "$1\n    \"disabled\": true,");
            // A duplicate field, then a JSON error: the last good version stays and the file is not rewritten.
            assertTrue(console(game, "alexandria reload").contains("could not be read (duplicate key \"disabled\""));
            // With the duplicate removed, dropping the last closing brace gives an end-of-input
            // error; the file on disk keeps the broken text and the sword keeps its last good
            // name.
            edit(items, "(\"minecraft:stick\": \\{)\n    \"disabled\": true,", "$1");
            edit(items, "\\}\\s*$", "");
            String broken = Files.readString(items);
            assertTrue(console(game, "alexandria reload").contains("could not be read (End of input"));
            assertEquals(broken, Files.readString(items));
            assertEquals("Blade", game.server.call(() -> new ItemStack(Items.byId("iron_sword")).m_41786_().getString()));
            // A file the new entries cannot be added to without changing it is reported.
            Files.writeString(items, ")]}'\n{}");
            assertTrue(console(game, "alexandria regenerate").contains("Could not add 26 entries to items/minecraft.json"));
            // Recipes mentioning stick are still present after the failed regenerate.
            assertFalse(game.server.call(() -> game.server.m_129894_().m_44051_().stream().noneMatch(r -> r.toString().contains("stick"))));
            // A new player named Guest whose connection's send lambda ignores what it gets.
            ServerPlayer guest = game.server.call(() -> new ServerPlayer(game.server, new GameProfile(UUID.randomUUID(), "Guest"), 0,
                    new ServerGamePacketListenerImpl(new Connection(Set.of(), (channel, bytes) -> { }))));
            // A player without operator rights or ownership cannot use the command.
            Object[] result = new Object[1];
            // The command runs with Guest as its source; the reply is addressed to Guest and
            // result[0] holds the 0 returned.
            assertTrue(captured(() -> game.server.call(() -> game.server.getServerResources().m_206888_()
                    .m_230957_(new CommandSourceStack(guest, 0, guest, game.server), "alexandria verify")), result)
                    .contains("[to Guest] Unknown or incomplete command"));
            assertEquals(0, result[0]);
        } finally {
            game.stop();
        }
    }
}
