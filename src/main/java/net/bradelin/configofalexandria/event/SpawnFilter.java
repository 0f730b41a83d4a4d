/*
 * Applies per-entity-type rules from EntityConfigFiles to living entities that are not players.
 * reload parses the rules, and install swaps the shared map and moves the attribute modifiers on
 * loaded entities from the old bases to the new ones. onFinalizeSpawn and onEntityJoin consult the
 * same map as mobs spawn or enter a level. Bases are applied as ADDITION modifiers under one fixed
 * UUID per attribute, so the next change can find and remove them.
 */
package net.bradelin.configofalexandria.event;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bradelin.configofalexandria.config.EntityConfigFiles;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Enforces the per-mob spawn rules: cancels spawns of disallowed spawn types, removes disallowed
 * mobs and babies when they join a level, and applies configured attribute base values to mobs.
 */
public final class SpawnFilter {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The map is replaced as a whole rather than changed in place, so each reader sees either the
     * old map or the new one.
     */
    private static volatile Map<EntityType<?>, EntityConfigFiles.SpawnRule> rules = Map.of();
    /**
     * Memoizes modifierId; clear does not empty it, and the ids it holds are deterministic anyway.
     */
    private static final Map<Attribute, UUID> IDS = new ConcurrentHashMap<>();

    private SpawnFilter() {
    }

    /** Reloads the per-mob spawn and attribute base file, installs it and returns its problems. */
    public static List<String> reload() {
        // Parse problems are collected here, logged one per line and returned to the caller.
        List<String> problems = new ArrayList<>();
        install(EntityConfigFiles.readRules(problems));
        problems.forEach(problem -> LOGGER.warn("[Alexandria] {}", problem));
        return problems;
    }

    /**
     * Installs parsed rules and adjusts the edited bases of mobs already in the world.
     */
    public static void install(Map<EntityType<?>, EntityConfigFiles.SpawnRule> next) {
        // The old map is kept so that modifiers for bases no longer configured can be removed.
        Map<EntityType<?>, EntityConfigFiles.SpawnRule> previous = rules;
        rules = next;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerLevel level : server.m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (!(entity instanceof LivingEntity living) || entity instanceof Player) {
                        continue;
                    }
                    EntityConfigFiles.SpawnRule before = previous.get(living.m_6095_());
                    EntityConfigFiles.SpawnRule after = rules.get(living.m_6095_());
                    if ((before == null || before.bases() == null) && (after == null || after.bases() == null)) {
                        continue;
                    }
                    applyBases(living, before != null ? before.bases() : null, after != null ? after.bases() : null);
                }
            }
        }
        if (!rules.isEmpty()) {
            LOGGER.info("{} mob(s) have spawning switches turned off or edited attributes", rules.size());
        }
    }

    /**
     * Removes the modifiers for the previous bases and adds one modifier per attribute that moves
     * its base value to the configured one.
     */
    private static void applyBases(
        LivingEntity living,
        @Nullable Map<Attribute, Double> before,
        @Nullable Map<Attribute, Double> after
    ) {
        // Captured before any modifier changes, so a mob that was at full health can be refilled
        // to its new maximum.
        boolean fullHealth = living.m_21223_() >= living.m_21233_();
        if (before != null) {
            before.keySet().forEach(attribute -> {
                AttributeInstance instance = living.m_21051_(attribute);
                if (instance != null) {
                    instance.m_22120_(modifierId(attribute));
                }
            });
        }
        if (after != null) {
            after.forEach((attribute, base) -> {
                AttributeInstance instance = living.m_21051_(attribute);
                if (instance == null) {
                    return;
                }
                // The modifier is removed first so the same UUID is never added twice, and the
                // difference is taken only after that removal.
                instance.m_22120_(modifierId(attribute));
                // Example: a configured base of 40 against a value of 20 from m_22115_ gives a +20
                // ADDITION modifier, while a difference of 0 adds no modifier.
                double difference = base - instance.m_22115_();
                if (difference != 0.0) {
                    AttributeModifier modifier = new AttributeModifier(
                        modifierId(attribute),
                        "Alexandria mob base",
                        difference,
                        AttributeModifier.Operation.ADDITION
                    );
                    if (attribute == Attributes.f_22276_) {
                        // the max health edit is permanent so it is saved with the mob
                        instance.m_22125_(modifier);
                    } else {
                        instance.m_22118_(modifier);
                    }
                }
            });
        }
        // A saved max health edit from an earlier config persists on the mob, so it is dropped
        // whenever the new bases leave max health out.
        if (after == null || !after.containsKey(Attributes.f_22276_)) {
            removeSavedHealthEdit(living);
        }
        // a mob at full health stays at full health, and health never exceeds the new maximum
        if (fullHealth || living.m_21223_() > living.m_21233_()) {
            living.m_21153_(living.m_21233_());
        }
    }

    /**
     * Removes a saved max health edit that is no longer configured and clamps the health to the
     * restored maximum.
     */
    private static void removeSavedHealthEdit(LivingEntity living) {
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        // This acts only when this class's max health modifier is present, so mobs that were never
        // edited keep their health.
        if (health != null && health.m_22111_(modifierId(Attributes.f_22276_)) != null) {
            health.m_22120_(modifierId(Attributes.f_22276_));
            if (living.m_21223_() > living.m_21233_()) {
                living.m_21153_(living.m_21233_());
            }
        }
    }

    private static UUID modifierId(Attribute attribute) {
        // The id is a name-based UUID built from the attribute's registry key, so the same
        // attribute gives the same id in every session and saved modifiers can be found again.
        return IDS.computeIfAbsent(
            attribute,
            key -> UUID.nameUUIDFromBytes(("the_config_of_alexandria/mob_base/" + ForgeRegistries.ATTRIBUTES.getKey(key)
            ).getBytes(StandardCharsets.UTF_8))
        );
    }

    /**
     * Drops only the rules; modifiers already on entities and the UUID cache stay.
     */
    public static void clear() {
        rules = Map.of();
    }

    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        EntityConfigFiles.SpawnRule rule = rules.get(event.getEntity().m_6095_());
        // Example: a rule that does not allow the event's spawn type cancels the spawn.
        if (rule != null && !rule.allows(event.getSpawnType())) {
            event.setSpawnCancelled(true);
        }
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Non-living entities, players, and levels for which m_5776_ holds are ignored.
        if (!(event.getEntity() instanceof LivingEntity living) || living instanceof Player || event.getLevel().m_5776_()) {
            return;
        }
        EntityConfigFiles.SpawnRule rule = rules.get(living.m_6095_());
        // Only Mob instances can be rejected, either for a forbidden spawn type or for being a
        // baby (m_6162_) when babies are off; other living entities with a rule fall through to
        // the base handling.
        if (rule != null && living instanceof Mob mob
            && (!rule.allows(mob.getSpawnType()) || !rule.babies() && mob.m_6162_())
        ) {
            event.setCanceled(true);
            mob.m_146870_();
        } else if (rule != null && rule.bases() != null) {
            // No previous map is passed here, because the fixed UUIDs let each new modifier
            // replace any one the mob already carries.
            applyBases(living, null, rule.bases());
        } else {
            // Types with no bases lose any max health edit saved on them earlier.
            removeSavedHealthEdit(living);
        }
    }
}
