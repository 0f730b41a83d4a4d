// Stand-in for Minecraft's Attributes: the vanilla attributes with their real defaults and ranges.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20, 1, 1024);
    public static final Attribute FOLLOW_RANGE = register("generic.follow_range", 32, 0, 2048);
    public static final Attribute KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0, 0, 1);
    public static final Attribute MOVEMENT_SPEED = register("generic.movement_speed", 0.7, 0, 1024);
    public static final Attribute FLYING_SPEED = register("generic.flying_speed", 0.4, 0, 1024);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2, 0, 2048);
    public static final Attribute ATTACK_KNOCKBACK = register("generic.attack_knockback", 0, 0, 5);
    public static final Attribute f_22283_ = register("generic.attack_speed", 4, 0, 1024);
    public static final Attribute ARMOR = register("generic.armor", 0, 0, 30);
    public static final Attribute ARMOR_TOUGHNESS = register("generic.armor_toughness", 0, 0, 20);
    public static final Attribute LUCK = register("generic.luck", 0, -1024, 1024);
    public static final Attribute SPAWN_REINFORCEMENTS_CHANCE = register("zombie.spawn_reinforcements", 0, 0, 1);

    /**
     * No attribute is marked syncable here, unlike Minecraft, where several are.
     */
    private static Attribute register(String id, double defaultValue, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(new ResourceLocation(id),
                new RangedAttribute("attribute.name." + id, defaultValue, min, max));
    }
}
