package com.dalridex.capes.client.mixin;

import net.minecraft.class_1066;
import net.minecraft.class_9039;
import net.minecraft.class_9044;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the downloaded pack source's pack manager and its pack feedback callback. */
@Mixin(class_1066.class)
public interface DownloadedPackSourceAccessor {
    @Accessor("field_47598") class_9044 itd$getManager();
    @Accessor("field_47601") class_9039 itd$getPackFeedback();
    /**
     * The setter lets TrustedPackMount put back the callback that was in place before its own
     * install.
     */
    @Accessor("field_47601") void itd$setPackFeedback(class_9039 feedback);
}
