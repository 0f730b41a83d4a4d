/*
 * Registers the codec of the disabled-item loot modifier in Forge's global loot modifier
 * serializer registry, under this mod's id with the path strip_disabled_items. Nothing is
 * registered until register hands the deferred register to the mod event bus.
 */
package net.bradelin.configofalexandria.loot;

import com.mojang.serialization.Codec;

import net.bradelin.configofalexandria.ConfigOfAlexandria;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AlexandriaLootModifiers {
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, ConfigOfAlexandria.MOD_ID);

    public static final RegistryObject<Codec<DisabledItemsLootModifier>> STRIP_DISABLED_ITEMS =
            SERIALIZERS.register("strip_disabled_items", DisabledItemsLootModifier.CODEC);

    private AlexandriaLootModifiers() {}

    /**
     * Must be given the mod event bus during setup; STRIP_DISABLED_ITEMS only resolves after that
     * registration has run.
     */
    public static void register(final IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }
}
