// Stand-in for Minecraft's Text (class_2561): a literal or a translation key, resolved against the
// en_us language files found on the class path (assets/<namespace>/lang/en_us.json).
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_2561 {
    private static final Map<String, JsonObject> LANGUAGES = new ConcurrentHashMap<>();
    private final String key;
    private final String literal;

    private class_2561(String key, String literal) {
        this.key = key;
        this.literal = literal;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, null);
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(null, literal);
    }

    /** The translation key, or null for a literal. */
    public String key() {
        return key;
    }

    public String getString() {
        if (literal != null) return literal;
        // The game merges every namespace's language file; this stub looks only in the namespace
        // named by the key's first segment, then in minecraft.
        for (String ns : new String[] {key.substring(0, Math.max(0, key.indexOf('.'))), "minecraft"}) {
            JsonObject lang = LANGUAGES.computeIfAbsent(ns, class_2561::load);
            if (lang.has(key)) return lang.get(key).getAsString();
        }
        return key;
    }

    private static JsonObject load(String namespace) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return new JsonObject();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            return new JsonObject();
        }
    }
}
