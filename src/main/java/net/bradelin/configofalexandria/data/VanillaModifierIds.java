/*
 * Exposes two protected UUID constants of Item as package-level constants, and tests whether a
 * modifier id is one of them.
 */
package net.bradelin.configofalexandria.data;

import java.util.UUID;

import net.minecraft.world.item.Item;

/**
 * The game's base attack damage and base attack speed modifier ids are protected on {@link Item}; as a subclass this reads them without an
 * access transformer.
 */
final class VanillaModifierIds extends Item
{
    static final UUID BASE_ATTACK_DAMAGE = VanillaModifierIds.f_41374_;
    static final UUID BASE_ATTACK_SPEED = VanillaModifierIds.f_41375_;

    private VanillaModifierIds()
    {
        super(new Item.Properties());
    }

    static boolean isBaseId(UUID id)
    {
        // id must be non-null, since equals is called on it.
        return id.equals(BASE_ATTACK_DAMAGE) || id.equals(BASE_ATTACK_SPEED);
    }
}
