// Stand-in for Minecraft's FeatureFlagSet (the vanilla feature set only).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet();
}
