package com.dalridex.capes.client;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Текстуры плащей. Фоновые потоки только декодируют картинку в {@link CapeData#image};
 * текстура регистрируется здесь, на клиентском потоке, и переиспользуется по sha1.
 */
public final class CapeTextures {
    /** sha1 (в нижнем регистре) → зарегистрированная текстура. */
    private static final Map<String, class_2960> bySha1 = new ConcurrentHashMap<>();

    private CapeTextures() {
    }

    /** Текстура плаща; null — пока недоступна. */
    public static class_2960 idFor(CapeData cape) {
        // Same monitor as CapeResolver's retire and loadTexture, so neither can race the hand-over.
        synchronized (cape) {
            if (cape.textureId != null) return cape.textureId;
            if (cape.image == null || cape.retired) return null;
            boolean hasSha1 = cape.sha1 != null && !cape.sha1.isBlank();
            String key = (hasSha1 ? cape.sha1 : cape.capeId).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
            class_2960 id = class_2960.method_60655("itdcapes", "capes/" + key);
            String name = cape.capeId;
            // The texture takes ownership of the image.
            class_310.method_1551().method_1531().method_4616(id, new class_1043(() -> "itdcapes:" + name, cape.image));
            cape.textureId = id;
            cape.image = null;
            if (hasSha1) bySha1.put(cape.sha1.toLowerCase(Locale.ROOT), id);
            return id;
        }
    }

    /** Уже зарегистрированная текстура с этим sha1 или null. */
    public static class_2960 existing(String sha1) {
        if (sha1 == null || sha1.isBlank()) return null;
        return bySha1.get(sha1.toLowerCase(Locale.ROOT));
    }
}
