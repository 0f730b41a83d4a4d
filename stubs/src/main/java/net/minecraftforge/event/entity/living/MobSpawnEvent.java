// Stand-in for Forge's MobSpawnEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
    private final Mob mob;

    protected MobSpawnEvent(Mob mob) { this.mob = mob; }

    public Mob getEntity() { return mob; }

    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        /**
         * Only mob and spawn type; Forge's adds level, position, difficulty and spawn data.
         */
        public FinalizeSpawn(Mob mob, MobSpawnType spawnType) {
            super(mob);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }
        public boolean isSpawnCancelled() { return spawnCancelled; }
        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    }
}
