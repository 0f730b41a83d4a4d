// Stand-in for Minecraft's Items: a small set of vanilla items with their real default modifiers.
package net.minecraft.world.item;

import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class Items {
    public static final Item f_41852_ = register("air", new Item.Properties());
    private static final UUID HELMET = UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150");
    private static final UUID CHESTPLATE = UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E");

    static {
        // Only these ids and the weapons and armor below are registered, a small part of the
        // game's item list.
        for (String id : new String[] {"stone", "dirt", "oak_log", "birch_log", "oak_planks", "birch_planks", "stick",
                "diamond", "emerald", "iron_ingot", "wheat", "bread", "apple", "rotten_flesh", "bone", "beef", "porkchop",
                "leather", "gold_ingot", "name_tag"}) {
            register(id, new Item.Properties());
        }
        weapon("wooden_sword", "sword", 3, -2.4);
        weapon("iron_sword", "sword", 5, -2.4);
        weapon("diamond_sword", "sword", 6, -2.4);
        weapon("diamond_pickaxe", "pickaxe", 4, -2.8);
        armor("diamond_helmet", EquipmentSlot.HEAD, HELMET, 3);
        armor("diamond_chestplate", EquipmentSlot.CHEST, CHESTPLATE, 8);
    }

    private static void weapon(String id, String kind, double damage, double speed) {
        String name = kind.equals("sword") ? "Weapon modifier" : "Tool modifier";
        register(id, new Item.Properties().kind(kind, EquipmentSlot.MAINHAND)
                .attribute(EquipmentSlot.MAINHAND, Attributes.f_22281_, new AttributeModifier(Item.f_41374_, name, damage, AttributeModifier.Operation.ADDITION))
                .attribute(EquipmentSlot.MAINHAND, Attributes.f_22283_, new AttributeModifier(Item.f_41375_, name, speed, AttributeModifier.Operation.ADDITION)));
    }

    private static void armor(String id, EquipmentSlot slot, UUID uuid, double armor) {
        register(id, new Item.Properties().kind(slot == EquipmentSlot.HEAD ? "helmet" : "chestplate", slot)
                .attribute(slot, Attributes.ARMOR, new AttributeModifier(uuid, "Armor modifier", armor, AttributeModifier.Operation.ADDITION))
                .attribute(slot, Attributes.ARMOR_TOUGHNESS, new AttributeModifier(uuid, "Armor toughness", 2, AttributeModifier.Operation.ADDITION)));
    }

    private static Item register(String id, Item.Properties properties) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(properties));
    }

    public static Item byId(String id) { return BuiltInRegistries.f_257033_.getValue(new ResourceLocation(id)); }
}
