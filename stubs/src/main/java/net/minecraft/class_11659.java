// Stand-in for Minecraft's render command queue (class_11659): keeps what it was asked to draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    public record Submitted(Object model, class_1921 layer, int light, int overlay) {
    }

    public final List<Submitted> submitted = new ArrayList<>();

    public <S> void method_73489(class_572<S> model, S state, class_4587 matrices, class_1921 layer,
                                 int light, int overlay, int outlineColor, Object crumbling) {
        submitted.add(new Submitted(model, layer, light, overlay));
    }
}
