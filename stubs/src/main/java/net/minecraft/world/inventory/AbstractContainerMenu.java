// Stand-in for Minecraft's AbstractContainerMenu: the screen a player has open.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
