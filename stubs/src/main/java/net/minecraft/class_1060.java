// Stand-in for Minecraft's TextureManager (class_1060): textures by id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 previous = textures.put(id, texture);
        if (previous != null && previous != texture) previous.close();
    }

    /**
     * An unknown id gives null here, whereas the game creates and registers a resource texture for
     * it.
     */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
