/*
 * The open trading menu trades from TradeFilter's visible offers, the same list the player was
 * sent by ServerPlayerMixin, so both sides index the same offers.
 */
package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.event.TradeFilter;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MerchantMenu.class)
public abstract class MerchantMenuMixin {
    @Inject(method = "getOffers", at = @At("RETURN"), cancellable = true)
    private void alexandria$visibleOffers(CallbackInfoReturnable<MerchantOffers> cir) {
        cir.setReturnValue(TradeFilter.visibleOffers(cir.getReturnValue()));
    }
}
