/*
 * Turns the display_name text of config entries into chat components. read() checks the raw JSON
 * field and returns the text to keep, or null to keep the normal name. It adds problems for wrong
 * types, oversized text and text that looks like a JSON component but fails. parse() later renders
 * kept text: text matching LOOKS_LIKE_JSON is tried as a component first, and anything else,
 * including JSON that fails, is built from & formatting codes. jsonProblem() and parse() make the
 * same serializer call, so a value reported as invalid is one that parse() shows as plain text.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and renders {@code "display_name"} fields: JSON text components or plain text with {@code &} codes.
 */
public final class DisplayNames {
    /**
     * Upper bound on the raw length in UTF-16 chars, matching the 32,767 stated in the README.
     * Object and array values are measured after being turned into JSON text.
     */
    public static final int MAX_LENGTH = 32767;
    /** Looks like a JSON text component: an object, or an array opened by a string, object or array. */
    private static final Pattern LOOKS_LIKE_JSON = Pattern.compile("^\\s*(\\{|\\[\\s*[\"{\\[])");
    /** Gson's position in an error message, e.g. {@code "at line 1 column 13"}. */
    private static final Pattern GSON_POSITION = Pattern.compile("line (\\d+) column (\\d+)");

    private DisplayNames() {}

    /**
     * Reads a {@code display_name} field.
     *
     * @return the text, or {@code null} when the field is absent, blank or invalid.
     */
    public static @Nullable String read(@Nullable JsonElement value, String where, List<String> problems) {
        // A missing field and an explicit JSON null both mean keep the normal name, with no
        // problem recorded.
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Strings are taken as written. Objects and arrays are turned back into compact JSON text
        // so parse() can try them as a component. Numbers and booleans leave raw null.
        String raw = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString()
            : value.isJsonObject() || value.isJsonArray() ? value.toString() : null;
        if (raw == null) {
            problems.add(where + ": \"display_name\" must be text (found " + value + "), name not changed");
            return null;
        }
        // Length is checked before blankness, so an oversized run of spaces is reported rather
        // than silently ignored.
        if (raw.length() > MAX_LENGTH) {
            problems.add(where + ": \"display_name\" exceeds " + MAX_LENGTH + " characters, name not changed");
            return null;
        }
        // Blank text such as "" or "   " means keep the normal name, with no problem recorded.
        if (raw.isBlank()) {
            return null;
        }
        String problem = jsonProblem(raw);
        // Invalid JSON is only a warning: the raw text is still returned, and parse() falls back
        // to & codes for it.
        if (problem != null) {
            problems.add(where + ": \"display_name\" looks like a JSON text component but " + problem
                + ", shown as plain text");
        }
        return raw;
    }

    /** Renders a {@code display_name}: a JSON text component when it is one, otherwise plain text with {@code &} codes. */
    public static Component parse(String raw) {
        // Only text shaped like JSON is tried as a component. For example, "[Legendary] Blade" has
        // a letter after the bracket, fails the pattern and goes straight to & codes, while
        // {"text":"Soul Blade"} is tried.
        if (LOOKS_LIKE_JSON.matcher(raw).find()) {
            try {
                // The text is trimmed before the serializer call, so leading spaces allowed by the
                // pattern do not matter. A null result falls through to plain text.
                MutableComponent component = Component.Serializer.m_130701_(raw.trim());
                if (component != null) {
                    return component;
                }
            } catch (JsonParseException ignored) {
                // Shown as plain text instead; the reader reports the problem.
            }
        }
        // Reached for plain text and for JSON-shaped text whose serializer call returned null or
        // threw.
        return fromLegacyCodes(raw);
    }

    /** Why {@code raw} is not a valid JSON text component, or {@code null} when it is not meant to be one or it is valid. */
    public static @Nullable String jsonProblem(String raw) {
        // Text that does not start like JSON is never a problem, even if it contains braces later
        // on, as in "Blade {II}".
        if (!LOOKS_LIKE_JSON.matcher(raw).find()) {
            return null;
        }
        try {
            // A null result is reported as "is empty", matching the fall-through in parse().
            return Component.Serializer.m_130701_(raw.trim()) == null ? "is empty" : null;
        } catch (JsonParseException e) {
            Matcher position = GSON_POSITION.matcher(String.valueOf(e.getMessage()));
            return position.find() ? "is not valid JSON (line " + position.group(1) + ", column " + position.group(2) + ")"
                : "is not valid JSON";
        }
    }

    /** Builds a component from {@code &} formatting codes such as {@code &0}-{@code &f} colours, {@code &l &o &n &m} styles and {@code &r} reset. */
    private static MutableComponent fromLegacyCodes(String raw) {
        MutableComponent root = Component.m_237119_();
        // segment buffers text that shares the current style until a code or the end of the string
        // flushes it into root.
        StringBuilder segment = new StringBuilder();
        Style style = Style.f_131099_;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A code needs an '&' followed by a character the lookup maps to a formatting.
            // Otherwise, including a trailing '&' or an unknown letter such as "&z", the '&' is
            // kept as ordinary text.
            ChatFormatting code = c == '&' && i + 1 < raw.length() ? ChatFormatting.m_126645_(raw.charAt(i + 1)) : null;
            if (code == null) {
                segment.append(c);
                continue;
            }
            // Flushes the text gathered so far with the old style before the style changes, so
            // each code affects only what follows it.
            appendSegment(root, segment, style);
            // The style is updated from the current one, so codes accumulate. For "&5&lSoul", each
            // code flushes an empty segment, the style is updated twice, and "Soul" is flushed at
            // the end with the resulting style.
            style = style.m_131164_(code);
            // Skips the code character so it is not read again as text.
            i++;
        }
        // Emits the text after the last code, or the whole string when it has no codes.
        appendSegment(root, segment, style);
        return root;
    }

    private static void appendSegment(MutableComponent root, StringBuilder segment, Style style) {
        // Empty segments are skipped, so consecutive codes or a leading code add no empty parts to
        // root.
        if (!segment.isEmpty()) {
            root.m_7220_(Component.m_237113_(segment.toString()).m_6270_(style));
            // Empties the shared builder so the next segment starts fresh; fromLegacyCodes reuses
            // one StringBuilder for every segment.
            segment.setLength(0);
        }
    }
}
