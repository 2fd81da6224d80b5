// The example host: does the game's and Fabric Loader's part for the mod, and no more. Run it with the
// mixin agent. It starts the stand-in client, calls the client entrypoints named in fabric.mod.json,
// joins with a local player, runs the client's ticks with the inventory open, and saves the frame as
// a PNG. Use: Example <player uuid> <survival|creative> [out.png]
package com.dalridex.capes.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;

public final class Example {
    private Example() {
    }

    /** Starts the client and calls the mod's client entrypoints, as Fabric Loader does. */
    public static class_310 launch() throws Exception {
        class_310 client = new class_310(480, 270);
        JsonObject mod;
        try (Reader in = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entry.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return client;
    }

    public static void main(String[] args) throws Exception {
        class_310 client = launch();
        client.join(UUID.fromString(args[0]), "creative".equalsIgnoreCase(args[1]) ? class_1934.field_9220 : class_1934.field_9215);
        client.method_1507(new class_490(client.field_1724));
        BufferedImage frame = null;
        // Two seconds at 20 ticks a second: the client's tasks, then a frame.
        for (int tick = 0; tick < 40; tick++) {
            client.runTasks();
            frame = new BufferedImage(client.width, client.height, BufferedImage.TYPE_INT_ARGB);
            new class_332(frame).method_25294(0, 0, client.width, client.height, 0xFF202020);
            client.render(frame, -1, -1);
            Thread.sleep(50);
        }
        Path out = Path.of(args.length > 2 ? args[2] : "inventory.png");
        Files.createDirectories(out.toAbsolutePath().getParent());
        ImageIO.write(frame, "png", out.toFile());
        System.out.println("Saved " + out.toAbsolutePath());
    }
}
