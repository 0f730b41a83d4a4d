package net.bradelin.configofalexandria.data;

import com.google.common.collect.Multimap;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.AttributeSlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * An item's default attributes: the modifiers its default stack reports for every equipment
 * slot and every Curios slot it fits, plus copies of the stack's {@code AttributeModifiers}
 * and {@code CurioAttributeModifiers} NBT lists.
 *
 * <p>Defaults are computed once per item and cached until {@link #clearCache()}.
 */
public final class AttributeDefaults {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Values are never null, because compute always returns an ItemDefaults; unreadable items are
	 * cached too.
	 */
	private static final Map<Item, ItemDefaults> CACHE = new ConcurrentHashMap<>();
	// a stable order for modifiers with no declared order: attribute id, name, operation, amount
	private static final Comparator<Map.Entry<Attribute, AttributeModifier>> ADDED_ORDER = Comparator
		.<Map.Entry<Attribute, AttributeModifier>, String>comparing(entry -> String.valueOf(AttributeIds.idOf(entry.getKey())))
		.thenComparing(entry -> entry.getValue().m_22214_())
		.thenComparing(entry -> entry.getValue().m_22217_())
		.thenComparingDouble(entry -> entry.getValue().m_22218_());

	// set while compute() runs on this thread; only the outermost call clears it
	private static final ThreadLocal<Boolean> COMPUTING = ThreadLocal.withInitial(() -> false);
	private AttributeDefaults() {}

	/**
	 * The item's defaults, read once and cached. Never null: when the read fails, the result
	 * is unreadable and carries the cause.
	 */
	public static ItemDefaults of(Item item) {
		// A plain get/putIfAbsent instead of computeIfAbsent, because compute can re-enter this
		// class on the same thread (see COMPUTING), and a ConcurrentHashMap mapping function must
		// not change the map. Two threads may both compute an item; the first stored value wins,
		// but each caller returns its own result.
		ItemDefaults defaults = CACHE.get(item);
		if (defaults == null) {
			defaults = compute(item);
			CACHE.putIfAbsent(item, defaults);
		}
		return defaults;
	}

	/** Drops all cached defaults. */
	public static void clearCache() {
		// A compute still running elsewhere can put its result back after this clear.
		CACHE.clear();
	}

	/** True while an item's defaults are being read on this thread. */
	public static boolean isComputing() {
		return COMPUTING.get();
	}

	private static ItemDefaults compute(Item item) {
		List<SlottedModifier> modifiers = new ArrayList<>();
		AttributeSlot naturalSlot = AttributeSlot.of(EquipmentSlot.MAINHAND);
		Tag nbtModifiers = null;
		Tag curioNbtModifiers = null;
		String error = null;
		// Read before the flag is set, so only the outermost call on this thread resets it.
		boolean outer = !COMPUTING.get();
		COMPUTING.set(Boolean.TRUE);

		try {
			ItemStack stack = defaultStack(item);
			CompoundTag tag = stack.m_41783_();
			// 9 is the list tag type
			if (tag != null && tag.m_128425_("AttributeModifiers", 9))
				nbtModifiers = tag.m_128423_("AttributeModifiers").m_6426_(); // a copy, independent of the stack's tag
			if (tag != null && tag.m_128425_(CuriosCompat.NBT_MODIFIERS, 9))
				curioNbtModifiers = tag.m_128423_(CuriosCompat.NBT_MODIFIERS).m_6426_();

			for (EquipmentSlot equipment : EquipmentSlot.values()) {
				AttributeSlot slot = AttributeSlot.of(equipment);
				Multimap<Attribute, AttributeModifier> all = stack.m_41638_(equipment);
				// Slots that report no modifiers add nothing and are skipped.
				if (all.isEmpty()) continue;

				Multimap<Attribute, AttributeModifier> own = item.getAttributeModifiers(equipment, stack);
				// the item's own modifiers come first, in the item's order, each matched by
				// UUID to one instance the stack actually reports
				Map<Attribute, Set<AttributeModifier>> listed = new IdentityHashMap<>();
				// Identity sets let equal modifiers be paired one by one. If the item lists UUID U
				// twice and the stack reports two instances with U, each instance is taken once;
				// an own modifier with no matching UUID is skipped.
				own.forEach((attribute, modifier) -> {
					Set<AttributeModifier> taken = listed.computeIfAbsent(attribute, key -> Collections.newSetFromMap(new IdentityHashMap<>()));
					for (AttributeModifier actual : all.get(attribute))
						if (actual.m_22209_().equals(modifier.m_22209_()) && taken.add(actual)) {
							modifiers.add(new SlottedModifier(slot, attribute, actual));
							break;
						}
				});
				// everything else the stack reports follows in a stable order
				all.entries().stream()
					.filter(entry -> !listed.getOrDefault(entry.getKey(), Set.of()).contains(entry.getValue()))
					.sorted(ADDED_ORDER)
					.forEach(entry -> modifiers.add(new SlottedModifier(slot, entry.getKey(), entry.getValue())));
			}

			// Taken before the Curios modifiers are appended, so it reflects only equipment-slot
			// modifiers.
			boolean vanillaDefaults = !modifiers.isEmpty();

			// modifiers granted in each Curios slot the item fits
			List<String> curioSlots = CuriosCompat.slotsFor(stack);
			for (String identifier : curioSlots) {
				AttributeSlot slot = AttributeSlot.curio(identifier);
				CuriosCompat.modifiers(identifier, stack).entries().stream().sorted(ADDED_ORDER)
					.forEach(entry -> modifiers.add(new SlottedModifier(slot, entry.getKey(), entry.getValue())));
			}
			naturalSlot = naturalSlot(stack, curioSlots, vanillaDefaults);

			// modifiers that can't be written as config lines fail the read here
			for (SlottedModifier modifier : modifiers) {
				if (AttributeIds.idOf(modifier.attribute()) == null)
					throw new IllegalStateException("a modifier uses an unregistered attribute (" + modifier.attribute().m_22087_() + ")");
				if (!Double.isFinite(modifier.modifier().m_22218_()))
					throw new IllegalStateException("a modifier has the amount " + modifier.modifier().m_22218_());
			}
		} catch (RuntimeException | LinkageError e) {
			error = e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : "");
			LOGGER.warn("Could not read the default attributes of {}", ForgeRegistries.ITEMS.getKey(item), e);
			// Modifiers are dropped on failure. NBT copies and the natural slot read before the
			// failure are kept.
			modifiers.clear();
		} finally {
			// Nested calls leave the flag set for their outer call.
			if (outer) COMPUTING.set(Boolean.FALSE);
		}

		return new ItemDefaults(List.copyOf(modifiers), naturalSlot, nbtModifiers, curioNbtModifiers, error);
	}

	// the slot for lines that name none: the item's equipment slot, except that an item with
	// no vanilla modifiers that belongs in the main hand and fits exactly one curio slot uses
	// that curio slot
	private static AttributeSlot naturalSlot(ItemStack stack, List<String> curioSlots, boolean vanillaDefaults) {
		EquipmentSlot equipment = LivingEntity.m_147233_(stack);
		if (equipment == EquipmentSlot.MAINHAND && !vanillaDefaults && curioSlots.size() == 1)
			return AttributeSlot.curio(curioSlots.get(0));
		return AttributeSlot.of(equipment);
	}

	// the item's default instance when it is a non-empty stack of that item, else a fresh stack
	private static ItemStack defaultStack(Item item) {
		ItemStack stack = item.m_7968_();
		return !stack.m_41619_() && stack.m_41720_() == item ? stack : new ItemStack(item);
	}

	/**
	 * @param nbtModifiers copy of the default stack's {@code AttributeModifiers} list, null
	 *                     when it has none
	 * @param error non-null when reading the item's defaults failed, carrying the cause
	 */
	public record ItemDefaults(List<SlottedModifier> modifiers, AttributeSlot naturalSlot, @Nullable Tag nbtModifiers,
							   @Nullable Tag curioNbtModifiers, @Nullable String error) {
		public boolean readable() {
			return error == null;
		}

		/** The defaults as config lines, in the order they were read. */
		public List<AttributeEntry> toEntries() {
			// For readable defaults every attribute has an id, because compute checked that;
			// unreadable defaults have no modifiers.
			List<AttributeEntry> entries = new ArrayList<>(modifiers.size());
			for (SlottedModifier modifier : modifiers) {
				ResourceLocation id = AttributeIds.idOf(modifier.attribute());
				entries.add(new AttributeEntry(id, modifier.slot(), modifier.modifier().m_22217_(), AttributeEntry.canonical(modifier.modifier().m_22218_())));
			}
			return entries;
		}

		/**
		 * Resolves entries against these defaults: lines without a slot take the natural
		 * slot, and a line whose operation matches the default at the same slot, attribute
		 * and occurrence, with an amount equal at line precision, takes the default's exact
		 * amount.
		 */
		public List<AttributeEntry> resolve(List<AttributeEntry> entries) {
			// Keyed by slot name and attribute id, so the n-th line for a slot and attribute pairs
			// with the n-th default. For example, two attack-damage lines in one slot get
			// occurrences 0 and 1.
			Map<String, Integer> occurrences = new HashMap<>();
			List<AttributeEntry> resolved = new ArrayList<>(entries.size());
			for (AttributeEntry line : entries) {
				// The slot is filled in before counting, so slotless lines and lines naming the
				// natural slot share one count.
				AttributeEntry entry = line.slot() != null ? line : line.withSlot(naturalSlot);
				int occurrence = occurrences.merge(entry.slot().name() + "|" + entry.attribute(), 1, Integer::sum) - 1;
				Attribute attribute = AttributeIds.resolve(entry.attribute());
				// Lines whose attribute can't be resolved are kept unchanged.
				AttributeModifier original = attribute == null ? null : modifierFor(entry.slot(), attribute, occurrence);
				// The exact default amount replaces the written one only when the operation
				// matches too, so a line rounded for the file compares equal again later.
				if (original != null && original.m_22217_() == entry.operation()
					&& AttributeEntry.sameAmount(original.m_22218_(), entry.amount()))
					entry = entry.withAmount(original.m_22218_());
				resolved.add(entry);
			}
			return resolved;
		}

		/**
		 * True when the entries equal these defaults at line precision. Always false for
		 * {@linkplain #readable() unreadable} items.
		 */
		public boolean matches(List<AttributeEntry> configured) {
			return readable() && AttributeEntry.sameLines(toEntries(), configured);
		}

		/** True when an NBT modifier tag equals this item's default {@code AttributeModifiers}. */
		public boolean isDefaultModifierTag(@Nullable Tag tag) {
			// Structural equality against the copy taken from the default stack.
			return nbtModifiers != null && nbtModifiers.equals(tag);
		}

		/** True when an NBT tag equals this item's default {@code CurioAttributeModifiers}. */
		public boolean isDefaultCurioTag(@Nullable Tag tag) {
			return curioNbtModifiers != null && curioNbtModifiers.equals(tag);
		}

		/**
		 * The default modifiers for one Curios slot: modifiers of that slot carrying the first
		 * slot's UUID are rebuilt with the given slot UUID.
		 */
		public List<SlottedModifier> forCurioSlot(String identifier, UUID slotUuid) {
			UUID firstSlot = CuriosCompat.firstSlotUuid(identifier);
			// The cached list is returned unchanged when the slot has no first UUID or is itself
			// the first slot.
			if (firstSlot == null || firstSlot.equals(slotUuid)) return modifiers;
			AttributeSlot slot = AttributeSlot.curio(identifier);
			List<SlottedModifier> translated = new ArrayList<>(modifiers.size());
			for (SlottedModifier modifier : modifiers) {
				AttributeModifier value = modifier.modifier();
				// Only modifiers of this curio slot that carry the first slot's UUID are rebuilt;
				// the order is kept.
				translated.add(modifier.slot().equals(slot) && value.m_22209_().equals(firstSlot)
					? new SlottedModifier(slot, modifier.attribute(), new AttributeModifier(slotUuid, value.m_22214_(), value.m_22218_(), value.m_22217_()))
					: modifier);
			}
			return translated;
		}

		/** The occurrence-th default modifier of the attribute on the given slot, or null. */
		@Nullable
		public AttributeModifier modifierFor(AttributeSlot slot, Attribute attribute, int occurrence) {
			int seen = 0;
			for (SlottedModifier modifier : modifiers)
				if (modifier.slot().equals(slot) && modifier.attribute() == attribute && seen++ == occurrence) return modifier.modifier();
			return null;
		}

		/** The UUID of the modifier found by {@link #modifierFor}, or null. */
		@Nullable
		public UUID idFor(AttributeSlot slot, Attribute attribute, int occurrence) {
			AttributeModifier modifier = modifierFor(slot, attribute, occurrence);
			return modifier != null ? modifier.m_22209_() : null;
		}

		/** True when the item has any default modifiers. */
		public boolean hasAttributes() {
			return !modifiers.isEmpty();
		}
	}

	/**
	 * @param slot the slot the modifier is reported in
	 * @param attribute the attribute it modifies
	 * @param modifier the default modifier the item reports
	 */
	public record SlottedModifier(AttributeSlot slot, Attribute attribute, AttributeModifier modifier) {
	}
}
