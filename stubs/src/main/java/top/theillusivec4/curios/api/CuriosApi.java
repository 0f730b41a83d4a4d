// Stand-in for the Curios API: slot types come from the item tags "curios:<slot>", each wearer gets one stack per slot type.
package top.theillusivec4.curios.api;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() { }

    private record SlotType(String getIdentifier, int getOrder) implements ISlotType { }

    /**
     * The client flag is ignored, and getOrder is only the tag's position in the registry's tag
     * stream; Curios instead reads slot types and their order from its slot definitions,
     * separately for client and server.
     */
    public static Map<String, ISlotType> getSlots(boolean client) {
        Map<String, ISlotType> slots = new TreeMap<>();
        BuiltInRegistries.f_257033_.m_203613_().filter(tag -> tag.f_203868_().m_135827_().equals("curios"))
                .forEach(tag -> slots.put(tag.f_203868_().m_135815_(), new SlotType(tag.f_203868_().m_135815_(), slots.size())));
        return slots;
    }

    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack, boolean client) {
        Map<String, ISlotType> slots = new TreeMap<>(getSlots(client));
        slots.values().removeIf(slot -> !BuiltInRegistries.f_257033_.tagValues(curioTag(slot.getIdentifier())).contains(stack.m_41720_()));
        return slots;
    }

    private static TagKey<Item> curioTag(String identifier) {
        return TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256913_, new net.minecraft.resources.ResourceLocation("curios", identifier));
    }

    public static UUID getSlotUuid(SlotContext context) {
        return UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes(StandardCharsets.UTF_8));
    }

    /** The stack's curio modifiers for the slot, as the attribute-modifier event's listeners leave them. */
    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext context, UUID uuid, ItemStack stack) {
        CurioAttributeModifierEvent event = new CurioAttributeModifierEvent(stack, context, uuid, HashMultimap.create());
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Any entity gets a handler with every slot type, each holding exactly one stack; in
        // Curios, only entities given slots have an inventory, and slot counts can differ per type
        // and entity.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> {
            Map<String, ICurioStacksHandler> curios = new TreeMap<>();
            getSlots(false).keySet().forEach(id -> curios.put(id, new Stacks()));
            return () -> curios;
        }));
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final NonNullList<ItemStack> stacks = new NonNullList<>(java.util.List.of(ItemStack.f_41583_));
        private final NonNullList<Boolean> renders = new NonNullList<>(java.util.List.of(true));

        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public NonNullList<Boolean> getRenders() { return renders; }
        @Override public int getSlots() { return stacks.size(); }
        @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }
    }
}
