// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) { this.text = text; }

    @Override public String text() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text);
        copy.style = style;
        for (Component sibling : siblings) copy.siblings.add(sibling.m_6881_());
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) { return m_6270_(style.m_131164_(formatting)); }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return m_6270_(change.apply(style)); }

    /**
     * Gives the plain text, where Minecraft's toString shows the contents, the siblings and the
     * style.
     */
    @Override public String toString() { return getString(); }
}
