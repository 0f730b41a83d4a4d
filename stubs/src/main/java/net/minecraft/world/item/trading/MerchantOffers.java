// Stand-in for Minecraft's MerchantOffers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.nbt.ListTag;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public ListTag m_45388_() {
        ListTag list = new ListTag();
        forEach(offer -> list.add(offer.m_45389_()));
        return list;
    }
}
