// Stand-in for Minecraft's ButtonWidget (class_4185) and its builder.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        // Flat rectangles here; the game draws its button sprites and greys an inactive label.
        g.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        g.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, method_49606() ? 0xFF8080A0 : 0xFF6F6F6F);
        g.method_27534(new class_327(), method_25369(), x + method_25368() / 2, y + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Empty here; the game adds the button's narration.
     */
    @Override
    protected void method_47399(class_6382 out) {
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, w = 150, h = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, w, h, message, onPress);
        }
    }
}
