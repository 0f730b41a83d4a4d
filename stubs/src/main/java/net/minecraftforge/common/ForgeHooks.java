// Stand-in for Forge's ForgeHooks: attribute, drop and loot hooks, and the loaded global loot modifiers.
package net.minecraftforge.common;

import com.google.common.collect.Multimap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeHooks {
    private static volatile List<IGlobalLootModifier> lootModifiers = List.of();

    public static void setLootModifiers(List<IGlobalLootModifier> modifiers) { lootModifiers = List.copyOf(modifiers); }

    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(ItemStack stack, EquipmentSlot slot, Multimap<Attribute, AttributeModifier> attributes) {
        // Returns the map as given; Forge posts ItemAttributeModifierEvent so listeners can change
        // it.
        return attributes;
    }

    /** False unless a listener canceled the drops. */
    public static boolean onLivingDrops(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops, int lootingLevel, boolean recentlyHit) {
        // Always false here, since no LivingDropsEvent is posted, unlike Forge.
        return false;
    }

    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : lootModifiers) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
}
