// Stand-in for Forge's IForgeRegistry: the registry view the mod reads.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getKey(V value);
    V getValue(ResourceLocation id);
    boolean containsKey(ResourceLocation id);
    Set<Map.Entry<ResourceKey<V>, V>> getEntries();
}
