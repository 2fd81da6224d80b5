/*
 * Requests from mount join a FIFO queue inside tasks posted with method_63588, and drain promotes
 * at most one of them to active at a time. When that request's feedback future completes, finish
 * runs in another posted task, clears active and drains again. A generation counter, bumped by
 * disconnect and reset, is stamped on every request and captured by every posted task, so work
 * from an older session is cancelled or skipped. The owned set records the pack ids pushed here,
 * so that unmount and reset remove only those packs from the source.
 */
package com.dalridex.capes.client.resources;

import com.dalridex.capes.client.mixin.DownloadedPackSourceAccessor;
import com.dalridex.capes.client.mixin.ServerPackManagerAccessor;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1066;
import net.minecraft.class_310;
import net.minecraft.class_9039;
import net.minecraft.class_9044;

/**
 * Mounts verified resource packs through the vanilla downloaded-pack source, one at a time on the
 * client thread. Unmounting cancels a queued or active mount and detaches its installation feedback.
 * After any failure while mounting, further mounts fail until the session is reset or disconnected.
 */
public final class TrustedPackMount {
    /**
     * Guards init so the disconnect handler is registered at most once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    private static final ArrayDeque<Request> waiting = new ArrayDeque<>();
    private static final Set<UUID> owned = new HashSet<>();
    /**
     * Session counter; it is volatile because mount, unmount and reset read or bump it on the
     * caller's thread before their tasks run.
     */
    private static volatile long generation;
    /**
     * The one request whose pack push is in flight; null when idle.
     */
    private static Request active;
    /**
     * Sticky failure: once set, queued and new mounts fail with it until clearState runs on
     * disconnect or reset.
     */
    private static Throwable unavailableUntilDisconnect;

    private TrustedPackMount() {}

    public static void init() {
        if (!initialized.compareAndSet(false, true)) return;
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Bumping first makes tasks already posted by mount, unmount or reset see a stale
            // session and do nothing.
            generation++;
            clearState(new CancellationException("Disconnected while mounting ITD resources"));
        });
    }

    /** Advances the generation immediately; owned packs are removed later on the client thread. */
    public static void reset() {
        long session = ++generation;
        class_310.method_1551().method_63588(() -> {
            // A later reset or disconnect supersedes this one.
            if (session != generation) return;
            // Detaching must happen before clearState nulls active.
            if (active != null) detachFeedback(active);
            // Copied because clearState empties owned before the removal loop below.
            Set<UUID> previous = Set.copyOf(owned);
            clearState(new CancellationException("Resource session reset"));
            class_1066 source = class_310.method_1551().method_1516();
            for (UUID id : previous) source.method_55520(id);
        });
    }

    private static void clearState(CancellationException gone) {
        if (active != null) {
            // Completed here; a later finish for it returns early because active no longer matches
            // it.
            active.cancelled = true;
            active.result.completeExceptionally(gone);
            active = null;
        }
        for (Request request : waiting) request.result.completeExceptionally(gone);
        waiting.clear();
        owned.clear();
        unavailableUntilDisconnect = null;
    }

    public static CompletableFuture<Void> mount(UUID id, Path verifiedZip) {
        // Fails at once rather than posting a task for a request that cannot be used.
        if (id == null || verifiedZip == null) return CompletableFuture.failedFuture(new NullPointerException("id/verifiedZip"));
        if (!initialized.get()) return CompletableFuture.failedFuture(new IllegalStateException("TrustedPackMount.init() not called"));

        // Captures the current generation; the path is made absolute and normalized before the
        // push.
        Request request = new Request(id, verifiedZip.toAbsolutePath().normalize(), generation);
        class_310 mc = class_310.method_1551();
        mc.method_63588(() -> {
            // The session may have changed between the call and this task; a null method_1562()
            // result is treated as a changed connection.
            if (request.generation != generation || mc.method_1562() == null) {
                request.result.completeExceptionally(new CancellationException("Connection changed before resource mount"));
            } else if (unavailableUntilDisconnect != null) {
                request.result.completeExceptionally(unavailableUntilDisconnect);
            } else {
                waiting.addLast(request);
                drain();
            }
        });
        return request.result;
    }

    public static void unmount(UUID id) {
        if (id == null) return;
        long session = generation;
        class_310 mc = class_310.method_1551();
        mc.method_63588(() -> {
            if (session != generation) return;
            // Every queued request with this id is cancelled, so duplicates queued for one id all
            // go.
            waiting.removeIf(request -> {
                if (!request.id.equals(id)) return false;
                request.cancelled = true;
                request.result.completeExceptionally(new CancellationException("Resource mount cancelled"));
                return true;
            });
            if (active != null && active.id.equals(id)) {
                active.cancelled = true;
                active.result.completeExceptionally(new CancellationException("Resource mount cancelled"));
                // If another callback replaced ours, restoring would drop it, so further mounts
                // are blocked instead.
                if (!detachFeedback(active)) {
                    unavailableUntilDisconnect = new IllegalStateException("Resource feedback changed during cancellation");
                }
                active = null;
            }
            // Only packs pushed by this class are removed from the source.
            if (owned.remove(id)) class_310.method_1551().method_1516().method_55520(id);
            // Starts the next queued request, since the active slot may just have been freed.
            drain();
        });
    }

    private static void drain() {
        // One mount at a time; finish and unmount call drain again once the active slot frees.
        if (active != null) return;
        if (unavailableUntilDisconnect != null) {
            for (Request request : waiting) request.result.completeExceptionally(unavailableUntilDisconnect);
            waiting.clear();
            return;
        }
        Request request = waiting.pollFirst();
        if (request == null) return;
        // A stale request is failed and the next is tried by recursion, one level per stale
        // request.
        if (request.generation != generation || class_310.method_1551().method_1562() == null) {
            request.result.completeExceptionally(new CancellationException("Connection changed before resource mount"));
            drain();
            return;
        }

        active = request;
        class_1066 source = class_310.method_1551().method_1516();
        try {
            request.source = (DownloadedPackSourceAccessor) source;
            class_9044 manager = request.source.itd$getManager();
            ServerPackManagerAccessor policy = (ServerPackManagerAccessor) manager;
            // Saved before any change so the finally block can restore it.
            class_9044.class_9047 previous = policy.itd$getPackPromptStatus();
            // The callback is read before and after method_55532 so detachFeedback can tell this
            // request's callback apart from one set by other code.
            request.previousFeedback = request.source.itd$getPackFeedback();
            CompletableFuture<Void> feedback = source.method_55532(request.id);
            request.installedFeedback = request.source.itd$getPackFeedback();
            // The feedback future may complete on another thread, so finish is posted back through
            // method_63588.
            feedback.whenComplete((unused, failure) -> class_310.method_1551().method_63588(() -> finish(request, failure)));

            // Recorded before the push, so a failure during the push still removes the pack in the
            // catch block.
            owned.add(request.id);
            try {
                // The prompt status is forced to field_47648 only for the push, and the finally
                // block restores it even if the push throws.
                policy.itd$setPackPromptStatus(class_9044.class_9047.field_47648);
                source.method_55524(request.id, request.path);
            } finally {
                policy.itd$setPackPromptStatus(previous);
            }
        } catch (Throwable error) {
            // Undoes feedback and ownership, then poisons the session: this request and every
            // queued one fail with the same error.
            detachFeedback(request);
            if (owned.remove(request.id)) {
                try { source.method_55520(request.id); } catch (Throwable cleanupError) { error.addSuppressed(cleanupError); }
            }
            unavailableUntilDisconnect = error;
            request.result.completeExceptionally(error);
            for (Request next : waiting) next.result.completeExceptionally(error);
            waiting.clear();
        }
    }

    /**
     * Restores the feedback callback that was in place before the request was installed.
     * Returns false if the callback was replaced by something other than this request's own.
     */
    private static boolean detachFeedback(Request request) {
        // Nothing was installed yet, so there is nothing to restore.
        if (request.source == null || request.installedFeedback == null) return true;
        var current = request.source.itd$getPackFeedback();
        // The earlier callback is already back in place.
        if (current == request.previousFeedback) return true;
        if (current != request.installedFeedback) return false;
        request.source.itd$setPackFeedback(request.previousFeedback);
        return true;
    }

    private static void finish(Request request, Throwable error) {
        // Ignores completions from an older session, or for a request that unmount or clearState
        // already dropped.
        if (request.generation != generation || active != request) return;
        active = null;
        if (error != null) {
            // A failed pack is no longer counted as owned, so unmount and reset will not try to
            // remove it.
            owned.remove(request.id);
            request.result.completeExceptionally(error);
        } else if (!request.cancelled) {
            // A cancelled request was already completed when it was cancelled.
            request.result.complete(null);
        }
        drain();
    }

    private static final class Request {
        final UUID id;
        final Path path;
        final long generation;
        final CompletableFuture<Void> result = new CompletableFuture<>();
        /**
         * Set by drain; null means the request never got as far as installing feedback.
         */
        DownloadedPackSourceAccessor source;
        class_9039 previousFeedback, installedFeedback;
        boolean cancelled;

        Request(UUID id, Path path, long generation) {
            this.id = id;
            this.path = path;
            this.generation = generation;
        }
    }
}
