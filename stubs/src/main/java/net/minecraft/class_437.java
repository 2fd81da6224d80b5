// Stand-in for Minecraft's Screen (class_437): children that are drawn and clicked in order; the host
// initialises it with the window size, then Fabric's AFTER_INIT fires.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        children.clear();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public List<class_339> method_25396() {
        return children;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Only the widgets are drawn here; the game's screen draws its background first.
        for (int i = 0; i < children.size(); i++) children.get(i).method_25394(g, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // No child gets focus here, unlike the game.
        for (int i = 0; i < children.size(); i++) if (children.get(i).method_25402(click, doubleClick)) return true;
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        return false;
    }

    /**
     * False here; the game forwards scrolling to the hovered child.
     */
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }
}
