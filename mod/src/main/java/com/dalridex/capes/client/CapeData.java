package com.dalridex.capes.client;

import net.minecraft.class_1011;
import net.minecraft.class_2960;

/** Плащ: описание из JSON и лениво загружаемая текстура. */
public final class CapeData {
    public enum Format { CAPE, FLAT }

    public final String capeId;
    public final Format format;
    public final String textureUrl;
    public final String sha1;

    // Заполняются лениво: image — результат фоновой загрузки,
    // textureId — уже готовая текстура.
    public volatile class_1011 image;
    public volatile class_2960 textureId;
    /**
     * Set and cleared by CapeResolver.warmTexture under this instance's monitor, so at most one
     * download runs per instance.
     */
    volatile boolean loading;
    /** Следующая попытка загрузки — не раньше этого момента. */
    volatile long retryAfter;
    /** Экземпляр выведен из употребления: фоновая загрузка не наполнит его заново. */
    volatile boolean retired;
    /**
     * Defaults to true. applyRemote copies the incoming value onto a reused instance.
     */
    public volatile boolean nativeApproved = true;

    public CapeData(String capeId, Format format, String textureUrl, String sha1) {
        this.capeId = capeId;
        this.format = format;
        this.textureUrl = textureUrl;
        this.sha1 = sha1;
    }
}
