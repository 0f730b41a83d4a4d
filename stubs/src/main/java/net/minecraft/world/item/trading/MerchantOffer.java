// Stand-in for Minecraft's MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
    }

    public ItemStack m_45352_() { return costA; }
    public ItemStack m_45364_() { return costB; }
    public ItemStack m_45368_() { return result; }
    public int getUses() { return uses; }
    public void increaseUses() { uses++; }

    /** The offer as saved; the stand-in saves each stack as its text. */
    public CompoundTag m_45389_() {
        // Saves only the three stacks, as text; the game saves full item tags plus uses, limits
        // and prices.
        CompoundTag tag = new CompoundTag();
        tag.put("buy", new StringTag(costA.toString()));
        tag.put("buyB", new StringTag(costB.toString()));
        tag.put("sell", new StringTag(result.toString()));
        return tag;
    }
}
