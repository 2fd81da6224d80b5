// Stand-in for Minecraft's PacketCodecs (class_9135): the string codec.
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override
        public String decode(class_2540 buf) {
            // No maximum length, unlike the game's codec.
            return buf.readString();
        }

        @Override
        public void encode(class_2540 buf, String value) {
            buf.writeString(value);
        }
    };

    private class_9135() {
    }
}
