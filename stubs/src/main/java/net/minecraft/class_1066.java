// Stand-in for Minecraft's downloaded-pack source (class_1066): local packs by id and path, handed to
// its pack manager, with a feedback callback that a load future can wrap.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class class_1066 {
    private final class_9044 field_47598 = new class_9044();
    private class_9039 field_47601 = (id, loaded) -> { };

    public void method_55524(UUID id, Path path) {
        if (!Files.isRegularFile(path)) throw new IllegalArgumentException("Not a pack file: " + path);
        field_47598.add(id, path, field_47601);
    }

    /** Wraps the feedback callback; the future completes when that pack has loaded or failed. */
    public CompletableFuture<Void> method_55532(UUID id) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        class_9039 previous = field_47601;
        field_47601 = (packId, loaded) -> {
            previous.onFinish(packId, loaded);
            if (!packId.equals(id)) return;
            if (loaded) future.complete(null);
            else future.completeExceptionally(new IllegalStateException("Pack " + id + " failed to load"));
        };
        return future;
    }

    public void method_55520(UUID id) {
        field_47598.remove(id);
    }
}
