// Stand-in for Minecraft's language table: en_us values of the game's few keys the mods use, and of every mod's assets/<modid>/lang/en_us.json (mod ids read from each fabric.mod.json on the classpath).
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> table;

    private Language() {}

    public static synchronized String get(String key) {
        if (table == null) table = load();
        return table.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        // Only these three game keys exist here, so any other vanilla key comes back unchanged as
        // the key itself, where Minecraft's en_us table would translate it.
        map.put("gui.done", "Done");
        map.put("key.keyboard.left.alt", "Left Alt");
        map.put("key.keyboard.left.shift", "Left Shift");
        ClassLoader loader = Language.class.getClassLoader();
        try {
            for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
                String modId = read(modJson).get("id").getAsString();
                URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
                if (lang == null) continue;
                read(lang).entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
