// Stand-in for Apotheosis's LootCategory: an item's category follows the kind of tool or armour it is.
package dev.shadowsoffire.apotheosis.adventure.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public final class LootCategory {
    public static final Map<String, LootCategory> BY_ID = new LinkedHashMap<>();
    public static final LootCategory NONE = register("none");

    static {
        // Only these four categories and none exist in this stub; Apotheosis also has bows,
        // shields, leggings, boots and others.
        for (String name : new String[] {"sword", "pickaxe", "helmet", "chestplate"}) register(name);
    }

    private final String name;

    private LootCategory(String name) { this.name = name; }

    private static LootCategory register(String name) {
        LootCategory category = new LootCategory(name);
        BY_ID.put(name, category);
        return category;
    }

    public static LootCategory forItem(ItemStack stack) {
        return stack.m_41619_() ? NONE : BY_ID.getOrDefault(stack.m_41720_().kind(), NONE);
    }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
