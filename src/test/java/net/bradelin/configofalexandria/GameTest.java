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
            game.server.call(() -> null);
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
}
