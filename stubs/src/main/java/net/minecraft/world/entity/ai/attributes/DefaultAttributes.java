// Stand-in for Minecraft's DefaultAttributes: attribute suppliers by entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // Throws here where Minecraft's lookup returns null.
        if (supplier == null) throw new IllegalStateException("No attributes for " + type);
        return supplier;
    }
}
