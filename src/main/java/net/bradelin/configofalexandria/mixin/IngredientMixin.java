package net.bradelin.configofalexandria.mixin;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Checks for invalidation before {@link Ingredient}'s items are read, so a cache built from
 * outdated tags is dropped and the ingredient is marked valid again.
 */
@Mixin(Ingredient.class)
public abstract class IngredientMixin {
    @Shadow(remap = false)
    public abstract boolean checkInvalidation();

    @Shadow(remap = false)
    protected abstract void markValid();

    /**
     * At HEAD, so a stale state is handled before getItems reads its cache.
     */
    @Inject(method = "getItems", at = @At("HEAD"))
    private void alexandria$refreshTagCache(final CallbackInfoReturnable<ItemStack[]> cir) {
        // markValid runs only when checkInvalidation reports a change, so the next reads treat the
        // ingredient as current again.
        if (checkInvalidation()) {
            markValid();
        }
    }
}
