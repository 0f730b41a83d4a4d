// Stand-in for Minecraft's NBT Tag (compound, list and string kinds only).
package net.minecraft.nbt;

public interface Tag {
    byte getId();
    Tag m_6426_();
}
