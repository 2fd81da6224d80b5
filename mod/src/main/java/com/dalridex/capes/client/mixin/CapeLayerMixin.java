package com.dalridex.capes.client.mixin;

import com.dalridex.capes.client.CapeData;
import com.dalridex.capes.client.CapeTextures;
import com.dalridex.capes.client.duck.CapeHolder;

import net.minecraft.class_10055;
import net.minecraft.class_10186;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the active ITD cape with its own texture in place of the vanilla cape layer
 * for CAPE-format capes.
 */
@Mixin(class_972.class)
public abstract class CapeLayerMixin {
    @Shadow @Final private class_572<class_10055> field_53206;

    @Shadow protected abstract boolean method_64257(class_1799 stack, class_10186.class_10190 layerType);

    /**
     * Runs at the head of the cape layer's render; cancelling skips the vanilla cape drawing
     * entirely.
     */
    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V", at = @At("HEAD"), cancellable = true)
    private void itdcapes$customCape(
        class_4587 poseStack,
        class_11659 submitNodeCollector,
        int lightCoordinates,
        class_10055 playerRenderState,
        float yRot,
        float xRot,
        CallbackInfo ci
    ) {
        // Holds whatever cape was stored on this render state; null means none was set.
        CapeData cape = ((CapeHolder) playerRenderState).itdcapes$getCape();
        // With no cape, or a non-CAPE format, the vanilla layer runs unchanged.
        if (cape == null || cape.format != CapeData.Format.CAPE) return;

        // A cape without native approval is not drawn at all, not even the vanilla one.
        if (!cape.nativeApproved) {
            ci.cancel();
            return;
        }

        // For these two flags the decision is left to the vanilla layer, which is not cancelled.
        if (playerRenderState.field_53333 || !playerRenderState.field_53532) return;

        class_2960 texture = CapeTextures.idFor(cape);
        // A cape whose texture isn't available yet falls back to the vanilla layer.
        if (texture == null) return;

        // No cape is drawn while wings are equipped on the chest.
        if (!method_64257(playerRenderState.field_53418, class_10186.class_10190.field_54127)) {
            // Push and pop keep the optional translate from reaching later layers.
            poseStack.method_22903();
            if (this.method_64257(playerRenderState.field_53418, class_10186.class_10190.field_54125)) {
                poseStack.method_46416(0.0F, -0.053125F, 0.06875F);
            }

            submitNodeCollector.method_73489(
                field_53206,
                playerRenderState,
                poseStack,
                class_12249.method_75994(texture),
                lightCoordinates,
                class_4608.field_21444,
                playerRenderState.field_61821,
                null
            );
            poseStack.method_22909();
        }

        // The vanilla cape layer is redundant while an ITD cape is worn.
        ci.cancel();
    }
}
