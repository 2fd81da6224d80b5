// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), the connection to the game server.
// Every payload goes through the codec registered for its type, both ways; what the client sent is
// kept for the server's side to read, and push() is the server sending to the client.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class class_634 implements PacketSender {
    private final class_310 client;
    /** What reached the server, decoded. */
    public final List<class_8710> sent = new CopyOnWriteArrayList<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    public void send(class_8710 payload) {
        sent.add(PayloadTypeRegistry.playC2S().roundTrip(payload, new class_9129()));
    }

    /** The server sends a payload; its receiver runs on the client thread. */
    public void push(class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().roundTrip(payload, new class_9129());
        client.execute(() -> ClientPlayNetworking.deliver(received, client));
    }
}
