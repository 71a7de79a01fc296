// Stand-in for MidnightLib's MidnightConfig: the @Entry static fields of a config class, read from and written to config/<modid>.json.
package eu.midnightdust.lib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MidnightConfig {
    private static final Map<String, Class<?>> CONFIGS = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry {
        String category() default "default";
        double min() default Double.MIN_NORMAL;
        double max() default Double.MAX_VALUE;
    }

    // Reads the file into the fields; writes it from the defaults when it is absent.
    public static void init(String modid, Class<?> config) {
        CONFIGS.put(modid, config);
        Path file = path(modid);
        if (!Files.exists(file)) {
            write(modid);
            return;
        }
        // A file that fails to read or parse makes init throw in this stub, while MidnightLib's
        // init catches the failure and writes the defaults instead.
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Field field : entries(config)) {
                if (json.has(field.getName())) field.set(null, GSON.fromJson(json.get(field.getName()), field.getType()));
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    public static void write(String modid) {
        Path file = path(modid);
        JsonObject json = new JsonObject();
        try {
            for (Field field : entries(CONFIGS.get(modid))) json.add(field.getName(), GSON.toJsonTree(field.get(null)));
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json));
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    private static Path path(String modid) { return FabricLoader.getInstance().getConfigDir().resolve(modid + ".json"); }

    private static List<Field> entries(Class<?> config) {
        return Arrays.stream(config.getFields()).filter(f -> f.isAnnotationPresent(Entry.class)).toList();
    }
}
