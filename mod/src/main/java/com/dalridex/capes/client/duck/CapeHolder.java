package com.dalridex.capes.client.duck;

import com.dalridex.capes.client.CapeData;

import org.jspecify.annotations.Nullable;

/**
 * Duck interface mixed into the player render state so it can carry a {@link CapeData}.
 */
public interface CapeHolder {
    /**
     * Null clears the cape; the cape layer then leaves the vanilla cape alone.
     */
    void itdcapes$setCape(@Nullable CapeData cape);

    @Nullable
    CapeData itdcapes$getCape();
}
