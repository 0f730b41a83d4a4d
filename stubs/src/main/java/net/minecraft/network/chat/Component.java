// Stand-in for Minecraft's Component: chat text with a style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public interface Component {
    String text();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent m_6881_();

    /** The plain text of this part and its siblings. */
    default String getString() {
        StringBuilder out = new StringBuilder(text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
    static MutableComponent m_237119_() { return new MutableComponent(""); }
    /**
     * Resolves to English text at once; Minecraft keeps the key and translates it when shown.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(Language.m_128107_().m_118919_(key, key));
    }

    final class Serializer {
        private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
        private static final ChatFormatting[] FLAG_CODES = {ChatFormatting.BOLD, ChatFormatting.ITALIC,
                ChatFormatting.UNDERLINE, ChatFormatting.STRIKETHROUGH, ChatFormatting.OBFUSCATED};

        private Serializer() {}

        public static MutableComponent m_130701_(String json) {
            try {
                JsonElement element = JsonParser.parseString(json);
                return element.isJsonNull() ? null : read(element);
            } catch (IllegalStateException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }

        private static MutableComponent read(JsonElement element) {
            if (element.isJsonPrimitive()) return Component.m_237113_(element.getAsString());
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                MutableComponent first = read(array.get(0));
                for (int i = 1; i < array.size(); i++) first.m_7220_(read(array.get(i)));
                return first;
            }
            if (!element.isJsonObject()) throw new JsonParseException("Don't know how to turn " + element + " into a Component");
            JsonObject object = element.getAsJsonObject();
            MutableComponent component;
            // Only text and translate parts are read here; Minecraft also reads score, selector,
            // keybind and nbt parts.
            if (object.has("text")) component = Component.m_237113_(object.get("text").getAsString());
            else if (object.has("translate")) component = Component.translatable(object.get("translate").getAsString());
            else throw new JsonParseException("Don't know how to turn " + element + " into a Component");
            Style style = Style.f_131099_;
            // Only named colours are read here; Minecraft also takes #RRGGBB values.
            if (object.has("color")) {
                ChatFormatting color = ChatFormatting.byName(object.get("color").getAsString());
                if (color == null || !color.isColor()) throw new JsonParseException("Invalid color " + object.get("color"));
                style = style.m_131140_(color);
            }
            for (int i = 0; i < FLAGS.length; i++) {
                if (object.has(FLAGS[i]) && object.get(FLAGS[i]).getAsBoolean()) style = style.m_131164_(FLAG_CODES[i]);
            }
            // This stub ignores clickEvent, hoverEvent and insertion; Minecraft reads them into
            // the style.
            component.m_6270_(style);
            if (object.has("extra")) {
                JsonArray extra = object.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                for (JsonElement part : extra) component.m_7220_(read(part));
            }
            return component;
        }
    }
}
