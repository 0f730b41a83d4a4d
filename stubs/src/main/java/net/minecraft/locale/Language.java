// Stand-in for Minecraft's Language: English names of translation keys, read from assets/*/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> names = new HashMap<>();

    private Language() {
        try {
            // Merges every such file on the classpath, later ones overwriting keys; Minecraft's
            // default reads one file and rewrites %d and %f placeholders to %s.
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/minecraft/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    object.entrySet().forEach(e -> names.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language file", e);
        }
    }

    public static Language m_128107_() { return INSTANCE; }

    public String m_118919_(String key, String fallback) { return names.getOrDefault(key, fallback); }
}
