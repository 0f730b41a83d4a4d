/*
 * Works on lenient JSON text by character offsets without building a tree. It accepts #, // and
 * block comments, single quotes, = or => separators and ; between members. skipSpace, skipValue,
 * skipString and skipNested are shared cursors: each returns the index just past what it skipped,
 * or -1 on malformed input. root and members use them to report where each member's key and value
 * lie. apply splices replacement Edits into the text, which normalizeLongNumbers uses to rewrite
 * long numeric literals.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/** Locates members and values in lenient JSON text. */
final class JsonText {
    /**
     * Cheap prefilter: text without a run of twenty consecutive digits is returned unchanged
     * before any scanning.
     */
    private static final Pattern LONG_DIGITS = Pattern.compile("[0-9]{20}");
    private static final Pattern NUMBER = Pattern.compile("-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?");

    private JsonText() {}

    /** Rewrites numeric literals of twenty or more characters in scientific notation. */
    static String normalizeLongNumbers(String text) {
        if (!LONG_DIGITS.matcher(text).find()) return text;
        List<Edit> edits = new ArrayList<>();
        int i = 0;
        while ((i = skipSpace(text, i)) < text.length()) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                // An unterminated string makes offsets unreliable, so the whole text is returned
                // untouched.
                i = skipString(text, i); if (i < 0) return text;
            } else if (isLiteralEnd(c)) {
                i++;
            } else {
                int end = skipValue(text, i);
                int next = skipSpace(text, end);
                // A token followed by ':' or '=' is a member name, so it is never rewritten even
                // if it looks numeric.
                boolean key = next < text.length() && (text.charAt(next) == ':' || text.charAt(next) == '=');
                if (!key && end - i >= 20 && (c == '-' || (c >= '0' && c <= '9'))) {
                    String token = text.substring(i, end);
                    if (NUMBER.matcher(token).matches()) {
                        try {
                            BigDecimal number = new BigDecimal(token).stripTrailingZeros();
                            String digits = number.unscaledValue().abs().toString();
                            // Decimal exponent of the leading digit, for example
                            // 123456789012345678900 strips to unscaled 1234567890123456789 with
                            // scale -2, giving 19 + 2 - 1 = 20 and 1.234567890123456789e20;
                            // 0.000000000000000001 has unscaled 1 and scale 18, giving 1.0e-18.
                            long exponent = (long) digits.length() - number.scale() - 1L;
                            // Exponents that do not fit an int are left as written.
                            if (exponent >= Integer.MIN_VALUE && exponent <= Integer.MAX_VALUE) {
                                String scientific = (number.signum() < 0 ? "-" : "") + digits.charAt(0)
                                        + "." + (digits.length() > 1 ? digits.substring(1) : "0") + "e" + exponent;
                                edits.add(new Edit(i, end, scientific));
                            }
                        } catch (NumberFormatException | ArithmeticException ignored) {
                        }
                    }
                }
                i = end;
            }
        }
        return edits.isEmpty() ? text : apply(text, edits);
    }

    record Member(String name, int keyStart, int valueStart, int valueEnd) {}
    record Members(int close, List<Member> members) {
        /**
         * Returns the first member with that name, so a duplicated key resolves to its earliest
         * occurrence.
         */
        int indexOf(String name) {
            for (int i = 0; i < members.size(); i++) if (members.get(i).name().equals(name)) return i;
            return -1;
        }
        @Nullable Member get(String name) { int index = indexOf(name); return index < 0 ? null : members.get(index); }
    }
    record Edit(int start, int end, String text) {}

    /**
     * Sorts the edits by start and copies the text between them; if an edit starts before the
     * previous one ended, the edits overlap and null is returned. For "abcdef" with the edit (1,
     * 3, "X") the result is "aXdef".
     */
    @Nullable static String apply(String text, List<Edit> edits) {
        List<Edit> sorted = new ArrayList<>(edits); sorted.sort(Comparator.comparingInt(Edit::start));
        StringBuilder out = new StringBuilder(text.length() + 256 * sorted.size()); int copied = 0;
        for (Edit edit : sorted) {
            if (edit.start() < copied) return null;
            out.append(text, copied, edit.start()).append(edit.text()); copied = edit.end();
        }
        return out.append(text, copied, text.length()).toString();
    }

    @Nullable static Members root(String text) {
        // A leading byte order mark is skipped, and the first significant character must be '{' or
        // the result is null.
        int start = skipSpace(text, text.startsWith("\uFEFF") ? 1 : 0);
        return start < text.length() && text.charAt(start) == '{' ? members(text, start) : null;
    }

    /** Parses only an object's member locations. */
    @Nullable static Members members(String text, int open) {
        // Returns the index of the closing '}' with each member's name and offsets, or null on any
        // syntax error rather than a partial list.
        if (open < 0 || open >= text.length() || text.charAt(open) != '{') return null;
        List<Member> members = new ArrayList<>();
        int i = skipSpace(text, open + 1);
        if (i < text.length() && text.charAt(i) == '}') return new Members(i, members);
        while (i < text.length()) {
            int keyStart = i, keyEnd = skipValue(text, i);
            // The key token is decoded by name, so quoted and bare keys both yield their plain
            // text.
            String name = keyEnd < 0 ? null : name(text.substring(keyStart, keyEnd));
            if (name == null) return null;
            i = skipSpace(text, keyEnd);
            if (i >= text.length() || (text.charAt(i) != ':' && text.charAt(i) != '=')) return null;
            // Consumes both characters of "=>" so the value scan starts after the arrow.
            i += text.startsWith("=>", i) ? 2 : 1;
            int valueStart = skipSpace(text, i), valueEnd = skipValue(text, valueStart);
            if (valueEnd < 0) return null;
            members.add(new Member(name, keyStart, valueStart, valueEnd));
            i = skipSpace(text, valueEnd);
            if (i >= text.length()) return null;
            char c = text.charAt(i);
            if (c == '}') return new Members(i, members);
            if (c != ',' && c != ';') return null;
            i = skipSpace(text, i + 1);
        }
        // Running out of text before a closing brace means the object is incomplete.
        return null;
    }

    /** The start of each element of the array at {@code open}, or null on any syntax error. */
    @Nullable static List<Integer> elements(String text, int open) {
        if (open < 0 || open >= text.length() || text.charAt(open) != '[') return null;
        List<Integer> starts = new ArrayList<>();
        int i = skipSpace(text, open + 1);
        if (i < text.length() && text.charAt(i) == ']') return starts;
        while (i < text.length()) {
            int end = skipValue(text, i);
            if (end < 0) return null;
            starts.add(i);
            i = skipSpace(text, end);
            if (i >= text.length()) return null;
            if (text.charAt(i) == ']') return starts;
            if (text.charAt(i) != ',' && text.charAt(i) != ';') return null;
            i = skipSpace(text, i + 1);
        }
        return null;
    }

    /** Skips whitespace and line and block comments; an unclosed block comment runs to the end. */
    static int skipSpace(String text, int i) {
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) i++;
            else if (c == '#' || text.startsWith("//", i)) i = lineEnd(text, i);
            else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2); i = end < 0 ? text.length() : end + 2;
            } else break;
        }
        return i;
    }

    /** True when a region contains a comment outside string data. Invalid text is conservative. */
    static boolean hasComment(String text, int start, int end) {
        int i = start;
        while (i < end) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') { i = skipString(text, i); if (i < 0) return true; }
            else if (c == '#' || text.startsWith("//", i) || text.startsWith("/*", i)) return true;
            else i++;
        }
        return false;
    }

    /** Returns the end of a same-line trailing comment after the value, or the value end when there is none. */
    static int afterTrailingComment(String text, int valueEnd) {
        int i = valueEnd;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) i++;
        if (i < text.length() && (text.charAt(i) == '#' || text.startsWith("//", i))) return lineEnd(text, i);
        return valueEnd;
    }

    /** Returns the indentation before a position, or null when other text precedes it on its line. */
    @Nullable static String indentOf(String text, int position) {
        int start = position;
        while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
        return start == 0 || text.charAt(start - 1) == '\n' || text.charAt(start - 1) == '\r'
                ? text.substring(start, position) : null;
    }

    static int skipValue(String text, int i) {
        // Returns -1 at the end of the text or when no literal character is present, for example
        // when the position holds '}' or ','.
        if (i >= text.length()) return -1;
        char c = text.charAt(i);
        if (c == '"' || c == '\'') return skipString(text, i);
        if (c == '{' || c == '[') return skipNested(text, i);
        int end = i;
        while (end < text.length() && !isLiteralEnd(text.charAt(end))) end++;
        return end == i ? -1 : end;
    }

    private static int skipNested(String text, int open) {
        // Holds the expected closing brackets as a stack, so "{[}" fails at '}' because ']' was
        // expected.
        StringBuilder closers = new StringBuilder();
        int i = open;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') { i = skipString(text, i); if (i < 0) return -1; continue; }
            // Comments are skipped whole, so brackets and quotes inside them do not affect
            // nesting.
            if (c == '#' || text.startsWith("//", i) || text.startsWith("/*", i)) { i = skipSpace(text, i); continue; }
            if (c == '{' || c == '[') closers.append(c == '{' ? '}' : ']');
            else if (c == '}' || c == ']') {
                if (closers.isEmpty() || closers.charAt(closers.length() - 1) != c) return -1;
                closers.setLength(closers.length() - 1);
                if (closers.isEmpty()) return i + 1;
            }
            i++;
        }
        return -1;
    }

    private static int skipString(String text, int open) {
        char quote = text.charAt(open);
        for (int i = open + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash skips the following character, so an escaped quote does not end the
            // string.
            if (c == '\\') i++;
            else if (c == quote) return i + 1;
        }
        return -1;
    }

    private static int lineEnd(String text, int i) {
        while (i < text.length() && text.charAt(i) != '\n' && text.charAt(i) != '\r') i++;
        return i;
    }

    private static boolean isLiteralEnd(char c) {
        return switch (c) {
            // These characters end a bare literal; '/' and '#' are included so a comment right
            // after a value is not swallowed into it.
            case ' ', '\t', '\r', '\n', '\f', '#', '/', '{', '}', '[', ']', ',', ';', ':', '=', '\\' -> true;
            default -> false;
        };
    }

    @Nullable private static String name(String token) {
        // Wraps the token as an object key and lets Gson's lenient reader decode it; a token that
        // is not a valid name throws and yields null.
        try (JsonReader reader = new JsonReader(new StringReader("{" + token + ":0}"))) {
            reader.setLenient(true); reader.beginObject(); return reader.nextName();
        } catch (IOException | IllegalStateException e) {
            return null;
        }
    }
}
