package net.bradelin.configofalexandria.data;

import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Maps attributes to the ids the config uses and back: registered attributes by their
 * registry name, Curios slot attributes as {@code curios:<slot>}.
 */
public final class AttributeIds {
	private AttributeIds() {
	}

	/**
	 * The id the config file uses for an attribute — its registry name, or for Curios slot
	 * attributes the {@code curios:} slot id. Null when neither applies.
	 */
	@Nullable
	public static ResourceLocation idOf(Attribute attribute) {
		// The registry name wins, so a registered attribute is never written as a curios slot id.
		ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
		if (id != null) return id;
		String slot = CuriosCompat.slotOf(attribute);
		return slot != null ? ResourceLocation.fromNamespaceAndPath(CuriosCompat.MOD_ID, slot) : null;
	}

	/**
	 * Resolves a config attribute id, or null when it can't be resolved. {@code curios:} ids
	 * not in the attribute registry resolve to the Curios slot attribute.
	 */
	@Nullable
	public static Attribute resolve(ResourceLocation id) {
		// Checked first so unregistered curios ids map to the slot attribute. Registered curios
		// ids fall through to the registry.
		if (isCuriosSlot(id)) return CuriosCompat.slotAttribute(id.m_135815_());
		return ForgeRegistries.ATTRIBUTES.containsKey(id) ? ForgeRegistries.ATTRIBUTES.getValue(id) : null;
	}

	/** True for {@code curios:} ids that aren't registered attributes. */
	public static boolean isCuriosSlot(ResourceLocation id) {
		// A registered attribute in the curios namespace is not a slot id.
		return id.m_135827_().equals(CuriosCompat.MOD_ID) && !ForgeRegistries.ATTRIBUTES.containsKey(id);
	}

}
