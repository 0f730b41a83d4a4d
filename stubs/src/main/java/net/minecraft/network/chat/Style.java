// Stand-in for Minecraft's Style: colour, formatting flags and events of a text part.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Two styles with the same colour, flags and events are not equal here, since equals is not
 * overridden; Minecraft's Style compares them by value.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class), null, null);
    private final ChatFormatting color;
    private final Set<ChatFormatting> flags;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Set<ChatFormatting> flags, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.flags = flags;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** Applies a legacy code: a colour resets the flags, reset clears everything. */
    public Style m_131164_(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) return f_131099_;
        if (formatting.isColor()) return new Style(formatting, EnumSet.noneOf(ChatFormatting.class), clickEvent, hoverEvent);
        Set<ChatFormatting> more = flags.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(flags);
        more.add(formatting);
        return new Style(color, more, clickEvent, hoverEvent);
    }

    public Style m_131140_(ChatFormatting color) { return new Style(color, flags, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent event) { return new Style(color, flags, event, hoverEvent); }
    public Style m_131144_(HoverEvent event) { return new Style(color, flags, clickEvent, event); }

    public ChatFormatting getColor() { return color; }
    public boolean has(ChatFormatting flag) { return flags.contains(flag); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
