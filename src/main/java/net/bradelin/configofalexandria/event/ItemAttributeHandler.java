/*
 * Rewrites an item stack's attribute modifiers for one equipment slot from the item's configured
 * override. The incoming multimap is returned untouched in three cases: the item has no override,
 * AttributeDefaults is computing, or the stack carries its own non-default AttributeModifiers
 * list. In every other case, AttributeReplacement builds the result from four inputs: the
 * converted slot, the item's default modifiers, the current modifiers and the override's entry for
 * that slot.
 */
package net.bradelin.configofalexandria.event;

import com.google.common.collect.Multimap;

import net.bradelin.configofalexandria.config.AttributeSlot;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.bradelin.configofalexandria.data.AttributeOverride;
import net.bradelin.configofalexandria.data.AttributeReplacement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Applies an item's configured attribute override to its modifiers per slot. While
 * {@link AttributeDefaults} is computing the raw defaults, the modifiers pass through unchanged,
 * so the override can never feed back into itself.
 */
public final class ItemAttributeHandler {
    private ItemAttributeHandler() {
    }

    public static Multimap<Attribute, AttributeModifier> apply(ItemStack stack, EquipmentSlot slot, Multimap<Attribute, AttributeModifier> modifiers) {
        AttributeOverride override = AlexandriaData.get().attributeOverride(stack.m_41720_());
        if (override == null || AttributeDefaults.isComputing()) {
            return modifiers;
        }

        AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(stack.m_41720_());
        // A stack with no tag has a null result here, so it falls through to the override.
        CompoundTag rawTag = stack.m_41783_();
        // 9 is the list tag type
        if (rawTag != null && rawTag.m_128425_("AttributeModifiers", 9)
                && !defaults.isDefaultModifierTag(rawTag.m_128423_("AttributeModifiers"))) {
            // a stack with its own, non-default modifier tag keeps it unchanged
            return modifiers;
        }

        // The override entry is looked up with the EquipmentSlot, while AttributeReplacement
        // receives the AttributeSlot converted from it.
        return AttributeReplacement.apply(
                AttributeSlot.of(slot),
                defaults.modifiers(),
                modifiers,
                override.forSlot(slot));
    }
}
