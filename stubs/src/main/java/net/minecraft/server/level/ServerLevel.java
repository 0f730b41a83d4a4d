// Stand-in for Minecraft's ServerLevel: entities join through Forge's join event, mobs spawn through FinalizeSpawn.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public Iterable<Entity> m_8583_() { return List.copyOf(entities); }

    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Creates a mob, lets FinalizeSpawn refuse it, then adds it; null when it did not spawn. */
    public <T extends Mob> T spawn(EntityType<T> type, MobSpawnType reason, boolean baby) {
        T mob = type.m_20615_(this);
        mob.setSpawnType(reason);
        mob.setBaby(baby);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, reason);
        // Cancelling the event is ignored here; in Forge it skips the mob's own spawn setup, while
        // only the spawn-cancelled flag stops the spawn.
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) return null;
        return addFreshEntity(mob) ? mob : null;
    }
}
