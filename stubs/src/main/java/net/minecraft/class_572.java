// Stand-in for Minecraft's BipedEntityModel (class_572).
package net.minecraft;

public class class_572<S> {
}
