// Stand-in for Forge's RegisterEvent: posted on the mod bus once per registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registryKey;

    public RegisterEvent(ResourceKey<?> registryKey) { this.registryKey = registryKey; }

    public ResourceKey<?> getRegistryKey() { return registryKey; }
}
