// Stand-in for Minecraft's ItemInput: a parsed item argument.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;

public record ItemInput(Item item) {
    public Item m_120979_() { return item; }
}
