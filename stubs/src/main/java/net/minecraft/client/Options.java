// Stand-in for Minecraft's Options: the "operator items tab" switch.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>(false);

    public OptionInstance<Boolean> m_257871_() { return operatorItemsTab; }
}
