/*
 * Hands a merchant's offers through TradeFilter, so offers that cost or give a disabled item are
 * not shown and cannot be traded. The merchant keeps its original offers, which return once the
 * items are enabled again.
 */
package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.event.TradeFilter;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractVillager.class)
public abstract class MerchantOffersMixin {
    @Inject(method = "getOffers", at = @At("RETURN"), cancellable = true)
    private void alexandria$visibleOffers(CallbackInfoReturnable<MerchantOffers> cir) {
        cir.setReturnValue(TradeFilter.visibleOffers(cir.getReturnValue()));
    }

    @Inject(method = "notifyTrade", at = @At("HEAD"), cancellable = true)
    private void alexandria$refuseDisabled(MerchantOffer offer, CallbackInfo ci) {
        if (TradeFilter.isDisabled(offer)) {
            ci.cancel();
        }
    }
}
