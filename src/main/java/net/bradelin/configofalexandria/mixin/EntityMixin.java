/*
 * Injects at the start of Entity.getName so an entity without a custom name reports the display
 * name AlexandriaData holds for it; when no name is configured, vanilla getName runs unchanged.
 */
package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void alexandria$applyMobName(CallbackInfoReturnable<Component> cir) {
        // The cast goes through Object because the mixin class is not an Entity subtype at compile
        // time.
        Entity self = (Entity) (Object) this;
        // A custom name takes precedence over the configured display name
        if (self.m_8077_()) return;
        Component name = AlexandriaData.get().mobDisplayName(self.m_6095_());
        // Setting a return value on the cancellable callback skips the vanilla body; a null lookup
        // leaves it unset.
        if (name != null) cir.setReturnValue(name.m_6881_());
    }
}
