// Stand-in for Minecraft's ClickableWidget (class_339): a box that is drawn and takes clicks.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x, y;
    private final int width, height;
    private class_2561 message;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = inside(mouseX, mouseY);
        method_48579(g, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 out);

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        // The game also plays the click sound here; this stub plays none.
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public boolean method_49606() {
        return hovered;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }
}
