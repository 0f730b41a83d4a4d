// Stand-in for FML's FMLPaths: the game folder is set by the host.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static Path gameDir = Path.of("run");

    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path get() { return this == GAMEDIR ? gameDir : gameDir.resolve("config"); }
}
