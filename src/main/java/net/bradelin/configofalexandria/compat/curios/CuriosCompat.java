package net.bradelin.configofalexandria.compat.curios;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * The Curios-free face of the optional Curios integration. Anything that
 * touches CuriosApi or concrete Curios classes lives in
 * {@link CuriosIntegration}, which is only called once Curios is confirmed.
 *
 * <p>Callers get empty results when Curios is absent.
 */
public final class CuriosCompat {

    /** The Curios mod id. */
    public static final String MOD_ID = "curios";

    /** Item NBT key holding Curios' stored attribute modifiers. */
    public static final String NBT_MODIFIERS = "CurioAttributeModifiers";

    @Nullable
    private static Boolean loaded;

    private CuriosCompat() {}

    /** Whether Curios is loaded; false while the mod list is not yet available.
     *  A known answer is cached. */
    public static boolean isLoaded() {
        // Null means "not yet known"; a false answered before the mod list exists is not stored,
        // so later calls check again.
        Boolean value = loaded;
        if (value == null) {
            ModList mods = ModList.get();
            if (mods == null) return false;     // mod list not available yet
            // Stored only once the mod list is available, after which the answer is fixed.
            value = loaded = mods.isLoaded(MOD_ID);
        }
        return value;
    }

    /** Registers the Curios attribute listener. A no-op unless Curios is present. */
    public static void registerLateListeners() {
        // Every Curios-dependent call is guarded like this so CuriosIntegration, which references
        // CuriosApi, is never loaded without Curios.
        if (isLoaded()) CuriosIntegration.registerLateListeners();
    }

    // ---- providers ---------------------------------------------------------

    /** The slot identifiers an item may occupy, in display order. None when Curios
     *  is absent. */
    public static List<String> slotsFor(ItemStack stack) {
        return isLoaded() ? CuriosIntegration.slotsFor(stack) : List.of();
    }

    /** Every registered slot identifier, in display order. */
    public static List<String> allSlots() {
        return isLoaded() ? CuriosIntegration.allSlots() : List.of();
    }

    public static boolean slotExists(String identifier) {
        return isLoaded() && CuriosIntegration.slotExists(identifier);
    }

    /** Attribute modifiers a stack contributes while worn in {@code identifier}. */
    public static Multimap<Attribute, AttributeModifier> modifiers(String identifier, ItemStack stack) {
        // Empty and immutable when Curios is absent.
        return isLoaded() ? CuriosIntegration.modifiers(identifier, stack) : ImmutableMultimap.of();
    }

    /** The UUID Curios uses for the first slot of {@code identifier}.
     *  Null when Curios is absent. */
    @Nullable
    public static UUID firstSlotUuid(String identifier) {
        // The UUID belongs to slot index 0 only; later indices of the same identifier are not
        // covered.
        return isLoaded() ? CuriosIntegration.firstSlotUuid(identifier) : null;
    }

    /** Curios' SlotAttribute for the slot. Null when Curios is absent or the id is
     *  not a registered slot. */
    @Nullable
    public static Attribute slotAttribute(String identifier) {
        // The registration check comes first, so an unknown identifier yields null instead of
        // reaching SlotAttribute.getOrCreate.
        return isLoaded() && CuriosIntegration.slotExists(identifier)
                ? CuriosIntegration.slotAttribute(identifier) : null;
    }

    /** The slot identifier a Curios SlotAttribute names, or null for a non-slot attribute
     *  (or absent Curios). */
    @Nullable
    public static String slotOf(Attribute attribute) {
        return isLoaded() ? CuriosIntegration.slotOf(attribute) : null;
    }

    // ---- entity refresh ----------------------------------------------------

    /** Removes every worn curio stack's attribute modifiers (slot attributes
     *  excepted) from the entity. */
    public static void removeWornModifiers(LivingEntity entity) {
        // Pairs with addWornModifiers: both compute modifiers through refreshWorn, so a remove
        // followed by an add affects the same modifiers for unchanged stacks.
        if (isLoaded()) CuriosIntegration.refreshWorn(entity, false);
    }

    /** Adds every worn curio stack's attribute modifiers (slot attributes
     *  excepted) to the entity. */
    public static void addWornModifiers(LivingEntity entity) {
        if (isLoaded()) CuriosIntegration.refreshWorn(entity, true);
    }
}
