/*
 * Mixin accessor that reads and writes the pack manager's prompt status field, so TrustedPackMount
 * can swap it around a pack push and then put it back.
 */
package com.dalridex.capes.client.mixin;

import net.minecraft.class_9044;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_9044.class)
public interface ServerPackManagerAccessor {
    @Accessor("field_47633") class_9044.class_9047 itd$getPackPromptStatus();
    @Accessor("field_47633") void itd$setPackPromptStatus(class_9044.class_9047 status);
}
