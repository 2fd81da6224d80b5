// Stand-in for Minecraft's PacketByteBuf (class_2540): bytes written, then read back in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // A fixed four-byte length prefix here; the game writes a VarInt length.
        out.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.writeBytes(bytes);
    }

    public String readString() {
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
