// Stand-in for Minecraft's Ingredient (items and item tags), with Forge's invalidation counter.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient {
    private static final AtomicInteger INVALIDATION_COUNTER = new AtomicInteger();
    private final List<Item> items;
    private final List<ResourceLocation> tags;
    private ItemStack[] itemStacks;
    private int invalidationCounter;

    public Ingredient(List<Item> items, List<ResourceLocation> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static void invalidateAll() { INVALIDATION_COUNTER.incrementAndGet(); }

    public boolean checkInvalidation() {
        if (invalidationCounter != INVALIDATION_COUNTER.get()) {
            itemStacks = null;
            return true;
        }
        return false;
    }

    protected void markValid() { invalidationCounter = INVALIDATION_COUNTER.get(); }

    /** The options, resolved from the tags once and cached. */
    public ItemStack[] m_43908_() {
        if (itemStacks == null) {
            List<ItemStack> stacks = new ArrayList<>();
            // Plain items always come before tag members, whatever their order in the recipe; the
            // game keeps its values in the listed order.
            items.forEach(item -> stacks.add(new ItemStack(item)));
            tags.forEach(tag -> BuiltInRegistries.f_257033_.tagValues(TagKey.m_203882_(Registries.f_256913_, tag)).forEach(item -> stacks.add(new ItemStack(item))));
            itemStacks = stacks.toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    public boolean m_43947_() { return items.isEmpty() && tags.isEmpty(); }
}
