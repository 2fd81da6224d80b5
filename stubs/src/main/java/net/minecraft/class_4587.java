// Stand-in for Minecraft's MatrixStack (class_4587): a stack of translations.
package net.minecraft;

import java.util.ArrayDeque;

public final class class_4587 {
    /**
     * Entries hold only translations, not the game's matrices.
     */
    private final ArrayDeque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[3]);
    }

    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        float[] t = stack.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    public int depth() {
        return stack.size();
    }
}
