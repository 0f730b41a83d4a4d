// Stand-in for Minecraft's EntityType: a few vanilla mobs with their real base attributes.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = register("player", null,
            AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED, 0.1)
                    .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.f_22281_, 1).add(Attributes.f_22283_).add(Attributes.LUCK));
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", ArmorStand::new, living());
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, living().add(Attributes.FOLLOW_RANGE, 35)
            .add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.f_22281_, 3).add(Attributes.ARMOR, 2).add(Attributes.SPAWN_REINFORCEMENTS_CHANCE)
            .add(Attributes.ATTACK_KNOCKBACK));
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, living().add(Attributes.FOLLOW_RANGE).add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.f_22281_).add(Attributes.ATTACK_KNOCKBACK));
    public static final EntityType<Mob> COW = register("cow", Mob::new, living().add(Attributes.f_22276_, 10).add(Attributes.FOLLOW_RANGE)
            .add(Attributes.MOVEMENT_SPEED, 0.2));
    public static final EntityType<Mob> PIG = register("pig", Mob::new, living().add(Attributes.f_22276_, 10).add(Attributes.FOLLOW_RANGE)
            .add(Attributes.MOVEMENT_SPEED, 0.25));
    /**
     * Minecraft's villager type makes Villager, as AbstractVillager is abstract there; here the
     * abstract-named class is built directly.
     */
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", AbstractVillager::new, living()
            .add(Attributes.FOLLOW_RANGE, 48).add(Attributes.MOVEMENT_SPEED, 0.5));
    /**
     * No factory here, so m_20615_ gives null for items; Minecraft registers this type with
     * ItemEntity::new, so its create makes an ItemEntity.
     */
    public static final EntityType<Entity> ITEM = register("item", null, null);

    private final BiFunction<EntityType<T>, Level, T> factory;

    /**
     * Only the factory is kept; Minecraft's EntityType also carries category, size and feature
     * flags, and its create returns null when the type's features are disabled.
     */
    private EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }

    private static AttributeSupplier.Builder living() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, AttributeSupplier.Builder attributes) {
        EntityType<T> type = BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation(id), new EntityType<>(factory));
        if (attributes != null) DefaultAttributes.put(type, attributes.build());
        return type;
    }

    /** A new entity of this type, or null for types that cannot be created so (players, dropped items). */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
