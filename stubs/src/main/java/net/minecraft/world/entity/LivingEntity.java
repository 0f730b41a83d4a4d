// Stand-in for Minecraft's LivingEntity: attributes, health, equipment, death drops.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
    }

    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Attribute attribute) { return attributes.getInstance(attribute).getValue(); }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** Puts a stack in a slot; the old stack's modifiers leave and the new stack's apply, as on an equipment change. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Modifiers move at once here; in Minecraft setItemSlot only stores the stack and the
        // modifiers change at the next tick's equipment check.
        ItemStack old = m_6844_(slot);
        if (!old.m_41619_()) attributes.m_22161_(old.m_41638_(slot));
        equipment.put(slot, stack);
        if (!stack.m_41619_()) attributes.m_22178_(stack.m_41638_(slot));
    }

    public static EquipmentSlot m_147233_(ItemStack stack) { return stack.m_41720_().equipmentSlot(); }

    /** Dies: rolls the type's loot table, adds equipment, lets Forge settle the drops and spawns what is left. */
    public List<ItemEntity> die(DamageSource source) {
        health = 0;
        List<ItemEntity> drops = new ArrayList<>();
        if (level() instanceof ServerLevel serverLevel) {
            ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(m_6095_());
            ResourceLocation table = new ResourceLocation(type.m_135827_(), "entities/" + type.m_135815_());
            serverLevel.getServer().getLootTables().roll(table, serverLevel).forEach(stack -> drops.add(new ItemEntity(serverLevel, stack)));
            // Every non-empty equipment stack drops here; Minecraft's mobs drop equipment only by
            // per-slot drop chance.
            equipment.values().stream().filter(stack -> !stack.m_41619_()).forEach(stack -> drops.add(new ItemEntity(serverLevel, stack)));
            if (!ForgeHooks.onLivingDrops(this, source, drops, 0, true)) drops.forEach(serverLevel::addFreshEntity);
        }
        // Removed at once; Minecraft keeps a dead entity for its death animation and removes it
        // some ticks later.
        m_146870_();
        return drops;
    }
}
