package com.dalridex.capes.client;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Плащи игроков. Вне push-режима плащ игрока запрашивается по HTTP
 * (<code>&lt;uuid&gt;.json</code>) с TTL; в push-режиме данные приходят через
 * {@link #applyRemote}. Локальный выбор ({@link #applyLocalSelection}) —
 * оверрайд поверх этих данных.
 *
 * Фоновые потоки только скачивают и декодируют картинку в image; коммиты в
 * present выполняются на клиентском потоке.
 */
public final class CapeResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger("itdcapes/resolver");
    private static final long TTL_MS = 60_000L;
    /**
     * Kept as is when init gets a null or blank URL.
     */
    private static String baseUrl = "https://capes.example/capes/";
    private static HttpClient http;
    private static ExecutorService exec;

    /** Известные плащи игроков (HTTP или push). */
    private static final ConcurrentHashMap<UUID, CapeData> present = new ConcurrentHashMap<>();
    /** UUID → момент последнего резолва. */
    private static final ConcurrentHashMap<UUID, Long> resolvedAt = new ConcurrentHashMap<>();
    /**
     * At most one HTTP lookup is queued per player at a time.
     */
    private static final Set<UUID> inflight = ConcurrentHashMap.newKeySet();
    private static volatile boolean pushMode = false;
    /** Номер сессии: результаты запросов прошлой сессии отбрасываются. */
    private static final AtomicInteger session = new AtomicInteger();

    private CapeResolver() {
    }

    public static void init(String configuredBaseUrl) {
        if (configuredBaseUrl != null && !configuredBaseUrl.isBlank()) {
            baseUrl = configuredBaseUrl.endsWith("/") ? configuredBaseUrl : configuredBaseUrl + "/";
        }
        http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        AtomicInteger n = new AtomicInteger();
        // Two daemon threads, shared by player lookups and texture downloads.
        exec = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "itdcapes-fetch-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        LOGGER.info("Резолвер плащей: {}", baseUrl);
    }

    /** Плащ игрока или null. Локальный оверрайд имеет приоритет; вне push-режима
     *  устаревшие данные перезапрашиваются в фоне, а текстура плаща прогревается. */
    public static CapeData get(UUID id) {
        if (id == null || exec == null) return null;
        CapeData ov = overrides.get(id);
        // The override is checked first. NONE means hidden and returns null before any fetch is
        // scheduled.
        if (ov != null) return ov == NONE ? null : ov;
        if (!pushMode) {
            Long at = resolvedAt.get(id);
            boolean stale = at == null || System.currentTimeMillis() - at > TTL_MS;
            // inflight.add runs only for stale entries, so fresh ones never claim the slot.
            if (stale && inflight.add(id)) {
                int generation = session.get();
                exec.submit(() -> fetch(id, generation));
            }
        }
        // Returns the cached value at once, which may be stale, or null while a fetch is pending.
        CapeData cape = present.get(id);
        if (cape != null) {
            warmTexture(cape);
        }
        return cape;
    }

    public static boolean isPushMode() {
        return pushMode;
    }

    public static void setPushMode(boolean on) {
        if (pushMode != on) LOGGER.info("Резолвер плащей: push-режим {}", on ? "ВКЛ" : "выкл");
        pushMode = on;
    }

    /** Применяет присланный плащ игрока (null — плаща нет). Совпадающий экземпляр переиспользуется. */
    public static void applyRemote(UUID id, CapeData cape) {
        if (id == null) return;
        // Pushed data clears any local override for this player.
        overrides.remove(id);
        if (cape == null) {
            retire(present.remove(id));
        } else {
            CapeData previous = present.get(id);
            // On a full match, the old instance and its loaded texture are kept, and only
            // nativeApproved is taken from the new one.
            if (previous != null && previous.capeId.equals(cape.capeId) && previous.format == cape.format
                    && Objects.equals(previous.sha1, cape.sha1)) {
                previous.nativeApproved = cape.nativeApproved;
                cape = previous;
            }
            // A texture already registered for this sha1 is attached directly instead of being
            // downloaded.
            class_2960 existing = CapeTextures.existing(cape.sha1);
            if (existing != null) cape.textureId = existing;
            else warmTexture(cape);
            present.put(id, cape);
            // The replaced instance is retired, so a pending download cannot fill it and its image
            // is closed.
            if (previous != cape) retire(previous);
        }
        // The stamp keeps a later non-push get() from refetching for 60 s.
        resolvedAt.put(id, System.currentTimeMillis());
    }

    private static void fetch(UUID id, int generation) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl + id + ".json"))
                    .timeout(Duration.ofSeconds(10)).GET().build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() == 200) {
                CapeData cd = parse(resp.body());
                if (cd != null) {
                    // The texture is downloaded on the worker before the commit, so the client
                    // thread only swaps the reference.
                    loadTexture(cd);
                    commitHttp(id, cd, generation);
                } else {
                    commitHttp(id, null, generation);
                }
            } else if (resp.statusCode() == 404) {
                // An unparseable 200 body and a 404 both commit "no cape". Any other status
                // commits nothing, and the old value stays.
                commitHttp(id, null, generation);
            }
        } catch (Exception e) {
            LOGGER.debug("Не удалось получить плащ для {}: {}", id, e.toString());
        } finally {
            // Failures are stamped too, so a retry waits the TTL. Only the same session touches
            // these maps.
            synchronized (CapeResolver.class) {
                if (generation == session.get()) {
                    resolvedAt.put(id, System.currentTimeMillis());
                    inflight.remove(id);
                }
            }
        }
    }

    /** Коммит HTTP-результата на клиентском потоке; устаревший результат выводится из употребления. */
    private static void commitHttp(UUID id, CapeData cape, int generation) {
        class_310.method_1551().execute(() -> {
            // Push data takes precedence over a late HTTP result.
            if (generation != session.get() || pushMode) { retire(cape); return; }
            // remove and put both return the prior value, which is retired unless it is the very
            // same instance.
            CapeData previous = cape == null ? present.remove(id) : present.put(id, cape);
            if (previous != cape) retire(previous);
        });
    }

    /** Известные плащи игроков. */
    public static Map<UUID, CapeData> remoteCapes() {
        return Map.copyOf(present);
    }

    /** Новая клиентская сессия: все данные прошлой сессии сбрасываются. */
    public static synchronized void resetSession() {
        // Под тем же замком, что проверка и штамп в finally у fetch: устаревший запрос
        // не вернёт resolvedAt и не снимет новую inflight-метку после очистки.
        session.incrementAndGet();
        pushMode = false;
        clearPresent();
        resolvedAt.clear();
        overrides.clear();
        inflight.clear();
    }

    /** Начало нового полного снимка плащей игроков. */
    public static void beginSnapshot() {
        // Unlike resetSession, this keeps the session number, push mode and inflight marks, so
        // already queued lookups may still commit.
        clearPresent();
        resolvedAt.clear();
        overrides.clear();
    }

    private static void clearPresent() {
        present.values().forEach(CapeResolver::retire);
        present.clear();
    }

    private static void retire(CapeData cape) {
        if (cape == null) return;
        // Same monitor as warmTexture and loadTexture. Once retired is set, loadTexture can no
        // longer store an image into this instance.
        synchronized (cape) {
            cape.retired = true;
            // Nulled after closing, so a second retire does not close the image again.
            if (cape.image != null) { cape.image.close(); cape.image = null; }
        }
    }

    private static void loadTexture(CapeData cd) {
        if (cd.textureUrl == null || cd.textureUrl.isBlank()) return;
        // Текстура с тем же sha1 уже есть — берём её из кэша.
        class_2960 existing = CapeTextures.existing(cd.sha1);
        // retired is checked under the monitor, so a retired instance does not get a textureId.
        if (existing != null) { synchronized (cd) { if (!cd.retired) cd.textureId = existing; } return; }
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(cd.textureUrl))
                    .timeout(Duration.ofSeconds(15)).GET().build();
            HttpResponse<InputStream> resp =
                    http.send(req, HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream body = resp.body()) {
                // Reads one byte past the limit (4,194,304 + 1), so an oversized body is detected
                // without reading all of it. The read happens before the status check, so error
                // bodies are bounded too.
                byte[] bytes = body.readNBytes((4 * 1024 * 1024) + 1);
                if (bytes.length > (4 * 1024 * 1024)) throw new IOException("Cape texture exceeds 4 MiB");
                if (resp.statusCode() == 200 && bytes.length > 0) {
                    if (cd.sha1 != null && !cd.sha1.isBlank()) {
                        String actual = HexFormat.of().formatHex(
                                MessageDigest.getInstance("SHA-1").digest(bytes));
                        // Compared case-insensitively. A blank sha1 skips the check.
                        if (!actual.equalsIgnoreCase(cd.sha1)) throw new IOException("Cape texture checksum mismatch");
                    }
                    // Сигнатура PNG и размеры из заголовка IHDR.
                    if (bytes.length < 24 || ByteBuffer.wrap(bytes).getLong() != 0x89504E470D0A1A0AL)
                        throw new IOException("Invalid cape PNG");
                    // Big-endian ints at offsets 16 and 20. The length check of at least 24 bytes
                    // keeps both reads in bounds.
                    int width = ByteBuffer.wrap(bytes, 16, 4).getInt();
                    int height = ByteBuffer.wrap(bytes, 20, 4).getInt();
                    // Dimensions are limited to 1..2048 from the header, so an oversized image is
                    // rejected before it is decoded.
                    if (width <= 0 || height <= 0 || width > 2048 || height > 2048)
                        throw new IOException("Cape dimensions out of bounds");
                    class_1011 decoded = class_1011.method_49277(bytes);
                    synchronized (cd) {
                        // Stored only if still wanted. Otherwise the decoded image is closed here
                        // so it is not left open.
                        if (!cd.retired && cd.textureId == null && cd.image == null) cd.image = decoded;
                        else decoded.close();
                    }
                } else {
                    LOGGER.warn("Текстура плаща {} вернула HTTP {}", cd.capeId, resp.statusCode());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Не удалось загрузить текстуру плаща {}: {}", cd.capeId, e.toString());
        }
    }

    /** Принудительно сбрасывает кэш плащей игроков. */
    public static void invalidateAll() {
        // inflight is not cleared, so a lookup already queued can still commit afterwards.
        clearPresent();
        resolvedAt.clear();
    }

    // --- Локальный выбор: оверрайд поверх известного плаща игрока. ----
    // NONE = явное «плащ скрыт».
    private static final ConcurrentHashMap<UUID, CapeData> overrides = new ConcurrentHashMap<>();
    /**
     * A sentinel compared by identity. It is kept only in overrides, and callers always see it as
     * null.
     */
    private static final CapeData NONE = new CapeData("", CapeData.Format.CAPE, null, "");

    /** Локальный выбор игрока перебивает известное значение. */
    public static void applyLocalSelection(UUID id, CapeData cape) {
        if (id == null) return;
        // Null records an explicit "hidden" rather than removing the override. clearLocalSelection
        // falls back to the known cape.
        if (cape == null) { overrides.put(id, NONE); return; }
        overrides.put(id, cape);
        // Прогреваем текстуру сразу, не дожидаясь get().
        if (cape.textureId == null && cape.image == null) warmTexture(cape);
    }

    /** Локальный выбор снят: показываем известный плащ игрока. */
    public static void clearLocalSelection(UUID id) {
        if (id == null) return;
        overrides.remove(id);
    }

    /** Текущий локальный оверрайд игрока: null (нет или NONE), иначе плащ. */
    public static CapeData currentLocalSelection(UUID id) {
        if (id == null) return null;
        CapeData ov = overrides.get(id);
        return ov == NONE ? null : ov;
    }

    /** Есть ли локальный оверрайд (в т.ч. NONE «плащ скрыт»). */
    public static boolean hasLocalSelection(UUID id) {
        return id != null && overrides.containsKey(id);
    }

    private static CapeData parse(String body) {
        try {
            return fromJson(ItdCapesClient.GSON.fromJson(body, JsonObject.class));
        } catch (Exception e) {
            LOGGER.debug("Битый JSON плаща: {}", e.toString());
            return null;
        }
    }

    /** Утилита: распарсить JSON плаща; некорректная или пустая запись даёт null. */
    public static CapeData fromJson(JsonObject o) {
        // Одна битая запись не должна рушить разбор остальных.
        try {
            // Missing format gives CAPE. Missing textureUrl gives null, so loadTexture skips it.
            // Missing sha1 means loadTexture does no checksum check.
            if (o == null || !o.has("capeId") || o.get("capeId").isJsonNull()) return null;
            String capeId = o.get("capeId").getAsString();
            if (capeId.isBlank()) return null;
            String fmt = o.has("format") && !o.get("format").isJsonNull()
                    ? o.get("format").getAsString() : "cape";
            String url = o.has("textureUrl") && !o.get("textureUrl").isJsonNull()
                    ? o.get("textureUrl").getAsString() : null;
            String sha1 = o.has("sha1") && !o.get("sha1").isJsonNull()
                    ? o.get("sha1").getAsString() : "";
            // Any value other than "flat" (case-insensitive), including unknown ones, becomes
            // CAPE.
            CapeData.Format format = "flat".equalsIgnoreCase(fmt)
                    ? CapeData.Format.FLAT : CapeData.Format.CAPE;
            return new CapeData(capeId, format, url, sha1);
        } catch (Exception e) {
            LOGGER.debug("Битый JSON плаща: {}", e.toString());
            return null;
        }
    }

    /**
     * Запускает фоновую загрузку текстуры, если её ещё нет, она не грузится,
     * экземпляр не выведен из употребления и пауза после прошлой попытки истекла.
     */
    public static void warmTexture(CapeData cape) {
        if (cape == null || exec == null) return;
        synchronized (cape) {
            // Checked and set under the monitor, so two callers cannot both start a download.
            if (cape.retired || cape.textureId != null || cape.image != null || cape.loading) return;
            if (System.currentTimeMillis() < cape.retryAfter) return;
            cape.loading = true;
        }
        exec.submit(() -> {
            try { loadTexture(cape); }
            finally {
                // retryAfter is set after every attempt, so a failed texture is retried no sooner
                // than 10 s later.
                synchronized (cape) { cape.loading = false; cape.retryAfter = System.currentTimeMillis() + 10_000L; }
            }
        });
    }
}
