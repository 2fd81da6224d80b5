/*
 * Copies the cape that CapeResolver resolves for the player's UUID onto the player render state
 * each time that state is filled.
 */
package com.dalridex.capes.client.mixin;

import com.dalridex.capes.client.CapeResolver;
import com.dalridex.capes.client.duck.CapeHolder;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Puts the player's resolved cape on the render state, where the cape layer reads it. */
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {
    /**
     * Runs at TAIL, after vanilla has filled the state; null is written too, which overwrites
     * whatever cape the state already held.
     */
    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void itdcapes$fillCape(class_11890 player, class_10055 playerRenderState, float tickProgress, CallbackInfo ci) {
        ((CapeHolder) playerRenderState).itdcapes$setCape(CapeResolver.get(player.method_5667()));
    }
}
