// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

/**
 * Lacks the slot type and index of Minecraft's enum.
 */
public enum EquipmentSlot {
    MAINHAND("mainhand"), OFFHAND("offhand"), FEET("feet"), LEGS("legs"), CHEST("chest"), HEAD("head");

    private final String name;

    EquipmentSlot(String name) { this.name = name; }

    public String m_20751_() { return name; }
}
