// Stand-in for Minecraft's loot data: tables read from datapack JSON (item entries, weights, fixed rolls).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;

public class LootTables {
    private final Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();
    private final Random random = new Random();

    public LootTables(Map<ResourceLocation, JsonElement> files) {
        files.forEach((id, json) -> tables.put(id, json.getAsJsonObject()));
    }

    /** Rolls a table, then lets the global loot modifiers change the result. */
    public ObjectArrayList<ItemStack> roll(ResourceLocation id, ServerLevel level) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        JsonObject table = tables.get(id);
        if (table == null) return loot;
        for (JsonElement poolJson : table.has("pools") ? table.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject pool = poolJson.getAsJsonObject();
            // Rolls must be a whole number; a range object, which the game accepts, makes this
            // throw.
            int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
            int total = 0;
            for (JsonElement entry : pool.getAsJsonArray("entries")) total += weight(entry);
            for (int i = 0; i < rolls && total > 0; i++) {
                int pick = random.nextInt(total);
                for (JsonElement entry : pool.getAsJsonArray("entries")) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        JsonObject object = entry.getAsJsonObject();
                        Item item = BuiltInRegistries.f_257033_.getValue(new ResourceLocation(object.get("name").getAsString()));
                        // Count is an entry field here; functions such as set_count, conditions,
                        // bonus rolls and quality, which the game applies, are ignored.
                        if (item != null) loot.add(new ItemStack(item, object.has("count") ? object.get("count").getAsInt() : 1));
                        break;
                    }
                }
            }
        }
        return ForgeHooks.modifyLoot(id, loot, new LootContext(level, id, random));
    }

    private static int weight(JsonElement entry) {
        return entry.getAsJsonObject().has("weight") ? entry.getAsJsonObject().get("weight").getAsInt() : 1;
    }
}
