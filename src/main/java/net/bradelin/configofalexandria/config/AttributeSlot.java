package net.bradelin.configofalexandria.config;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/** An attribute modifier's slot: a vanilla equipment slot, or a Curios worn-in slot.
 *
 * Curios identifiers are not enumerated; each one is interned on first use. */
public final class AttributeSlot implements Comparable<AttributeSlot> {
    public static final String CURIOS_PREFIX = "curios:";

    /**
     * Filled once in the static block below, so of() returns one shared instance per equipment
     * slot.
     */
    private static final Map<EquipmentSlot, AttributeSlot> VANILLA = new EnumMap<>(EquipmentSlot.class);
    private static final Map<String, AttributeSlot> CURIOS = new ConcurrentHashMap<>();

    /** Characters accepted in a Curios identifier. */
    private static final Pattern CURIO_ID = Pattern.compile("[a-z0-9_./-]+");

    /** Equipment slots first in their equipment order, Curios slots after them alphabetically. */
    private static final Comparator<AttributeSlot> ORDER = Comparator
        .comparing((AttributeSlot slot) -> slot.equipment == null)
        .thenComparing(slot -> slot.equipment != null ? slot.equipment.ordinal() : 0)
        .thenComparing(slot -> slot.curio != null ? slot.curio : "");

    static {
        // Static fields initialise in declaration order, and VANILLA_ALIASES is assigned after
        // this block. Nothing during class initialisation may call parse().
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            VANILLA.put(slot, new AttributeSlot(slot, null));
        }
    }

    /** Exactly one field is non-null. */
    @Nullable private final EquipmentSlot equipment;
    @Nullable private final String curio;

    private AttributeSlot(@Nullable EquipmentSlot equipment, @Nullable String curio) {
        this.equipment = equipment;
        this.curio = curio;
    }

    public static AttributeSlot of(EquipmentSlot slot) {
        return VANILLA.get(slot);
    }

    /** Interned by identifier, so the same slot is the same instance wherever it was parsed. */
    public static AttributeSlot curio(String identifier) {
        // computeIfAbsent on a ConcurrentHashMap yields one instance per id even under concurrent
        // calls. The identifier is not checked here; only parse() applies CURIO_ID.
        return CURIOS.computeIfAbsent(identifier, id -> new AttributeSlot(null, id));
    }

    /** Returns {@code null} for a name that names no slot. */
    @Nullable
    public static AttributeSlot parse(String name) {
        // Lowercased before matching, so "Curios:Ring" becomes curio "ring". "curios:" with
        // nothing after it fails the pattern and gives null.
        String key = name.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith(CURIOS_PREFIX)) {
            String identifier = key.substring(CURIOS_PREFIX.length());
            return CURIO_ID.matcher(identifier).matches() ? curio(identifier) : null;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20751_().equals(key)) {
                return of(slot);
            }
        }
        // Aliases are tried only after the vanilla slot names.
        EquipmentSlot alias = VANILLA_ALIASES.get(key);
        return alias != null ? of(alias) : null;
    }

    /** Non-null when this is a vanilla slot. */
    @Nullable
    public EquipmentSlot equipment() {
        return equipment;
    }

    /** Non-null when this is a Curios slot, the value after {@link #CURIOS_PREFIX}. */
    @Nullable
    public String curio() {
        return curio;
    }

    public boolean isCurio() {
        return curio != null;
    }

    public String name() {
        return equipment != null ? equipment.m_20751_() : CURIOS_PREFIX + curio;
    }

    @Override
    public int compareTo(AttributeSlot other) {
        return ORDER.compare(this, other);
    }

    /** Structural equality over both fields. */
    @Override
    public boolean equals(Object other) {
        // Enums compare by identity, so == is enough for the equipment field.
        return other instanceof AttributeSlot slot
            && (equipment == slot.equipment && Objects.equals(curio, slot.curio));
    }

    @Override
    public int hashCode() {
        return Objects.hash(equipment, curio);
    }

    @Override
    public String toString() {
        return name();
    }

    /** Common short names accepted as aliases. */
    private static final Map<String, EquipmentSlot> VANILLA_ALIASES = Map.of(
        "main_hand", EquipmentSlot.MAINHAND,
        "hand", EquipmentSlot.MAINHAND,
        "off_hand", EquipmentSlot.OFFHAND,
        "helmet", EquipmentSlot.HEAD,
        "chestplate", EquipmentSlot.CHEST,
        "leggings", EquipmentSlot.LEGS,
        "boots", EquipmentSlot.FEET);
}
