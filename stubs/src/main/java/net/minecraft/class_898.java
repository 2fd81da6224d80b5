// Stand-in for Minecraft's EntityRenderDispatcher (class_898): only players have a renderer here.
package net.minecraft;

public class class_898 {
    private final class_1007 players = new class_1007();

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        if (entity instanceof class_11890) return (class_897<? super T, ?>) (class_897<?, ?>) players;
        throw new IllegalArgumentException("No renderer for " + entity);
    }
}
