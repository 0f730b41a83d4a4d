// Stand-in for Minecraft's Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Only result, ingredients and id; the game's recipes also match and assemble.
 */
public interface Recipe<C> {
    ItemStack m_8043_(RegistryAccess access);
    NonNullList<Ingredient> m_7527_();
    ResourceLocation m_6423_();
}
