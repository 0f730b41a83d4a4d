// Stand-in for Minecraft's Level: a side flag and the entities it holds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class Level {
    protected final List<Entity> entities = new ArrayList<>();
    private final boolean clientSide;

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean m_5776_() { return clientSide; }
    public RegistryAccess m_9598_() { return RegistryAccess.BUILT_IN; }
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
