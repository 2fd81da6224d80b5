// Stand-in for Minecraft's cape feature renderer (class_972): draws the skin's vanilla cape.
package net.minecraft;

public class class_972 {
    private final class_572<class_10055> field_53206 = new class_572<>();

    protected boolean method_64257(class_1799 stack, class_10186.class_10190 layer) {
        return stack.layers.contains(layer);
    }

    public void method_4177(class_4587 matrices, class_11659 queue, int light, class_10055 state, float limbAngle, float limbDistance) {
        if (state.field_53333 || !state.field_53532 || state.skinCape == null) return;
        if (method_64257(state.field_53418, class_10186.class_10190.field_54127)) return;
        queue.method_73489(field_53206, state, matrices, class_12249.method_75994(state.skinCape), light,
                class_4608.field_21444, state.field_61821, null);
    }
}
