// Stand-in for Minecraft's server resource-pack manager (class_9044): a pack added while the prompt
// status is "allowed" loads when it is a zip and fails otherwise; under another status it waits for
// the player's answer to a prompt, which this stand-in never shows.
package net.minecraft;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipFile;

public class class_9044 {
    public enum class_9047 {
        field_47647, field_47648
    }

    class_9047 field_47633 = class_9047.field_47647;
    private final Map<UUID, Path> waiting = new LinkedHashMap<>();
    /** Packs that loaded. */
    public final Map<UUID, Path> loaded = new LinkedHashMap<>();

    void add(UUID id, Path path, class_9039 feedback) {
        if (field_47633 == class_9047.field_47648) load(id, path, feedback);
        else waiting.put(id, path);
    }

    private void load(UUID id, Path path, class_9039 feedback) {
        try (ZipFile zip = new ZipFile(path.toFile())) {
            loaded.put(id, path);
            feedback.onFinish(id, true);
        } catch (Exception e) {
            feedback.onFinish(id, false);
        }
    }

    void remove(UUID id) {
        waiting.remove(id);
        loaded.remove(id);
    }
}
