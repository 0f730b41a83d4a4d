package net.bradelin.configofalexandria.data;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.AttributeSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Reconciles the configured modifiers with the modifiers the item currently carries, so a
 * configured value replaces the default instead of stacking on top of it.
 *
 * <p>A current modifier that matches no default is kept. One that matches a default but carries
 * a different amount is kept as the difference only. Where the operation differs from the
 * default, or the difference cannot be expressed, the attribute is left exactly as it currently
 * stands and the configuration does not touch it.
 */
public final class AttributeReplacement {
	private AttributeReplacement() {}

	/**
	 * @param slot the slot the modifiers apply to, as the defaults record it
	 */
	public static Multimap<Attribute, AttributeModifier> apply(
			AttributeSlot slot,
			List<AttributeDefaults.SlottedModifier> defaults,
			Multimap<Attribute, AttributeModifier> current,
			Multimap<Attribute, AttributeModifier> configured) {
		ImmutableMultimap.Builder<Attribute, AttributeModifier> kept = ImmutableMultimap.builder();
		// Attributes whose configuration is dropped in favour of what the item carries now.
		Set<Attribute> unsupported = new HashSet<>();
		current.forEach((attribute, mod) -> {
			AttributeModifier base = findDefault(defaults, slot, attribute, mod);
			if (base == null) {
				// A modifier with no default is kept. It gets a new id when a configured line
				// already uses its UUID.
				kept.put(attribute, distinctIfNeeded(slot, attribute, mod, configured));
				return;
			}
			// A different operation, or a MULTIPLY_TOTAL default of -1.0 changed to another
			// amount, cannot be expressed as a difference.
			if (base.m_22217_() != mod.m_22217_()
				|| (base.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL
					&& base.m_22218_() == -1.0 && mod.m_22218_() != -1.0)) {
				unsupported.add(attribute);
				return;
			}
			// Same amount as the default: the configuration replaces it outright and nothing is
			// kept.
			if (AttributeEntry.sameAmount(base.m_22218_(), mod.m_22218_())) return;
			// MULTIPLY_TOTAL multiplies, so the difference is a ratio: default 0.5 and current 0.8
			// give 1.8 / 1.5 - 1 = 0.2, and 1.5 × 1.2 = 1.8 again. Other operations subtract, so 5
			// and 7 give 2.
			double extra = mod.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL
				? (1 + mod.m_22218_()) / (1 + base.m_22218_()) - 1
				: mod.m_22218_() - base.m_22218_();
			if (!Double.isFinite(extra)) {
				unsupported.add(attribute);
				return;
			}
			// Only the difference from the default is kept, under an id of its own
			kept.put(attribute, new AttributeModifier(
				extraId(slot, base.m_22209_()), mod.m_22214_() + " (stack bonus)",
				extra, mod.m_22217_()));
		});
		// Configured lines go first, then kept ones. For an unsupported attribute both are
		// dropped, and all its current modifiers are copied back unchanged.
		ImmutableMultimap.Builder<Attribute, AttributeModifier> result = ImmutableMultimap.builder();
		configured.forEach((attribute, mod) -> {
			if (!unsupported.contains(attribute)) result.put(attribute, mod);
		});
		kept.build().forEach((attribute, mod) -> {
			if (!unsupported.contains(attribute)) result.put(attribute, mod);
		});
		unsupported.forEach(attribute -> result.putAll(attribute, current.get(attribute)));
		return result.build();
	}

	private static AttributeModifier findDefault(
			List<AttributeDefaults.SlottedModifier> defaults, AttributeSlot slot,
			Attribute attribute, AttributeModifier mod) {
		AttributeModifier nameMatch = null;
		AttributeModifier exactName = null;
		int nameMatches = 0;
		for (AttributeDefaults.SlottedModifier entry : defaults) {
			if (!entry.slot().equals(slot) || entry.attribute() != attribute) continue;
			AttributeModifier base = entry.modifier();
			// A UUID match wins at once, ahead of any name match.
			if (base.m_22209_().equals(mod.m_22209_())) return base;
			if (base.m_22214_().equals(mod.m_22214_()) && base.m_22217_() == mod.m_22217_()) {
				nameMatch = base;
				nameMatches++;
				if (AttributeEntry.sameAmount(base.m_22218_(), mod.m_22218_())) {
					exactName = base;
				}
			}
		}
		// Among modifiers sharing a name, one with the same amount wins; otherwise a name
		// match counts only when it is the only one.
		if (exactName != null) return exactName;
		return nameMatches == 1 ? nameMatch : null;
	}

	private static AttributeModifier distinctIfNeeded(
			AttributeSlot slot, Attribute attribute, AttributeModifier mod,
			Multimap<Attribute, AttributeModifier> configured) {
		boolean taken = configured.get(attribute).stream()
			.anyMatch(line -> line.m_22209_().equals(mod.m_22209_()));
		return taken
			? new AttributeModifier(extraId(slot, mod.m_22209_()), mod.m_22214_(),
				mod.m_22218_(), mod.m_22217_())
			: mod;
	}

	private static UUID extraId(AttributeSlot slot, UUID original) {
		// Deterministic per slot and original UUID, so the same kept modifier gets the same new id
		// on every call.
		return UUID.nameUUIDFromBytes(("alexandria/stack_bonus/" + slot.name() + "/" + original)
			.getBytes(StandardCharsets.UTF_8));
	}
}
