// Stand-in for Minecraft's EquipmentModel (class_10186): its layer types.
package net.minecraft;

public final class class_10186 {
    private class_10186() {
    }

    public enum class_10190 {
        field_54125, field_54127
    }
}
