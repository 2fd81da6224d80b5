// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture that owns its image.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> name;
    private final class_1011 image;

    /**
     * Nothing is uploaded to the GPU here, unlike the game's texture.
     */
    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    @Override
    public void close() {
        image.close();
    }

    @Override
    public String toString() {
        return name.get();
    }
}
