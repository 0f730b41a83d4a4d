// Stand-in for Minecraft's Mob, with Forge's spawn type.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;
    private boolean baby;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnType(MobSpawnType spawnType) { this.spawnType = spawnType; }
    public boolean m_6162_() { return baby; }
    /**
     * Kept for any mob; Minecraft's base Mob ignores it.
     */
    public void setBaby(boolean baby) { this.baby = baby; }
}
