// Stand-in for Minecraft's ClientPacketListener: the features the server enabled.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    public FeatureFlagSet m_247016_() { return FeatureFlagSet.VANILLA; }
}
