/*
 * Runs at the end of buildContents and filters both shadowed stack collections against the current
 * snapshot, checking each stack's m_41720_() value. f_243839_ is simply filtered, while m_257466_
 * is called only when filtering f_243841_ removed at least one stack.
 */
package net.bradelin.configofalexandria.mixin;

import java.util.Collection;
import java.util.Set;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Strips configured-disabled items from a creative tab's display and search contents once
 * they have been built. When the search contents change, the search tree is rebuilt.
 */
@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabMixin {
    @Shadow
    private Collection<ItemStack> f_243839_;

    @Shadow
    private Set<ItemStack> f_243841_;

    @Shadow
    public abstract void m_257466_();

    /**
     * TAIL makes the filter see the fully built collections. If the snapshot has no disabled
     * items, both scans and the m_257466_ call are skipped.
     */
    @Inject(method = "buildContents", at = @At("TAIL"))
    private void alexandria$removeDisabledItems(
            final CreativeModeTab.ItemDisplayParameters parameters, final CallbackInfo ci) {
        final AlexandriaSnapshot snapshot = AlexandriaData.get();
        if (!snapshot.hasDisabledItems()) {
            return;
        }

        f_243839_.removeIf(stack -> snapshot.isDisabled(stack.m_41720_()));
        // removeIf returns true only when something was removed, so an unchanged f_243841_ never
        // triggers m_257466_.
        if (f_243841_.removeIf(stack -> snapshot.isDisabled(stack.m_41720_()))) {
            m_257466_();
        }
    }
}
