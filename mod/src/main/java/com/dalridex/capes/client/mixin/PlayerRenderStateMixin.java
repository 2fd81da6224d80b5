package com.dalridex.capes.client.mixin;

import com.dalridex.capes.client.CapeData;
import com.dalridex.capes.client.duck.CapeHolder;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds the {@link CapeHolder} interface and its field to the player render state,
 * so a resolved cape can be stored on it.
 */
@Mixin(class_10055.class)
public class PlayerRenderStateMixin implements CapeHolder {
    /**
     * One field per render state; it stays null until set, which the cape layer treats as no cape.
     */
    @Unique private CapeData itdcapes$cape;

    @Override public void itdcapes$setCape(CapeData cape) { this.itdcapes$cape = cape; }
    @Override public CapeData itdcapes$getCape() { return this.itdcapes$cape; }
}
