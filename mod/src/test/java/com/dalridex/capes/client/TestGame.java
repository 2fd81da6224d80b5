/*
 * Starts the capes client once per JVM and gives tests the tools to drive it. The static
 * initializer creates a temporary folder, starts a loopback file server over it, and sets
 * itdcapes.baseUrl to that server's address before Example.launch runs the mod's entrypoints.
 * Tests then write catalog, cape JSON and PNG files into the folder and feed syncs in through
 * push. They use await, which runs queued client tasks every 5 ms for up to 5 seconds, to wait for
 * results. The folder, the server's request log and the client last as long as the class, so files
 * and logged paths from one test are still there in the next.
 */
package com.dalridex.capes.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.dalridex.capes.stub.CapesServer;
import com.dalridex.capes.stub.Example;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.class_1934;
import net.minecraft.class_310;

/** The mod started once, as the example host starts it, against a capes server on a loopback port. */
final class TestGame {
    static final Path DATA;
    static final CapesServer SERVER;
    static final class_310 CLIENT;

    static {
        try {
            DATA = Files.createTempDirectory("itdcapes");
            // Port 0 lets the system pick a free port, and base() reports the port that was
            // actually bound.
            SERVER = new CapesServer(0, DATA);
            System.setProperty("itdcapes.baseUrl", SERVER.base());
            CLIENT = Example.launch();
        } catch (Exception e) {
            // If any step fails, class initialization fails, and every later use of TestGame in
            // the JVM gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestGame() {
    }

    static UUID join(class_1934 mode) {
        UUID player = UUID.randomUUID();
        CLIENT.join(player, mode);
        return player;
    }

    /** Runs the client's tasks until the condition holds. */
    static void await(BooleanSupplier condition) {
        // The tasks run before each check, so even a condition that is already true lets one batch
        // of client tasks run first.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            CLIENT.runTasks();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        fail("condition not met in time");
    }

    /** The server pushes a sync; the client handles it. */
    static void push(String json) {
        // Pushed JSON skips the server, which only rewrites ${base} in the .json files it serves,
        // so the substitution has to happen here.
        CLIENT.method_1562().push(new ItdCapesNet.SyncPayload(json.replace("${base}", SERVER.base())));
        // Runs the queued client tasks so that anything the push left for the client thread
        // finishes before this returns.
        CLIENT.runTasks();
    }

    static long requests(String path) {
        // Takes a path without the leading slash and counts exact matches. For example,
        // requests("catalog.json") counts logged "/catalog.json" entries, and the count covers the
        // whole run.
        return SERVER.requests.stream().filter(("/" + path)::equals).count();
    }

    static void write(String name, byte[] body) throws Exception {
        Files.write(DATA.resolve(name), body);
    }

    static void write(String name, String body) throws Exception {
        // Uses the platform's default charset.
        write(name, body.getBytes());
    }

    static byte[] png(int width, int height, int argb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String sha1(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
    }

    /** Serves the texture and returns the cape's JSON object pointing at it. */
    static String cape(String id, String format, byte[] texture, String sha1) throws Exception {
        write(id + ".png", texture);
        return "{\"capeId\":\"" + id + "\",\"format\":\"" + format + "\",\"textureUrl\":\"${base}" + id + ".png\",\"sha1\":\"" + sha1 + "\"}";
    }

    static String cape(String id, String format, int argb) throws Exception {
        byte[] png = png(64, 32, argb);
        // The hash is taken from the same bytes that are served, so it matches what the client
        // downloads.
        return cape(id, format, png, sha1(png));
    }

    /** Serves the catalog and waits until it is loaded. */
    static void catalog(String... capes) throws Exception {
        write("catalog.json", "[" + String.join(",", capes) + "]");
        // Waits out any load already running, so the forced refresh starts from idle and the next
        // wait only sees that refresh.
        await(() -> !CapeCatalog.isLoading());
        CapeCatalog.refreshCatalog(true);
        await(() -> !CapeCatalog.isLoading());
    }

    /** Serves the player's cape and waits until it is resolved over HTTP. */
    static CapeData resolve(UUID player, String capeJson) throws Exception {
        write(player + ".json", capeJson);
        // Returns as soon as the resolver has any result for the player, so this relies on a fresh
        // player id from join.
        await(() -> CapeResolver.get(player) != null);
        return CapeResolver.get(player);
    }
}
