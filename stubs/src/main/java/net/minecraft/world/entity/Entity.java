// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Holds only type, level, custom name and a removed flag; Minecraft's Entity also tracks position,
 * synched data and much more.
 */
public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private Component customName;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level level() { return level; }
    public boolean m_8077_() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }

    /** The custom (name tag) name, else the type's English name. */
    public Component m_7755_() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public boolean m_20310_(int level) { return false; }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }
}
