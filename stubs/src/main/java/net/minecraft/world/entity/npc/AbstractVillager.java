// Stand-in for Minecraft's AbstractVillager: a merchant with a small fixed trade table.
package net.minecraft.world.entity.npc;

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
            offers.add(new MerchantOffer(new ItemStack(Items.byId("wheat"), 20), ItemStack.f_41583_, new ItemStack(Items.byId("emerald"))));
            offers.add(new MerchantOffer(new ItemStack(Items.byId("emerald")), ItemStack.f_41583_, new ItemStack(Items.byId("bread"), 6)));
            offers.add(new MerchantOffer(new ItemStack(Items.byId("emerald"), 7), new ItemStack(Items.byId("stick")), new ItemStack(Items.byId("iron_sword"))));
        }
        return offers;
    }

    public void m_6996_(MerchantOffer offer) { offer.increaseUses(); }

    /** The player opens this villager's trading screen. */
    public MerchantMenu openTradingScreen(Player player) {
        MerchantMenu menu = new MerchantMenu(this);
        player.f_36096_ = menu;
        return menu;
    }
}
