package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces an item's hover name with its configured display name. A custom name already
 * set on the stack always wins.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    /**
     * Cancelling at HEAD returns the configured name without running the vanilla lookup.
     */
    @Inject(method = "getHoverName", at = @At("HEAD"), cancellable = true)
    private void alexandria$applyDisplayName(final CallbackInfoReturnable<Component> cir) {
        final ItemStack self = (ItemStack) (Object) this;
        // A stack with its own custom name keeps the vanilla result.
        if (self.m_41788_()) {
            return;
        }

        // Null means no configured name, and the vanilla name is used.
        final Component name = AlexandriaData.get().displayName(self.m_41720_());
        if (name != null) {
            cir.setReturnValue(name.m_6881_());
        }
    }
}
