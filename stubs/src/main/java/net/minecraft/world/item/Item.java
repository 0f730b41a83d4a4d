// Stand-in for Minecraft's Item, with Forge's attribute hook; properties carry the default modifiers.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class Item {
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public Holder.Reference<Item> m_204114_() { return BuiltInRegistries.f_257033_.holder(this); }

    /**
     * Minecraft's base Item gives no modifiers, and tools and armour override this; here any item
     * takes them from its properties.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return properties.modifiers.getOrDefault(slot, ImmutableMultimap.of());
    }

    /** The slot the item is worn in, MAINHAND for everything that is not armour. */
    public EquipmentSlot equipmentSlot() { return properties.slot; }

    /** What kind of tool or armour the item is ("" for none). */
    public String kind() { return properties.kind; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.getKey(this)); }

    /**
     * Minecraft's Item.Properties has no kind or attribute settings; those come from item
     * subclasses there.
     */
    public static class Properties {
        private final Map<EquipmentSlot, ImmutableMultimap<Attribute, AttributeModifier>> modifiers = new EnumMap<>(EquipmentSlot.class);
        private EquipmentSlot slot = EquipmentSlot.MAINHAND;
        private String kind = "";

        public Properties kind(String kind, EquipmentSlot slot) {
            this.kind = kind;
            this.slot = slot;
            return this;
        }

        public Properties attribute(EquipmentSlot slot, Attribute attribute, AttributeModifier modifier) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(modifiers.getOrDefault(slot, ImmutableMultimap.of())).put(attribute, modifier);
            modifiers.put(slot, builder.build());
            return this;
        }
    }
}
