// Stand-in for Minecraft's I18n (intermediary class_1074): the language table of every fabric.mod.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_1074 {
    private static Map<String, String> table;

    public static String method_4662(String key, Object... args) {
        String format = table().get(key);
        // A malformed format throws here; Minecraft catches that and returns a format-error text.
        return format == null ? key : String.format(format, args);
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        // Only each mod's en_us.json is loaded, never vanilla keys or other languages.
        table = new HashMap<>();
        ClassLoader loader = class_1074.class.getClassLoader();
        try {
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                String id = read(mod.openStream()).getAsJsonObject().get("id").getAsString();
                InputStream lang = loader.getResourceAsStream("assets/" + id + "/lang/en_us.json");
                if (lang == null) continue;
                read(lang).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return table;
    }

    private static JsonElement read(InputStream in) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
