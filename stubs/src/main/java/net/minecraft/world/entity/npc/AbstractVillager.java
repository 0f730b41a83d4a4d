// Stand-in for Minecraft's AbstractVillager: a merchant with a small fixed trade table.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AbstractVillager extends Mob {
    private MerchantOffers offers;

    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public MerchantOffers m_6616_() {
        if (offers == null) {
            offers = new MerchantOffers();
            m_7604_();
        }
        return offers;
    }

    /** Adds this villager's trades to its offers, as a new villager does. */
    protected void m_7604_() {
        MerchantOffers offers = m_6616_();
        offers.add(new MerchantOffer(new ItemStack(Items.byId("wheat"), 20), ItemStack.f_41583_, new ItemStack(Items.byId("emerald"))));
        offers.add(new MerchantOffer(new ItemStack(Items.byId("emerald")), ItemStack.f_41583_, new ItemStack(Items.byId("bread"), 6)));
        offers.add(new MerchantOffer(new ItemStack(Items.byId("emerald"), 7), new ItemStack(Items.byId("stick")), new ItemStack(Items.byId("iron_sword"))));
    }

    /** Saves the villager's offers with the entity. */
    public void m_7380_(CompoundTag tag) {
        MerchantOffers offers = m_6616_();
        if (!offers.isEmpty()) tag.put("Offers", offers.m_45388_());
    }

    public void m_6996_(MerchantOffer offer) { offer.increaseUses(); }

    /** The player opens this villager's trading screen, and the offers are sent to it. */
    public void m_45301_(Player player, Component name, int level) {
        player.f_36096_ = new MerchantMenu(this);
        MerchantOffers offers = m_6616_();
        if (!offers.isEmpty()) player.m_7662_(0, offers, level, 0, false, false);
    }
}
