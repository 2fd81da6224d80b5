// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): extracts the player's render state and
// runs its cape layer as the game does.
package net.minecraft;

public class class_1007 extends class_897<class_11890, class_10055> {
    private final class_972 capeLayer = new class_972();

    @Override
    public class_10055 method_55269() {
        return new class_10055();
    }

    @Override
    public void method_62355(class_11890 entity, class_10055 state, float tickDelta) {
        super.method_62355(entity, state, tickDelta);
        method_62604(entity, state, tickDelta);
    }

    public void method_62604(class_11890 entity, class_10055 state, float tickDelta) {
        state.field_53333 = entity.invisible;
        state.field_53532 = entity.capeVisible;
        state.skinCape = entity.skinCape;
        state.field_53418 = entity.chest;
    }

    /** Draws the player's feature layers (here: the cape) into the queue. */
    public void render(class_10055 state, class_4587 matrices, class_11659 queue, int light) {
        capeLayer.method_4177(matrices, queue, light, state, 0.0F, 0.0F);
    }
}
