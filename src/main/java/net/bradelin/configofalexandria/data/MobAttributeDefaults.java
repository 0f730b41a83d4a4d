/*
 * Works out each entity type's base attribute values by creating an instance in the given level
 * and reading its attribute instances, and caches the result per type until clearCache. of is the
 * public lookup, and compute runs once per type on a cache miss. Every failure becomes an empty
 * map with a message instead of an exception: an entity that is not living, a non-finite base
 * value, or an exception thrown during creation.
 */
package net.bradelin.configofalexandria.data;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.bradelin.configofalexandria.config.AttributeEntry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a mob's base attribute values straight off a freshly created instance of it, cached per entity type.
 *
 * <p>A mob whose base values cannot be read gets an empty map and the reason why.
 */
public final class MobAttributeDefaults
{
    /**
     * A concurrent map so lookups can come from several threads. Failed results are cached too, so
     * a type that failed is not retried until clearCache.
     */
    private static final Map<EntityType<?>, Defaults> CACHE = new ConcurrentHashMap<>();

    private MobAttributeDefaults()
    {
    }

    /** The defaults a mob is captured with, and why there are none if they could not be produced. */
    public record Defaults(Map<ResourceLocation, Double> bases, @Nullable String error)
    {
        /**
         * The accessor is restated only to carry the nullable marking; null means the bases were
         * read.
         */
        @Nullable
        public String error()
        {
            return error;
        }
    }

    /** The mob's max health and every attribute whose base differs from the attribute's default, mapped to that base value. */
    public static Defaults of(EntityType<?> type, Level level)
    {
        // The level only matters on a miss; a cached result is returned whatever level is passed.
        return CACHE.computeIfAbsent(type, key -> compute(key, level));
    }

    /** Drop the cache of read defaults, so the next lookup reads them again. */
    public static void clearCache()
    {
        CACHE.clear();
    }

    private static Defaults compute(EntityType<?> type, Level level)
    {
        try
        {
            Entity entity = type.m_20615_(level);
            if (entity instanceof LivingEntity living)
            {
                // The TreeMap keeps bases sorted by attribute id.
                Map<ResourceLocation, Double> bases = new TreeMap<>();
                // Max health is always kept; other attributes only where the mob's base differs from the attribute default.
                for (Map.Entry<ResourceKey<Attribute>, Attribute> attribute : ForgeRegistries.ATTRIBUTES.getEntries())
                {
                    AttributeInstance instance = living.m_21051_(attribute.getValue());
                    if (instance != null && (attribute.getValue() == Attributes.f_22276_
                            || !AttributeEntry.sameAmount(instance.m_22115_(), attribute.getValue().m_22082_())))
                    {
                        // A single non-finite base, such as NaN or infinity, voids the whole
                        // result rather than just dropping that attribute.
                        if (!Double.isFinite(instance.m_22115_()))
                        {
                            return new Defaults(Map.of(), "its " + attribute.getKey().m_135782_() + " is " + instance.m_22115_());
                        }
                        bases.put(attribute.getKey().m_135782_(), instance.m_22115_());
                    }
                }
                // Unmodifiable because the same map is handed to every caller of the cached entry.
                return new Defaults(Collections.unmodifiableMap(bases), null);
            }
            // Entities that are not living end here, and so does a null from creation, since
            // instanceof is false for null.
            return new Defaults(Map.of(), "it could not be created to read its attributes");
        }
        // Creating a mob can fail in its own code; that is reported rather than thrown.
        catch (RuntimeException | LinkageError e)
        {
            // The colon and message are left out when the exception has no message, as in
            // "creating it failed (NullPointerException)".
            return new Defaults(Map.of(), "creating it failed (" + e.getClass().getSimpleName()
                    + (e.getMessage() != null ? ": " + e.getMessage() : "") + ")");
        }
    }
}
