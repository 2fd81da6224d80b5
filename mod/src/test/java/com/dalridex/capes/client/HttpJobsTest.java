/*
 * Drives the catalog, ownership polling, per-player cape resolution and texture registration
 * against the test HTTP data directory. The catalog, owned and cape files are written by the
 * helpers, and requests() counts how often the client fetched each path.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1934;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 5: the catalog, ownership and players' capes over HTTP, and their textures. */
class HttpJobsTest {
    @BeforeEach
    void joinServer() {
        join(class_1934.field_9215);
    }

    private static List<String> ids(List<CapeData> capes) {
        return capes.stream().map(c -> c.capeId).toList();
    }

    @Test
    void catalogSkipsBadEntriesReusesUnchangedOnesAndWarmsTextures() throws Exception {
        String flat = cape("cat-flat", "flat", 0xFF00FF00);
        // Four entries: a valid cape, an object with only a format, a bare string and a valid flat
        // cape; only cat-a and cat-flat come back as owned.
        catalog(cape("cat-a", "cape", 0xFFFF0000), "{\"format\":\"flat\"}", "\"cat-x\"", flat);
        UUID player = UUID.randomUUID();
        CapeCatalog.applyOwnedBaseline(player, Set.of("cat-a", "cat-flat"));
        List<CapeData> first = CapeCatalog.ownedFor(player);
        assertEquals(List.of("cat-a", "cat-flat"), ids(first));
        assertEquals(CapeData.Format.FLAT, first.get(1).format);
        // The image of an owned CAPE entry is decoded in the background without anyone asking for
        // its texture.
        await(() -> first.get(0).image != null);

        // cat-a is unchanged while cat-flat gets a different sha1 (a "0" put in front), so only
        // cat-flat is rebuilt and cat-a keeps its instance.
        catalog(cape("cat-a", "cape", 0xFFFF0000), flat.replace("\"sha1\":\"", "\"sha1\":\"0"));
        List<CapeData> second = CapeCatalog.ownedFor(player);
        assertSame(first.get(0), second.get(0));
        assertNotSame(first.get(1), second.get(1));
    }

    @Test
    void catalogLoadsOneAtATimeAndKeepsItsTtl() throws Exception {
        catalog(cape("ttl-a", "cape", 0xFF0000FF));
        long before = requests("catalog.json");
        CapeCatalog.refreshCatalog(true);
        // A second forced refresh while one is loading does not start another request.
        CapeCatalog.refreshCatalog(true);
        await(() -> !CapeCatalog.isLoading());
        // Inside the TTL an unforced refresh loads nothing, so the total is exactly one more
        // request than before.
        CapeCatalog.refreshCatalog(false);
        assertFalse(CapeCatalog.isLoading());
        assertEquals(before + 1, requests("catalog.json"));
    }

    @Test
    void ownershipIsPolledCommittedOnTheClientThreadAndListedInCatalogOrder() throws Exception {
        catalog(cape("own-a", "cape", 0xFF101010), cape("own-b", "cape", 0xFF202020), cape("own-c", "flat", 0xFF303030));
        UUID player = UUID.randomUUID();
        write(player + ".owned.json", "[\"own-c\",\"own-a\",\"unknown\"]");
        // The first lookup returns empty and starts the owned poll.
        assertEquals(List.of(), CapeCatalog.ownedFor(player));
        while (requests(player + ".owned.json") == 0) Thread.sleep(5);
        // The server has answered by now, but the result is committed through a client task, so
        // nothing is visible yet.
        Thread.sleep(100);
        assertEquals(List.of(), CapeCatalog.ownedFor(player), "nothing is committed before the client runs its tasks");
        await(() -> CapeCatalog.ownedFor(player).size() == 2);
        // Listed in catalog order (own-a before own-c), whatever the file's order, and "unknown"
        // is dropped because the catalog lacks it.
        assertEquals(List.of("own-a", "own-c"), ids(CapeCatalog.ownedFor(player)));

        // Another status keeps what is known; the catalog load queued behind it marks the fetch done.
        Files.delete(DATA.resolve(player + ".owned.json"));
        // A directory where the file was makes the server answer with a status other than success
        // or 404.
        Files.createDirectory(DATA.resolve(player + ".owned.json"));
        CapeCatalog.refreshOwnedNow(player);
        CapeCatalog.refreshCatalog(true);
        await(() -> !CapeCatalog.isLoading());
        assertEquals(List.of("own-a", "own-c"), ids(CapeCatalog.ownedFor(player)));

        // 404 means none.
        Files.delete(DATA.resolve(player + ".owned.json"));
        // Removing the directory turns the next poll into a 404, which clears the owned list.
        CapeCatalog.refreshOwnedNow(player);
        await(() -> CapeCatalog.ownedFor(player).isEmpty());
    }

    @Test
    void playerCapeResolvesWithItsCheckedTextureUntilInvalidated() throws Exception {
        UUID player = UUID.randomUUID();
        CapeData cape = resolve(player, cape("res-ok", "cape", 0xFF445566));
        assertEquals("res-ok", cape.capeId);
        // The decoded image keeps the exact ARGB of the served PNG.
        assertEquals(0xFF445566, cape.image.method_61940(0, 0));
        assertSame(cape, CapeResolver.remoteCapes().get(player));

        CapeResolver.invalidateAll();
        assertTrue(CapeResolver.remoteCapes().isEmpty());
        // Invalidation both empties remoteCapes and closes the image of the cape it drops.
        assertNull(cape.image, "an invalidated cape is retired and its image closed");
    }

    @Test
    void badTexturesAreRefusedAndTheCapeStaysWithoutOne() throws Exception {
        byte[] good = png(64, 32, 0xFF00FF00);
        byte[] notPng = "GIF89a not a png at all, but long enough".getBytes();
        byte[] tooWide = png(2049, 1, 0xFF000000);
        byte[] tooLarge = new byte[4 * 1024 * 1024 + 1];
        // Rejection cases: a good PNG whose sha1 belongs to a different image, non-PNG bytes with
        // a matching sha1, a 2049-pixel-wide image, and a body one byte over 4 MiB.
        String[] capes = {
            cape("bad-sha1", "cape", good, sha1(png(64, 32, 0xFF000001))),
            cape("bad-format", "cape", notPng, sha1(notPng)),
            cape("bad-size", "cape", tooWide, sha1(tooWide)),
            cape("bad-bytes", "cape", tooLarge, ""),
        };
        for (String json : capes) {
            CapeData cape = resolve(UUID.randomUUID(), json);
            assertNull(cape.image, json);
            // With no image, idFor has nothing to register and returns null.
            assertNull(CapeTextures.idFor(cape), json);
        }
    }

    @Test
    void downloadedImageBecomesATextureReusedBySha1() throws Exception {
        byte[] texture = png(64, 32, 0xFF336699);
        String sha1 = sha1(texture);
        CapeData first = resolve(UUID.randomUUID(), cape("tex-one", "cape", texture, sha1));
        class_2960 id = CapeTextures.idFor(first);
        class_1043 registered = (class_1043) CLIENT.method_1531().method_4619(id);
        assertEquals(0xFF336699, registered.method_4525().method_61940(10, 5));
        assertNull(first.image, "the image is handed over to the texture");
        // The sha1 lookup lowercases its key, so an upper-case sha1 finds the same texture.
        assertEquals(id, CapeTextures.existing(sha1.toUpperCase()));

        long downloads = requests("tex-one.png");
        // A second cape pointing at the same file with the same sha1 gets the registered texture
        // without downloading again.
        CapeData second = resolve(UUID.randomUUID(), cape("tex-two", "cape", texture, sha1).replace("tex-two.png", "tex-one.png"));
        assertEquals(id, second.textureId);
        assertEquals(downloads, requests("tex-one.png"));

        assertNull(CapeTextures.existing(""));
        // idFor returns null without an image, and also for a retired cape even when it has one.
        assertNull(CapeTextures.idFor(new CapeData("no-image", CapeData.Format.CAPE, null, "")));
        CapeData retired = new CapeData("retired", CapeData.Format.CAPE, null, "");
        retired.image = class_1011.method_49277(texture);
        retired.retired = true;
        assertNull(CapeTextures.idFor(retired));
    }
}
