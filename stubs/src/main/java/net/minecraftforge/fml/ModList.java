// Stand-in for FML's ModList: the mods the host loaded.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static ModList instance;
    private final Set<String> loaded;

    private ModList(Set<String> loaded) { this.loaded = loaded; }

    public static void set(Set<String> loaded) { instance = new ModList(Set.copyOf(loaded)); }
    public static ModList get() { return instance; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
