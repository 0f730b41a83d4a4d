package net.bradelin.configofalexandria.data;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.bradelin.configofalexandria.config.AttributeEntry;
import net.bradelin.configofalexandria.config.AttributeSlot;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/**
 * The complete set of attribute modifiers the configuration grants an item, shaped for
 * {@code getAttributeModifiers}. Built once per item and served from memory thereafter.
 *
 * <p>Modifier identity is the load-bearing fact. A configured attribute the item already
 * carries by default reuses the default modifier's UUID, so the configuration replaces the
 * value instead of stacking on top of it. Everything else gets a UUID derived from the item
 * and slot, which keeps the identifiers stable across restarts.
 */
public final class AttributeOverride {
    /**
     * Name on every modifier built here and first segment of every derived UUID key, so changing
     * it changes every derived id.
     */
    private static final String MODIFIER_NAME = "the_config_of_alexandria";

	/** The item's own id, folded into every derived UUID so the same name on two items never collides. */
    private final ResourceLocation itemId;
    private final AttributeDefaults.ItemDefaults defaults;
    private final Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> vanilla;
    /**
     * Curio lines stay unbuilt until a slot UUID is known, because both the derived ids and the
     * slot-following ids depend on it.
     */
    private final Map<String, List<Line>> curioLines;
    /** Curio modifiers, built once per curio identifier and slot UUID. */
    private final Map<String, Multimap<Attribute, AttributeModifier>> curioCache = new ConcurrentHashMap<>();
    /**
     * Counts only lines whose attribute resolved; skipped lines are not included.
     */
    private final int size;

    /**
     * One configured curio line; occurrence counts the earlier lines with the same slot and
     * attribute name.
     */
    private record Line(AttributeEntry entry, Attribute attribute, int occurrence) {}

    private AttributeOverride(ResourceLocation itemId, AttributeDefaults.ItemDefaults defaults,
            Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> vanilla,
            Map<String, List<Line>> curioLines, int size) {
        this.itemId = itemId;
        this.defaults = defaults;
        this.vanilla = vanilla;
        this.curioLines = curioLines;
        this.size = size;
    }

	/**
	 * @return a shared instance — callers must not modify it
	 */
	public Multimap<Attribute, AttributeModifier> forSlot(EquipmentSlot slot) {
        // A slot with no configured line gets an empty map, not null.
        return vanilla.getOrDefault(slot, ImmutableMultimap.of());
    }

	/** @return a shared instance — callers must not modify it */
	public Multimap<Attribute, AttributeModifier> forCurio(String identifier, UUID slotUuid) {
        List<Line> lines = curioLines.get(identifier);
        // An identifier with no configured line yields an empty map and adds nothing to the cache.
        if (lines == null) return ImmutableMultimap.of();
        // One cache entry per identifier and slot UUID, so the same item in two slots of one curio
        // type gets separate modifiers.
        return curioCache.computeIfAbsent(identifier + "|" + slotUuid, key -> {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> out = ImmutableMultimap.builder();
            for (Line line : lines) {
                UUID uuid = curioId(identifier, slotUuid, line);
                out.put(line.attribute(), new AttributeModifier(uuid, MODIFIER_NAME,
                        line.entry().amount(), line.entry().operation()));
            }
            return out.build();
        });
    }

	public int size() {
		return size;
	}

	public static AttributeOverride build(ResourceLocation itemId, Item item, List<AttributeEntry> entries) {
        AttributeDefaults.ItemDefaults defaults = AttributeDefaults.of(item);
        Map<EquipmentSlot, ImmutableMultimap.Builder<Attribute, AttributeModifier>> vanillaBuilders =
                new EnumMap<>(EquipmentSlot.class);
        Map<String, List<Line>> curioLines = new HashMap<>();
        Map<String, Integer> seen = new HashMap<>();
        int size = 0;
        for (AttributeEntry entry : entries) {
            Attribute attribute = AttributeIds.resolve(entry.attribute());
            if (attribute == null) continue;
            // Zero for the first line of a slot and attribute name, one for the second, and so on.
            // It is counted after the resolve check, so unresolved lines take no number, and it is
            // keyed on the configured name string.
            int occurrence = seen.merge(entry.slot().name() + "|" + entry.attribute(), 1, Integer::sum) - 1;
            EquipmentSlot equipment = entry.slot().equipment();
            if (equipment != null) {
                UUID uuid = vanillaId(itemId, defaults, entry, attribute, occurrence);
                vanillaBuilders.computeIfAbsent(equipment, s -> ImmutableMultimap.builder())
                        .put(attribute, new AttributeModifier(uuid, MODIFIER_NAME,
                                entry.amount(), entry.operation()));
            } else {
                curioLines.computeIfAbsent(entry.slot().curio(), k -> new ArrayList<>())
                        .add(new Line(entry, attribute, occurrence));
            }
            size++;
        }
        Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> vanilla = new EnumMap<>(EquipmentSlot.class);
        vanillaBuilders.forEach((slot, builder) -> vanilla.put(slot, builder.build()));
        return new AttributeOverride(itemId, defaults, vanilla, curioLines, size);
    }

    private static UUID vanillaId(ResourceLocation itemId, AttributeDefaults.ItemDefaults defaults,
            AttributeEntry entry, Attribute attribute, int occurrence) {
        UUID id = defaults.idFor(entry.slot(), attribute, occurrence);
		/*
		  Without a default to reuse, the first mainhand attack damage or attack speed line
		  takes the vanilla base modifier id.
		 */
        if (id == null && occurrence == 0 && entry.slot().equipment() == EquipmentSlot.MAINHAND) {
            // Applies only when no default id exists, and only to occurrence 0 in the mainhand.
            if (attribute == Attributes.f_22281_) id = VanillaModifierIds.BASE_ATTACK_DAMAGE;
            else if (attribute == Attributes.f_22283_) id = VanillaModifierIds.BASE_ATTACK_SPEED;
        }
		/*
		  Only the addition form belongs on a base id; any other operation gets a derived id
		  instead.
		 */
        if (id != null && entry.operation() != AttributeModifier.Operation.ADDITION
                && VanillaModifierIds.isBaseId(id)) {
            // A base id under another operation falls through to a derived id below.
            id = null;
        }
        // Order of preference: a default id, then a base id, then a derived one.
        return id != null ? id : derivedId(itemId, entry.slot().name(), entry, occurrence);
    }

    private UUID curioId(String identifier, UUID slotUuid, Line line) {
        AttributeSlot slot = AttributeSlot.curio(identifier);
        // Defaults are looked up under the curio slot, not under the slot UUID.
        UUID defaultId = defaults.idFor(slot, line.attribute(), line.occurrence());
        /*
		  A default id equal to the first slot's UUID of this curio identifier stands for the
		  slot itself, so it follows the slot the item is actually in.
		 */
        if (defaultId != null && defaultId.equals(CuriosCompat.firstSlotUuid(identifier))) return slotUuid;
        // The derived key includes the slot UUID, so each curio slot gets its own id.
        return defaultId != null ? defaultId
                : derivedId(itemId, slot.name() + "/" + slotUuid, line.entry(), line.occurrence());
    }

	/**
	 * A stable UUID from the item, slot, attribute and occurrence of the line.
	 */
	private static UUID derivedId(ResourceLocation itemId, String slotKey, AttributeEntry entry, int occurrence) {
        // The same inputs give the same UUID on every run, because nameUUIDFromBytes is a
        // deterministic hash. Changing any segment, occurrence included, changes the id and so the
        // modifier's identity.
        String key = MODIFIER_NAME + "/" + itemId + "/" + slotKey + "/" + entry.attribute() + "/" + occurrence;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
