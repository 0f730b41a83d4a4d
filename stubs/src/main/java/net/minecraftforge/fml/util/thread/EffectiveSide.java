// Stand-in for FML's EffectiveSide: the server thread is the server side.
package net.minecraftforge.fml.util.thread;

public enum EffectiveSide {
    CLIENT, SERVER;

    public static EffectiveSide get() { return Thread.currentThread().getName().equals("Server thread") ? SERVER : CLIENT; }

    public boolean isClient() { return this == CLIENT; }
}
