// Stand-in for Minecraft's ItemStack (class_1799): only the equipment layers its model has.
package net.minecraft;

import java.util.Set;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(Set.of());
    public final Set<class_10186.class_10190> layers;

    public class_1799(Set<class_10186.class_10190> layers) {
        this.layers = layers;
    }
}
