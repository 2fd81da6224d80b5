// Stand-in for Minecraft's MinecraftClient (class_310): the client singleton with a task queue that
// the host drains on its own thread, the current screen, the local player once joined, and the
// managers the mod reaches. join/disconnect/runTasks/render/click are the host's part.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 implements Executor {
    private static class_310 instance;
    public final int width, height;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1060 textures = new class_1060();
    private final class_898 renderers = new class_898();
    private final class_1066 packs = new class_1066();
    private class_634 connection;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_636 field_1761;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_63588(Runnable task) {
        execute(task);
    }

    /** Runs the queued tasks, including those they queue. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, width, height);
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_898 method_1561() {
        return renderers;
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1066 method_1516() {
        return packs;
    }

    /** Joins a server as a local player with the given id and game mode. */
    public void join(UUID player, class_1934 mode) {
        if (connection != null) disconnect();
        connection = new class_634(this);
        field_1724 = new class_746(player);
        field_1761 = new class_636(mode);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection, this);
    }

    public void disconnect() {
        class_634 old = connection;
        connection = null;
        field_1724 = null;
        field_1761 = null;
        method_1507(null);
        if (old != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old, this);
    }

    /** Draws the current screen into a new frame. */
    public class_332 render(BufferedImage frame, int mouseX, int mouseY) {
        class_332 g = new class_332(frame);
        if (field_1755 != null) field_1755.method_25394(g, mouseX, mouseY, 0);
        return g;
    }

    public boolean click(double x, double y, int button) {
        return field_1755 != null && field_1755.method_25402(new class_11909(x, y, button), false);
    }
}
