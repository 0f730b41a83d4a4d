package net.bradelin.configofalexandria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Launcher;

/** Starts the mod the way the launcher does, as a client with an integrated server. */
class GameTest {
    @TempDir
    Path gameDir;

    private static String console(Launcher game, String command) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            game.server.runCommand(command);
            // A reload reports later, from the server thread, once the data reload has finished.
            for (int tries = 0; tries < 100 && command.endsWith("reload") && !out.toString().contains("Reloaded"); tries++) {
                Thread.sleep(50);
                game.server.call(() -> null);
            }
            game.server.call(() -> null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    @Test
    void firstStartGeneratesConfigAndDisablingRemovesRecipes() throws Exception {
        Launcher game = Launcher.start(gameDir, true);
        try {
            Path config = gameDir.resolve("config/the_config_of_alexandria");
            assertTrue(Files.exists(config.resolve("items/minecraft.json")));
            assertTrue(Files.exists(config.resolve("entities/minecraft.json")));
            assertTrue(Files.readString(config.resolve("settings/dev_team.json")).contains("[]"));
            assertTrue(console(game, "alexandria verify").contains("26 list exactly the item's default attributes"));
            assertTrue(console(game, "alexandria inspect minecraft:diamond_sword").contains("minecraft:swords"));

            Path items = config.resolve("items/minecraft.json");
            Files.writeString(items, Files.readString(items).replaceFirst(
                    "(\"minecraft:diamond\": \\{\\s*\"disabled\": )false", "$1true"));
            game.server.m_129861_(game.server.m_129891_().m_10523_()).join();
            game.server.call(() -> null);
            assertFalse(game.server.call(() -> game.server.m_129894_().m_44051_().stream()
                    .anyMatch(r -> r.toString().contains("diamond_sword"))));
            assertTrue(game.server.call(() -> game.server.m_129894_().byId(new ResourceLocation("bread"))) != null);
            assertEquals(Items.f_41852_, BuiltInRegistries.f_257033_.getValue(new ResourceLocation("air")));
        } finally {
            game.stop();
        }
    }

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
        Files.writeString(config.resolve("settings/dev_team.json"), "{\"players\": [\"dev\"]}");
        Files.createDirectories(config.resolve("items"));
        Files.writeString(config.resolve("items/minecraft.json"), "{\"minecraft:bread\": {\"disabled\": \"maybe\"}}");
        PrintStream original = System.out;
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        System.setOut(new PrintStream(login, true));
        Launcher game;
        try {
            game = Launcher.start(gameDir, true);
        } finally {
            System.setOut(original);
        }
        try {
            // The listed player logs in and is told of the problem; new items got entries at the start.
            assertTrue(login.toString().contains("[to Dev] [Alexandria] The item configs have 1 problem(s)"));
            assertTrue(login.toString().contains("JEI shows 26 item stacks"));
            Path items = config.resolve("items/minecraft.json");
            Path mobs = config.resolve("entities/minecraft.json");
            edit(items, "(\"minecraft:stick\": \\{\\s*\"disabled\": )false", "$1true");
            edit(items, "(\"minecraft:rotten_flesh\": \\{\\s*\"disabled\": )false", "$1true");
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*\"display_name\": )\"\"", "$1\"&6Blade\"");
            edit(items, "(\"minecraft:iron_sword\": \\{[^}]*\"tags\": )null", "$1[\"minecraft:tools\"]");
            edit(items, "(\"minecraft:generic.attack_damage\", \"amount\": )5.0", "$19.0");
            edit(mobs, "(\"minecraft:zombie\": \\{\\s*\"display_name\": )\"\"", "$1\"Walker\"");
            edit(mobs, "(\"minecraft:zombie\": \\{[^}]*\"babies\": )true", "$1false");
            Mob loaded = game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, false));
            edit(mobs, "(?s)(\"minecraft:zombie\": \\{.*?max_health\", \"base\": )20.0", "$130.0");
            assertTrue(console(game, "alexandria reload").contains("- minecraft:stick: disabled"));

            // Trades: the offer that costs a stick is hidden, the others stay.
            assertEquals(2, game.server.call(() -> EntityType.VILLAGER.m_20615_(game.server.m_129783_()).m_6616_().size()));
            // Loot: rotten flesh no longer drops, the iron ingot still does.
            assertEquals("[1 minecraft:iron_ingot]", game.server.call(() ->
                    game.server.getLootTables().roll(new ResourceLocation("entities/zombie"), game.server.m_129783_()).toString()));
            // Mobs: babies refused, the name and the base health applied, also to the loaded zombie.
            assertEquals(null, game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, true)));
            Mob zombie = game.server.call(() -> game.server.m_129783_().spawn(EntityType.ZOMBIE, MobSpawnType.NATURAL, false));
            assertEquals("Walker", zombie.m_7755_().getString());
            assertEquals(30.0F, zombie.m_21233_());
            assertEquals(30.0F, loaded.m_21233_());
            zombie.setCustomName(Component.m_237113_("Tagged"));
            assertEquals("Tagged", zombie.m_7755_().getString());
            // Items: name, attributes and tags on the server and, after the sync, on the client.
            ItemStack sword = new ItemStack(Items.byId("iron_sword"));
            assertEquals("Blade", game.server.call(() -> sword.m_41786_().getString()));
            assertTrue(game.server.call(() -> sword.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).toString()).contains("9.0"));
            assertTrue(game.server.call(() -> BuiltInRegistries.f_257033_.holder(sword.m_41720_())
                    .m_203656_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("tools")))));
            StringBuilder client = new StringBuilder();
            game.minecraft.execute(() -> client.append(sword.m_41786_().getString())).join();
            assertEquals("Blade", client.toString());
        } finally {
            game.stop();
        }
    }
}
