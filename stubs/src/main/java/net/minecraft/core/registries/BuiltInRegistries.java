// Stand-in for Minecraft's BuiltInRegistries; loading it registers the vanilla content.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("attribute")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("entity_type")));
    public static final Registry<CreativeModeTab> f_279662_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab")));

    static {
        // Loading these four classes fills the registries here; Minecraft fills them in its
        // bootstrap instead.
        for (String bootstrap : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.CreativeModeTabs"}) {
            try {
                Class.forName(bootstrap, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
}
