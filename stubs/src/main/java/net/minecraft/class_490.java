// Stand-in for Minecraft's InventoryScreen (class_490): the frame is the game's inventory texture.
package net.minecraft;

public class class_490 extends class_465 {
    private static final class_2960 BACKGROUND = class_2960.method_60656("textures/gui/container/inventory.png");

    public class_490(class_1657 player) {
        super(class_2561.method_43471("container.crafting"));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Only the frame is drawn; the game also draws the player.
        g.method_25290(class_10799.field_56883, BACKGROUND, field_2776, field_2800, 0, 0, field_2792, field_2779, 256, 256);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
