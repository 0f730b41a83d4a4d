// Stand-in for Minecraft's ItemStack, with Forge's attribute hook.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeHooks;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public int getCount() { return count; }
    public CompoundTag m_41783_() { return tag; }

    /**
     * Ignores any AttributeModifiers list in the stack's tag, which the real ItemStack uses in
     * place of the item's defaults; here only the item's defaults reach the Forge hook.
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return ForgeHooks.getAttributeModifiers(this, slot, m_41720_().getAttributeModifiers(slot, this));
    }

    public boolean m_41788_() {
        return tag != null && tag.m_128425_("display", 10) && ((CompoundTag) tag.m_128423_("display")).m_128425_("Name", 8);
    }

    /** The custom name, else the item's English name. */
    public Component m_41786_() {
        if (m_41788_()) {
            Component custom = Component.Serializer.m_130701_(((StringTag) ((CompoundTag) tag.m_128423_("display")).m_128423_("Name")).value());
            if (custom != null) return custom;
        }
        return Component.translatable(m_41720_().getDescriptionId());
    }

    /** Names the stack as an anvil does. */
    public ItemStack setHoverName(String name) {
        if (tag == null) tag = new CompoundTag();
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("text", name);
        tag.getOrCreateCompound("display").put("Name", new StringTag(json.toString()));
        return this;
    }

    @Override public String toString() { return count + " " + m_41720_(); }
}
