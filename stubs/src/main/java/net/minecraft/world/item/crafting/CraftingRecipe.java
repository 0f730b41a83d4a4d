// Stand-in for Minecraft's crafting recipes (shaped and shapeless read alike).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One type serves shaped and shapeless recipes alike, and it keeps no grid width or height.
 */
public record CraftingRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, ItemStack result) implements Recipe<Object> {
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ResourceLocation m_6423_() { return id; }
}
