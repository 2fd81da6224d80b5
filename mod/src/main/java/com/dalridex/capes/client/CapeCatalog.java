package com.dalridex.capes.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Единый клиентский каталог всех плащей мода (<code>capes/catalog.json</code>) и
 * набор доступных игроку плащей (<code>capes/&lt;uuid&gt;.owned.json</code> либо
 * данные, присланные сервером).
 */
public final class CapeCatalog {

    private static final Logger LOGGER = LoggerFactory.getLogger("itdcapes/catalog");
    /** Базовый URL по умолчанию, если в init не передан свой. */
    private static final String FALLBACK_BASE = "https://capes.example/capes/";
    /** TTL кэша каталога и набора «моих» плащей. */
    private static final long OWNED_TTL_MS = 60_000L;

    /**
     * Replaced wholesale with an immutable copy and never mutated in place, so a reader iterating
     * it on any thread sees one consistent list.
     */
    private static volatile List<CapeData> catalog = List.of();
    /** Базовый URL capes/, заданный в init. */
    private static volatile String base = FALLBACK_BASE;
    /**
     * Set only by init. Until then, refreshCatalog, kickOwned and refreshOwnedNow return early
     * because exec is still null.
     */
    private static HttpClient http;
    /**
     * Single thread, so catalog and owned.json fetches run one at a time in submission order.
     */
    private static ExecutorService exec;

    /** UUID → множество доступных capeId игрока. Заполняется applyOwnedBaseline/applyOwned. */
    private static final ConcurrentHashMap<UUID, Set<String>> owned = new ConcurrentHashMap<>();
    /** UUID → момент последнего обновления. */
    private static final ConcurrentHashMap<UUID, Long> ownedAt = new ConcurrentHashMap<>();
    /**
     * Keeps a second owned.json fetch for the same player from being queued while one is pending.
     * It is cleared in fetchOwned's finally, and only if the session is unchanged.
     */
    private static final Set<UUID> ownedInflight = ConcurrentHashMap.newKeySet();

    /** Колбэк о новых плащах игрока (см. {@link #setOnNewOwned}). */
    private static volatile Consumer<List<String>> onNewOwned = ids -> {};

    /** Push-режим: владение приходит с сервера, фоновый опрос owned.json отключён. */
    private static volatile boolean pushMode = false;
    /**
     * Единственный флаг «идёт загрузка каталога», разделяемый принудительной и
     * TTL-загрузкой: две загрузки одновременно не запускаются.
     */
    private static final AtomicBoolean catalogInflight = new AtomicBoolean();
    /**
     * Номер сессии: resetSession инкрементирует его, а коммиты владения проверяют —
     * результат опроса из прошлой сессии не попадёт в текущую и не тронет её
     * ownedAt/ownedInflight.
     */
    private static final AtomicInteger session = new AtomicInteger();
    /** Момент завершения последней загрузки каталога — троттлинг по TTL. */
    private static volatile long catalogAt;

    /** Сбрасывает все session-only результаты. */
    public static synchronized void resetSession() {
        // The counter is bumped before the maps are cleared, under the lock that fetchOwned's
        // finally holds for its check and stamp, so a stale fetch cannot repopulate ownedAt or
        // drop a new inflight guard after the clear.
        session.incrementAndGet();
        pushMode = false;
        // catalog and catalogAt survive the reset; only per-player ownership is dropped.
        owned.clear();
        ownedAt.clear();
        ownedInflight.clear();
    }

    /**
     * Фоновая перезагрузка каталога: принудительно либо если с прошлой загрузки
     * прошло не меньше TTL. Уже идущая загрузка не наслаивается (inflight-гейт).
     */
    public static void refreshCatalog(boolean force) {
        if (exec == null) return;
        // With force false, at most one load runs per 60 s. For example, catalogAt=1000 and
        // now=50000 gives 49000 < 60000, so the call is skipped. catalogAt starts at 0, so the
        // first non-forced call always passes.
        if (!force && System.currentTimeMillis() - catalogAt < OWNED_TTL_MS) return;
        // The TTL is tested before the flag is claimed, so a throttled call never takes it.
        if (!catalogInflight.compareAndSet(false, true)) return;
        exec.submit(() -> {
            try {
                fetchCatalog(base);
            } finally {
                // Stamped in finally, so a failed or non-200 load also waits the full TTL before a
                // non-forced retry.
                catalogAt = System.currentTimeMillis();
                catalogInflight.set(false);
            }
        });
    }

    /** Идёт ли сейчас загрузка каталога. */
    public static boolean isLoading() {
        return catalogInflight.get();
    }

    private CapeCatalog() {
    }

    /**
     * Включает или выключает push-режим владения. В push-режиме фоновый опрос
     * ({@link #kickOwned}, {@link #refreshOwnedNow}) отключён.
     */
    public static void setPushMode(boolean on) {
        if (pushMode != on) LOGGER.info("Каталог плащей: push-режим владения {}", on ? "ВКЛ" : "выкл");
        pushMode = on;
    }

    /**
     * Применяет базовый набор владения игрока без уведомления о новых плащах.
     */
    public static void applyOwnedBaseline(UUID uuid, Set<String> ids) {
        if (uuid == null || ids == null) return;
        owned.put(uuid, new LinkedHashSet<>(ids));
        // Stamping ownedAt makes kickOwned treat this player as fresh for the next 60 s.
        ownedAt.put(uuid, System.currentTimeMillis());
        // ownedFor matches ownership against the catalog, so a TTL catalog refresh is requested
        // alongside.
        refreshCatalog(false);
    }

    /**
     * Применяет полный актуальный набор плащей игрока. Если прежний набор был
     * известен, появившиеся id передаются в {@link #onNewOwned}.
     */
    public static void applyOwned(UUID uuid, Set<String> fresh) {
        if (uuid == null || fresh == null) return;
        // Read before the put. Null means no earlier set was known, so the first set applied for a
        // player fires no callback.
        Set<String> prev = owned.get(uuid);
        owned.put(uuid, new LinkedHashSet<>(fresh));
        ownedAt.put(uuid, System.currentTimeMillis());
        refreshCatalog(false);
        // Плащи, появившиеся сверх прошлого известного набора, — в колбэк.
        if (prev != null) {
            List<String> added = new ArrayList<>();
            // Only ids that are new count; removed ids are not reported. For example, prev {a,b}
            // and fresh {b,c} give [c].
            for (String id : fresh) if (!prev.contains(id)) added.add(id);
            if (!added.isEmpty()) try {
                // The callback gets an immutable copy. Exceptions it throws are swallowed, so the
                // committed ownership stays in place.
                onNewOwned.accept(List.copyOf(added));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Инициализация по base URL; пустой — адрес по умолчанию. Сразу запускает
     * загрузку каталога.
     */
    public static void init(String baseUrl) {
        // A trailing slash is enforced because request URLs are built by appending file names. For
        // example, ".../capes" becomes ".../capes/", which yields ".../capes/catalog.json".
        base = (baseUrl == null || baseUrl.isBlank())
                ? FALLBACK_BASE : (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        // Daemon thread, so pending fetches do not keep the JVM alive on exit.
        exec = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "itdcapes-owned");
            t.setDaemon(true);
            return t;
        });
        refreshCatalog(true); // немедленно; дальше — refreshCatalog(false) по TTL
    }

    /** Колбэк вызывается, когда {@link #applyOwned} обнаруживает новые плащи. */
    public static void setOnNewOwned(Consumer<List<String>> cb) {
        // A null callback is ignored, so onNewOwned is never null and applyOwned calls it without
        // a check.
        if (cb != null) onNewOwned = cb;
    }

    /**
     * Runs on exec. On a non-200 status, a null array or any exception, the previous catalog stays
     * in place.
     */
    private static void fetchCatalog(String baseUrl) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl + "catalog.json"))
                    .timeout(Duration.ofSeconds(10)).GET().build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                LOGGER.info("Каталог плащей недоступен (HTTP {}) — пикер будет пустым", resp.statusCode());
                return;
            }
            JsonArray arr = ItdCapesClient.GSON.fromJson(resp.body(), JsonArray.class);
            if (arr == null) return;
            List<CapeData> list = new ArrayList<>();
            for (JsonElement el : arr) {
                if (el == null || !el.isJsonObject()) continue;
                // fromJson сам пропускает некорректные записи, так что одна
                // плохая запись не роняет весь каталог
                CapeData cd = CapeResolver.fromJson(el.getAsJsonObject());
                if (cd == null) continue;
                // Переиспользуем уже загруженный экземпляр (с image/textureId),
                // если capeId+sha1+format совпали.
                for (CapeData prev : catalog) {
                    // Matching on sha1 and format too means an updated texture under the same
                    // capeId gets a fresh instance that loads its own image.
                    if (prev.capeId.equals(cd.capeId)
                            && Objects.equals(prev.sha1, cd.sha1)
                            && prev.format == cd.format) { cd = prev; break; }
                }
                list.add(cd);
                // Сразу прогреваем текстуры каталога.
                CapeResolver.warmTexture(cd);
            }
            // Published only after the whole array is processed, so readers never see a partial
            // catalog.
            catalog = List.copyOf(list);
            LOGGER.info("Каталог плащей: {} шт.", catalog.size());
        } catch (Exception e) {
            LOGGER.info("Каталог плащей не загружен: {}", e.toString());
        }
    }

    /** Плащи каталога, доступные игроку. */
    public static List<CapeData> ownedFor(UUID uuid) {
        if (uuid == null) return List.of();
        // Both refresh calls only schedule background work. The result reflects what is cached
        // right now.
        refreshCatalog(false); // фоновое обновление каталога по TTL
        kickOwned(uuid);
        Set<String> own = owned.get(uuid);
        if (own == null || own.isEmpty()) return List.of();
        List<CapeData> out = new ArrayList<>();
        // Order follows the catalog, not the owned set. Owned ids that are absent from the catalog
        // are dropped.
        for (CapeData c : catalog) if (own.contains(c.capeId)) out.add(c);
        return List.copyOf(out);
    }

    /** Фоновый опрос <code>owned.json</code> по TTL (не блокирует GUI). */
    public static void kickOwned(UUID uuid) {
        if (uuid == null || exec == null) return;
        if (pushMode) return; // в push-режиме опрос отключён
        Long at = ownedAt.get(uuid);
        // Stale means never fetched or older than 60 s. For example, at=10000 and now=75000 gives
        // 65000 > 60000.
        boolean stale = at == null || System.currentTimeMillis() - at > OWNED_TTL_MS;
        if (!stale || !ownedInflight.add(uuid)) return;
        // The generation is captured before submission, so a resetSession after this point
        // invalidates the result.
        int generation = session.get();
        exec.submit(() -> fetchOwned(uuid, generation));
    }

    /** Принудительный опрос <code>owned.json</code>, минуя TTL. */
    public static void refreshOwnedNow(UUID uuid) {
        if (uuid == null || exec == null) return;
        if (pushMode) return;
        // This skips the TTL but not the inflight guard, so a fetch already queued for this player
        // is not duplicated.
        if (!ownedInflight.add(uuid)) return;
        int generation = session.get();
        exec.submit(() -> fetchOwned(uuid, generation));
    }

    private static void fetchOwned(UUID uuid, int generation) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(base + uuid + ".owned.json"))
                    .timeout(Duration.ofSeconds(10)).GET().build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            // 404 — плащей нет. Иной код — оставляем прежний кэш.
            Set<String> fresh = new LinkedHashSet<>();
            if (resp.statusCode() == 200) {
                JsonArray arr = ItdCapesClient.GSON.fromJson(resp.body(), JsonArray.class);
                if (arr != null) for (JsonElement el : arr) {
                    // Non-string primitives are accepted too; getAsString turns them into their
                    // text form.
                    if (el == null || !el.isJsonPrimitive()) continue;
                    String id = el.getAsString();
                    if (id != null && !id.isBlank()) fresh.add(id);
                }
            } else if (resp.statusCode() != 404) return;
            // Коммитим на клиентском потоке.
            class_310.method_1551().execute(() -> {
                // Rechecked at commit time, because push data may have arrived or the session may
                // have changed while the request ran.
                if (pushMode || generation != session.get()) return;
                applyOwned(uuid, fresh);
            });
        } catch (Exception e) {
            LOGGER.debug("owned.json для {} не загружен: {}", uuid, e.toString());
        } finally {
            // A failed fetch is stamped as well, so it is retried after the TTL rather than on
            // every call.
            synchronized (CapeCatalog.class) {
                if (generation == session.get()) {
                    ownedAt.put(uuid, System.currentTimeMillis());
                    ownedInflight.remove(uuid);
                }
            }
        }
    }
}
