// Stand-in for Minecraft's PlayerEntityRenderState (class_10055).
package net.minecraft;

public class class_10055 extends class_10042 {
    public boolean field_53532;
    public class_1799 field_53418 = class_1799.field_8037;
    /** The skin's own (vanilla) cape texture, or null. */
    public class_2960 skinCape;
}
