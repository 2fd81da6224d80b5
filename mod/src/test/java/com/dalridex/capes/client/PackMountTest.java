/*
 * Tests TrustedPackMount through the game's downloaded-pack manager: mounts queue and run one at a
 * time on client tasks, a bad pack fails only its own future, an exception thrown by a mount fails
 * the queue until reset, and unmount or disconnect cancel. CLIENT.runTasks drives each queued
 * step.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalridex.capes.client.mixin.DownloadedPackSourceAccessor;
import com.dalridex.capes.client.mixin.ServerPackManagerAccessor;
import com.dalridex.capes.client.resources.TrustedPackMount;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_1934;
import net.minecraft.class_9044;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: the trusted pack mount, through the game's downloaded-pack source. */
class PackMountTest {
    @TempDir
    Path dir;
    /**
     * Read through an accessor mixin so the tests can look at loaded packs and the prompt status.
     */
    private final class_9044 manager = ((DownloadedPackSourceAccessor) CLIENT.method_1516()).itd$getManager();

    @BeforeEach
    void joinServer() {
        join(class_1934.field_9215);
    }

    /**
     * A zip holding one empty pack.mcmeta entry.
     */
    private Path zip(String name) throws Exception {
        Path path = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(path))) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
        }
        return path;
    }

    /**
     * The handler turns the failure into a value, so join hands back the throwable rather than
     * throwing it.
     */
    private static Throwable failure(CompletableFuture<Void> mount) {
        assertTrue(mount.isCompletedExceptionally());
        return mount.handle((unused, error) -> error).join();
    }

    @Test
    void mountsRunOneAfterAnotherAndAFailedPackFailsOnlyItsOwn() throws Exception {
        // Mounting must leave the manager's pack prompt status as it was, checked at the end.
        class_9044.class_9047 status = ((ServerPackManagerAccessor) manager).itd$getPackPromptStatus();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        Path notZip = Files.writeString(dir.resolve("broken.zip"), "not a zip");
        CompletableFuture<Void> first = TrustedPackMount.mount(a, zip("a.zip"));
        CompletableFuture<Void> broken = TrustedPackMount.mount(b, notZip);
        CompletableFuture<Void> last = TrustedPackMount.mount(c, zip("c.zip"));
        CLIENT.runTasks();
        assertNull(first.get());
        // A file that is not a zip fails with IllegalStateException, while the mounts before and
        // after it still load.
        assertInstanceOf(IllegalStateException.class, failure(broken));
        assertNull(last.get());
        assertTrue(manager.loaded.keySet().containsAll(List.of(a, c)));
        assertEquals(status, ((ServerPackManagerAccessor) manager).itd$getPackPromptStatus());
    }

    @Test
    void unmountCancelsAQueuedMountAndRemovesAMountedPack() throws Exception {
        UUID mounted = UUID.randomUUID(), queued = UUID.randomUUID();
        CompletableFuture<Void> first = TrustedPackMount.mount(mounted, zip("m.zip"));
        CLIENT.runTasks();
        assertNull(first.get());
        // The busy mount is active when the next one queues, so the unmount finds that one queued.
        CompletableFuture<Void> busy = TrustedPackMount.mount(UUID.randomUUID(), zip("busy.zip"));
        CompletableFuture<Void> cancelled = TrustedPackMount.mount(queued, zip("q.zip"));
        // Unmounting a queued pack cancels its future, and unmounting a loaded one removes it from
        // the manager.
        TrustedPackMount.unmount(queued);
        TrustedPackMount.unmount(mounted);
        CLIENT.runTasks();
        assertNull(busy.get());
        assertInstanceOf(CancellationException.class, failure(cancelled));
        assertFalse(manager.loaded.containsKey(mounted));
        assertFalse(manager.loaded.containsKey(queued));
    }

    @Test
    void aMountThatThrowsFailsTheQueueAndLaterMountsUntilReset() throws Exception {
        CompletableFuture<Void> missing = TrustedPackMount.mount(UUID.randomUUID(), dir.resolve("missing.zip"));
        CompletableFuture<Void> queued = TrustedPackMount.mount(UUID.randomUUID(), zip("q.zip"));
        CLIENT.runTasks();
        Throwable error = failure(missing);
        // A missing file throws IllegalArgumentException; the queued mount and any later one fail
        // with that same throwable.
        assertInstanceOf(IllegalArgumentException.class, error);
        assertSame(error, failure(queued));
        CompletableFuture<Void> later = TrustedPackMount.mount(UUID.randomUUID(), zip("later.zip"));
        CLIENT.runTasks();
        assertSame(error, failure(later));

        // After reset, mounts succeed again.
        TrustedPackMount.reset();
        CompletableFuture<Void> again = TrustedPackMount.mount(UUID.randomUUID(), zip("again.zip"));
        CLIENT.runTasks();
        assertNull(again.get());
    }

    @Test
    void disconnectCancelsTheActiveAndQueuedMounts() throws Exception {
        CompletableFuture<Void> active = TrustedPackMount.mount(UUID.randomUUID(), zip("a.zip"));
        CompletableFuture<Void> queued = TrustedPackMount.mount(UUID.randomUUID(), zip("b.zip"));
        // The disconnect reaches the client thread after the first mount has started.
        CLIENT.execute(CLIENT::disconnect);
        CLIENT.runTasks();
        // Both the mount that has started and the one behind it end cancelled.
        assertInstanceOf(CancellationException.class, failure(active));
        assertInstanceOf(CancellationException.class, failure(queued));
    }
}
