package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.compat.apotheosis.ApotheosisCompat;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides Apotheosis's loot category for items that have one configured in this mod's
 * snapshot. Skipped while the default category is being read, so the original result
 * can still be obtained.
 */
@Pseudo
@Mixin(targets = "dev.shadowsoffire.apotheosis.adventure.loot.LootCategory", remap = false)
public abstract class ApotheosisCategoryMixin {
    /**
     * Runs at RETURN so Apotheosis computes its own category first. A null from the snapshot keeps
     * that original result.
     */
    @Inject(method = "forItem", at = @At("RETURN"), cancellable = true, remap = false)
    private static void alexandria$category(final ItemStack stack,
                                            final CallbackInfoReturnable<Object> cir) {
        // Empty stacks keep the original category. While readingDefault is set, the override is
        // skipped so the unmodified category can be read.
        if (stack.m_41619_() || ApotheosisCompat.readingDefault()) {
            return;
        }
        final Object category = AlexandriaData.get().apotheosisCategory(stack.m_41720_());
        if (category != null) {
            cir.setReturnValue(category);
        }
    }
}
