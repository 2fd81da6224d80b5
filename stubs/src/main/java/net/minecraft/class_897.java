// Stand-in for Minecraft's EntityRenderer (class_897): builds an entity's render state.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    public abstract S method_55269();

    public final S method_62425(T entity, float tickDelta) {
        S state = method_55269();
        method_62355(entity, state, tickDelta);
        return state;
    }

    public void method_62355(T entity, S state, float tickDelta) {
        // Fixed here; the game computes them per entity.
        state.field_53329 = 0.6F;
        state.field_53330 = 1.8F;
        state.field_61820 = 0xF000F0;
    }
}
