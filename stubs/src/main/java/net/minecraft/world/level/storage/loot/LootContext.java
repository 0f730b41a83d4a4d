// Stand-in for Minecraft's LootContext: the level and the table being rolled.
package net.minecraft.world.level.storage.loot;

import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public record LootContext(ServerLevel level, ResourceLocation queriedLootTableId, Random random) {
}
