// Stand-in for the Curios API's CurioAttributeModifierEvent: listeners may change a worn stack's modifiers.
package top.theillusivec4.curios.api.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import top.theillusivec4.curios.api.SlotContext;

/**
 * Curios also exposes the original modifiers and removal of single modifiers or attributes, while
 * this stub only adds or clears.
 */
public class CurioAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final SlotContext slotContext;
    private final UUID uuid;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public CurioAttributeModifierEvent(ItemStack stack, SlotContext slotContext, UUID uuid, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotContext = slotContext;
        this.uuid = uuid;
        this.modifiers = HashMultimap.create(modifiers);
    }

    public ItemStack getItemStack() { return stack; }
    public SlotContext getSlotContext() { return slotContext; }
    public UUID getUuid() { return uuid; }
    public Multimap<Attribute, AttributeModifier> getModifiers() { return modifiers; }
    public void clearModifiers() { modifiers.clear(); }
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }
}
