// Stand-in for Minecraft's MerchantMenu: an open trading screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager merchant;
    /** The offers the player's screen shows, as the server sent them. */
    public MerchantOffers shown = new MerchantOffers();

    public MerchantMenu(AbstractVillager merchant) { this.merchant = merchant; }

    public MerchantOffers m_40075_() { return merchant.m_6616_(); }

    /** The player picks the offer at this index of the screen and takes its result. */
    public ItemStack trade(int index) {
        MerchantOffer offer = m_40075_().get(index);
        merchant.m_6996_(offer);
        return offer.m_45368_();
    }
}
