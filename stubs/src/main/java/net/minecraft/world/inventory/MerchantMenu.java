// Stand-in for Minecraft's MerchantMenu: an open trading screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager merchant;

    public MerchantMenu(AbstractVillager merchant) { this.merchant = merchant; }

    public AbstractVillager merchant() { return merchant; }
}
