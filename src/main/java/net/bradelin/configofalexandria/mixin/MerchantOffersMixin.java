/*
 * Refuses a trade of an offer that costs or gives a disabled item. The offers a player sees and
 * trades from are filtered in MerchantMenuMixin and ServerPlayerMixin; the merchant's own list,
 * its save and its trade generation keep every original offer.
 */
package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.event.TradeFilter;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractVillager.class)
public abstract class MerchantOffersMixin {
    @Inject(method = "notifyTrade", at = @At("HEAD"), cancellable = true)
    private void alexandria$refuseDisabled(MerchantOffer offer, CallbackInfo ci) {
        if (TradeFilter.isDisabled(offer)) {
            ci.cancel();
        }
    }
}
