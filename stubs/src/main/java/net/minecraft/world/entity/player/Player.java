// Stand-in for Minecraft's Player: profile, open menu and permission level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public AbstractContainerMenu f_36096_;
    private final GameProfile profile;
    private final int permissionLevel;

    public Player(Level level, GameProfile profile, int permissionLevel) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile m_36316_() { return profile; }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }
    /**
     * Minecraft also requires creative mode for this.
     */
    public boolean m_36337_() { return m_20310_(2); }
    /**
     * Minecraft returns the player to the inventory menu instead of null.
     */
    public void m_6915_() { f_36096_ = null; }
    public void m_7662_(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {}
}
