/*
 * Filters merchant offers against the disabled item set of the current AlexandriaData snapshot.
 * visibleOffers and isDisabled check an offer's two costs and its result each time they are
 * called, so nothing is cached here. onReload compares two snapshots and, when their disabled sets
 * differ, closes open merchant menus so that players reopen them and see the recomputed offers.
 */
package net.bradelin.configofalexandria.event;

import net.bradelin.configofalexandria.config.DevTeamConfig;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Hides merchant offers that involve disabled items, and closes open trading screens when the
 * disabled items change.
 */
public final class TradeFilter {
    private TradeFilter() {
    }

    /** The offers a merchant may show: the same offer objects, disabled ones removed. */
    public static MerchantOffers visibleOffers(MerchantOffers originals) {
        AlexandriaSnapshot snapshot = AlexandriaData.get();
        // With nothing disabled, the original list object itself is returned.
        if (!snapshot.hasDisabledItems()) {
            return originals;
        }
        // The new list holds the same offer objects, so changes made to a visible offer also reach
        // the merchant's original list.
        MerchantOffers visible = new MerchantOffers();
        for (MerchantOffer offer : originals) {
            if (!involvesDisabledItem(offer, snapshot)) {
                visible.add(offer);
            }
        }
        return visible;
    }

    public static boolean isDisabled(MerchantOffer offer) {
        AlexandriaSnapshot snapshot = AlexandriaData.get();
        return snapshot.hasDisabledItems() && involvesDisabledItem(offer, snapshot);
    }

    public static void onReload(MinecraftServer server, AlexandriaSnapshot before, AlexandriaSnapshot after) {
        // The sets are compared with equals, so only a change in their contents closes menus.
        if (before.disabledItems().equals(after.disabledItems())) {
            return; // disabled items unchanged: offers are unaffected
        }
        // close open merchant menus so reopening shows the recomputed offers
        server.m_6846_().m_11314_().forEach(player -> {
            if (player.f_36096_ instanceof MerchantMenu) {
                player.m_6915_();
                // Every player with an open merchant menu has it closed, but only dev team members
                // also get the explanation.
                if (DevTeamConfig.contains(player.m_36316_())) {
                    player.m_213846_(Component.m_237113_(
                        "[Alexandria] Item restrictions changed. Reopen the trader to see the updated offers."
                    ));
                }
            }
        });
    }

    private static boolean involvesDisabledItem(MerchantOffer offer, AlexandriaSnapshot snapshot) {
        // both costs and the result
        return snapshot.isDisabled(offer.m_45368_().m_41720_())
            || snapshot.isDisabled(offer.m_45352_().m_41720_())
            || snapshot.isDisabled(offer.m_45364_().m_41720_());
    }
}
