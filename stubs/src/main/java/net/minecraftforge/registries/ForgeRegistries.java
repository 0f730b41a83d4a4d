// Stand-in for Forge's ForgeRegistries: the vanilla registries, and the loot modifier serializer registry.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public final class ForgeRegistries {
    /**
     * Here the vanilla built-in registries serve directly as the Forge registries, whereas Forge
     * exposes its own registry objects that wrap them.
     */
    public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.f_257033_;
    public static final IForgeRegistry<Attribute> ATTRIBUTES = BuiltInRegistries.ATTRIBUTE;
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.ENTITY_TYPE;

    private ForgeRegistries() { }

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "global_loot_modifier_serializers"));

        static {
            new Registry<>(GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        }

        private Keys() { }
    }
}
