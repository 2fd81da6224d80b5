package com.dalridex.capes.client.mixin;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the container screen's frame position so the cape slot can be placed relative to it. */
@Mixin(class_465.class)
public interface AbstractContainerScreenAccessor {
    /**
     * Read on every render by the cape slot to place itself relative to the container frame.
     */
    @Accessor("field_2776")
    int itdcapes$leftPos();

    @Accessor("field_2800")
    int itdcapes$topPos();
}
