// Stand-in for Minecraft's RegistryAccess: looks registries up by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        BuiltInRegistries.f_257033_.key();
        Registry<E> registry = (Registry<E>) Registry.byKey((ResourceKey) key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
