/*
 * The offers sent to a player when a trading screen opens are TradeFilter's visible offers, so
 * offers that cost or give a disabled item are not shown.
 */
package net.bradelin.configofalexandria.mixin;

import net.bradelin.configofalexandria.event.TradeFilter;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    @ModifyVariable(method = "sendMerchantOffers", at = @At("HEAD"), argsOnly = true)
    private MerchantOffers alexandria$visibleOffers(MerchantOffers offers) {
        return TradeFilter.visibleOffers(offers);
    }
}
