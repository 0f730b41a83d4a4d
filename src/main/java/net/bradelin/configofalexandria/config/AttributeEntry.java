/*
 * An attribute modifier line made of an attribute id, a slot, an operation and an amount. matches
 * compares two entries one to one, and an amount widened from a float counts as equal to its
 * shortest decimal. sameLines compares two unordered lists by sorting copies with CANONICAL_ORDER
 * and pairing them by index. The static parsers turn config text into slots and operations, and
 * write and read carry an entry over a network buffer in a field order that both must keep.
 */
package net.bradelin.configofalexandria.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

public record AttributeEntry(ResourceLocation attribute, @Nullable AttributeSlot slot, AttributeModifier.Operation operation, double amount) {
    /**
     * Goes through AttributeSlot.of, so a vanilla slot always becomes the single shared instance
     * held for that EquipmentSlot.
     */
    public AttributeEntry(ResourceLocation attribute, EquipmentSlot slot, AttributeModifier.Operation operation, double amount) {
        this(attribute, AttributeSlot.of(slot), operation, amount);
    }

    public AttributeEntry withSlot(AttributeSlot newSlot) {
        return new AttributeEntry(attribute, newSlot, operation, amount);
    }

    public AttributeEntry withSlot(EquipmentSlot newSlot) {
        return withSlot(AttributeSlot.of(newSlot));
    }

    public AttributeEntry withAmount(double newAmount) {
        return new AttributeEntry(attribute, slot, operation, newAmount);
    }

    /** Deterministic order by slot, attribute, operation and canonical amount. */
    public static final Comparator<AttributeEntry> CANONICAL_ORDER = Comparator
        .comparing((AttributeEntry entry) -> entry.slot())
        .thenComparing(entry -> entry.attribute().toString())
        .thenComparing(entry -> entry.operation().ordinal())
        .thenComparingDouble(entry -> canonical(entry.amount()));

    /** Compares two lists of entries regardless of their order. */
    public static boolean sameLines(List<AttributeEntry> a, List<AttributeEntry> b) {
        if (a.size() != b.size()) {
            return false;
        }
        List<AttributeEntry> left = new ArrayList<>(a);
        List<AttributeEntry> right = new ArrayList<>(b);
        // Sorting copies leaves the callers' lists untouched. Because the order already applies
        // canonical to amounts, matching entries land at the same index, so [x, y] against [y, x]
        // passes.
        left.sort(CANONICAL_ORDER);
        right.sort(CANONICAL_ORDER);
        for (int i = 0; i < left.size(); i++) {
            if (!left.get(i).matches(right.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Same attribute, slot and operation, with amounts compared through {@link #canonical}. */
    public boolean matches(AttributeEntry other) {
        return attribute.equals(other.attribute)
            && Objects.equals(slot, other.slot)
            && operation == other.operation
            && sameAmount(amount, other.amount);
    }

    public static boolean sameAmount(double a, double b) {
        // The a == b test covers equal values that canonical leaves alone. Two NaN amounts never
        // match, since NaN equals nothing and canonical returns it unchanged.
        return a == b || canonical(a) == canonical(b);
    }

    /** A finite value that is exactly a float becomes the shortest decimal of that float, so a
     * widened 0.1f equals 0.1. Every other value is returned unchanged. */
    public static double canonical(double value) {
        // Example: 0.1f widens to 0.10000000149011612, which survives the cast back to float, so
        // Float.toString gives 0.1 and the result is 0.1. A plain double 0.1 casts to a different
        // value and is returned as it is.
        if (Double.isFinite(value) && (float) value == value) {
            return Double.parseDouble(Float.toString((float) value));
        }
        return value;
    }

    @Nullable
    public static EquipmentSlot parseSlot(String name) {
        AttributeSlot slot = AttributeSlot.parse(name);
        // A Curios slot has no equipment slot, so a valid curios: name returns null here just like
        // an unknown name.
        return slot != null ? slot.equipment() : null;
    }

    public static AttributeModifier.Operation parseOperation(String name) {
        // Input is trimmed and lowercased, so padded or uppercase names parse. Any name outside
        // the four cases returns null.
        return switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "add", "addition" -> AttributeModifier.Operation.ADDITION;
            case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> null;
        };
    }

    public static String operationName(AttributeModifier.Operation operation) {
        // Lowercasing the enum name gives addition, multiply_base or multiply_total, and
        // parseOperation accepts each of these back.
        return operation.name().toLowerCase(Locale.ROOT);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130085_(attribute);
        // The slot travels as its name, so Curios slots, which have no enum constant, survive the
        // trip; read parses the name back.
        buf.m_130070_(slot.name());
        buf.m_130068_(operation);
        buf.writeDouble(amount);
    }

    public static AttributeEntry read(FriendlyByteBuf buf) {
        ResourceLocation attribute = buf.m_130281_();
        String slotName = buf.m_130277_();
        AttributeSlot slot = AttributeSlot.parse(slotName);
        if (slot == null) {
            // A slot name that names no slot is rejected.
            throw new IllegalArgumentException("unknown attribute slot '" + slotName + "'");
        }
        // Arguments are evaluated left to right, so the operation is read before the amount,
        // matching the order write uses.
        return new AttributeEntry(attribute, slot, buf.m_130066_(AttributeModifier.Operation.class), buf.readDouble());
    }
}
