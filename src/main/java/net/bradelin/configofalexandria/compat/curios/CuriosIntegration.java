/*
 * Wraps the Curios API behind package-private static methods that CuriosCompat calls only after it
 * has confirmed Curios is loaded. Slot queries read Curios' slot registry for the side chosen by
 * clientSide() and return identifiers in DISPLAY_ORDER. Modifier queries use a synthetic context
 * for slot index 0 with no entity, while refreshWorn walks an entity's real curio inventory and
 * applies each worn stack's non-slot modifiers. onCurioAttributes only takes effect after
 * registerLateListeners has run; it then rewrites a curio stack's modifiers from the item's
 * configured override.
 */
package net.bradelin.configofalexandria.compat.curios;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.bradelin.configofalexandria.config.AttributeSlot;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AttributeDefaults;
import net.bradelin.configofalexandria.data.AttributeOverride;
import net.bradelin.configofalexandria.data.AttributeReplacement;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.util.thread.EffectiveSide;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Everything referencing Curios classes. Used only via {@link CuriosCompat}
 * after {@code ModList.isLoaded("curios")}.
 */
final class CuriosIntegration {

    /** True only on the logical client of a physical client. */
    private static boolean clientSide() {
        // Both checks must hold. On a physical client, a thread whose effective side is the server
        // yields false, so that thread reads the server's slot data.
        return FMLEnvironment.dist.isClient()
                && EffectiveSide.get().isClient();
    }

    // Curios' slot order, with the identifier breaking ties so the order stays deterministic.
    private static final Comparator<ISlotType> DISPLAY_ORDER =
            Comparator.comparingInt(ISlotType::getOrder).thenComparing(ISlotType::getIdentifier);

    private CuriosIntegration() {}

    static void registerLateListeners() {
        // LOWEST priority lets every other listener change the event before onCurioAttributes
        // replaces its modifiers. The false argument means cancelled events are not delivered to
        // it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
                CurioAttributeModifierEvent.class, CuriosIntegration::onCurioAttributes);
    }

    static List<String> slotsFor(ItemStack stack) {
        return sorted(CuriosApi.getItemStackSlots(stack, clientSide()).values());
    }

    static List<String> allSlots() {
        return sorted(CuriosApi.getSlots(clientSide()).values());
    }

    private static List<String> sorted(Collection<ISlotType> slots) {
        return slots.stream()
                .sorted(DISPLAY_ORDER)
                .map(ISlotType::getIdentifier)
                .toList();
    }

    static boolean slotExists(String identifier) {
        return CuriosApi.getSlots(clientSide()).containsKey(identifier);
    }

    static Multimap<Attribute, AttributeModifier> modifiers(String identifier, ItemStack stack) {
        SlotContext context = firstSlot(identifier);
        // The UUID comes from the same first-slot context, so the modifiers are computed for the
        // UUID that firstSlotUuid reports for this identifier.
        return CuriosApi.getAttributeModifiers(context, CuriosApi.getSlotUuid(context), stack);
    }

    static UUID firstSlotUuid(String identifier) {
        return CuriosApi.getSlotUuid(firstSlot(identifier));
    }

    /** Context for slot index 0 of {@code identifier}, with no entity. */
    private static SlotContext firstSlot(String identifier) {
        // The last argument takes the place of the render flag that refreshWorn reads from the
        // handler's renders list. Here it is fixed to true.
        return new SlotContext(identifier, null, 0, false, true);
    }

    static Attribute slotAttribute(String identifier) {
        // getOrCreate can create an attribute for any string. CuriosCompat.slotAttribute therefore
        // checks slotExists before it calls this.
        return SlotAttribute.getOrCreate(identifier);
    }

    @Nullable
    static String slotOf(Attribute attribute) {
        return attribute instanceof SlotAttribute slot ? slot.getIdentifier() : null;
    }

    static void refreshWorn(LivingEntity entity, boolean add) {
        CuriosApi.getCuriosInventory(entity).ifPresent(inventory ->
                inventory.getCurios().forEach((identifier, handler) -> {
                    IDynamicStackHandler stacks = handler.getStacks();
                    NonNullList<Boolean> renders = handler.getRenders();
                    for (int slot = 0; slot < stacks.getSlots(); slot++) {
                        ItemStack stack = stacks.getStackInSlot(slot);
                        if (stack.m_41619_()) continue;
                        // The size check keeps the index inside the renders list. With 3 stacks
                        // and only 2 render entries, slot 2 gets false instead of failing.
                        SlotContext context = new SlotContext(identifier, entity, slot, false,
                                renders.size() > slot && renders.get(slot));
                        // The result is copied into a HashMultimap so that removeIf can change it
                        // without touching the map Curios returned.
                        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create(
                                CuriosApi.getAttributeModifiers(context, CuriosApi.getSlotUuid(context), stack));
                        // Slot attributes are left to Curios.
                        modifiers.keySet().removeIf(attribute -> attribute instanceof SlotAttribute);
                        // The add flag picks which of the two calls on m_21204_() runs.
                        // addWornModifiers passes true and removeWornModifiers passes false, so
                        // the same stacks and modifiers drive both directions.
                        if (add) {
                            entity.m_21204_().m_22178_(modifiers);
                        } else {
                            entity.m_21204_().m_22161_(modifiers);
                        }
                    }
                }));
    }

    // ---- curio overrides ---------------------------------------------------

    /** Runs at LOWEST priority: replaces a curio stack's modifiers according to
     *  the item's attribute override for the slot. */
    private static void onCurioAttributes(CurioAttributeModifierEvent event) {
        // Skip while the defaults themselves are being computed.
        if (AttributeDefaults.isComputing()) return;
        ItemStack stack = event.getItemStack();
        AttributeOverride override =
                AlexandriaData.get().attributeOverride(stack.m_41720_());
        // An item with no configured override leaves the event exactly as the earlier listeners
        // left it.
        if (override == null) return;
        AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(stack.m_41720_());
        // A stack with its own non-default stored CurioAttributeModifiers list keeps its modifiers.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(CuriosCompat.NBT_MODIFIERS, 9)
                && !defaults.isDefaultCurioTag(tag.m_128423_(CuriosCompat.NBT_MODIFIERS))) {
            // Returning here keeps whatever the stack's own stored list produced.
            return;
        }
        String slot = event.getSlotContext().identifier();
        UUID uuid = event.getUuid();
        // apply receives the item's default modifiers for this slot and UUID, the event's current
        // modifiers, and the override for the same slot and UUID. Its result is meant to be the
        // whole new set.
        var result = AttributeReplacement.apply(
                AttributeSlot.curio(slot),
                defaults.forCurioSlot(slot, uuid), event.getModifiers(), override.forCurio(slot, uuid));
        // Clearing first means none of the event's earlier modifiers survive unless apply put them
        // in the result.
        event.clearModifiers();
        result.forEach(event::addModifier);
    }
}
