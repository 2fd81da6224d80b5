/*
 * Tests of the server link: equip payloads sent from the client, sync pushes applied to capes and
 * ownership, and the survival-only picker entry.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalridex.capes.client.ItdCapesNet.EquipPayload;
import com.dalridex.capes.client.gui.CapePickerScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1934;

import org.junit.jupiter.api.Test;

/** Job 11: the server link. */
class NetTest {
    @Test
    void equipAndClearReachTheServer() {
        join(class_1934.field_9215);
        ItdCapesNet.sendEquip("net-a");
        ItdCapesNet.sendClear();
        // The test network handler keeps every sent payload in order.
        assertEquals(List.of(new EquipPayload("net-a"), new EquipPayload("")), CLIENT.method_1562().sent);
    }

    @Test
    void pushedCapesAndOwnershipAreAppliedAndStopHttpPolling() throws Exception {
        UUID self = join(class_1934.field_9215);
        UUID before = UUID.randomUUID(), after = UUID.randomUUID(), unknown = UUID.randomUUID();
        String capeA = cape("net-a", "cape", 0xFF010203);
        // A push that is not a snapshot turns on push mode.
        push("{\"capes\":{\"" + before + "\":" + capeA + "}}");
        assertTrue(CapeResolver.isPushMode());
        // nativeApproved is put into the cape object; the snapshot drops the player pushed before.
        push("{\"snapshot\":true,\"capes\":{\"" + after + "\":" + capeA.replace("\"format\"", "\"nativeApproved\":false,\"format\"") + "}}");
        assertEquals(Set.of(after), CapeResolver.remoteCapes().keySet());
        assertFalse(CapeResolver.get(after).nativeApproved);

        catalog(cape("net-a", "cape", 0xFF010203), cape("net-b", "cape", 0xFF040506));
        List<String> reported = new ArrayList<>();
        CapeCatalog.setOnNewOwned(reported::addAll);
        push("{\"baseline\":true,\"owned\":[\"net-a\"]}");
        push("{\"owned\":[\"net-a\",\"net-b\"]}");
        // The callback sees only the id that the update adds on top of the baseline.
        assertEquals(List.of("net-b"), reported);
        assertEquals(2, CapeCatalog.ownedFor(self).size());

        // In push mode neither an unknown player's cape nor a forced owned refresh hits HTTP,
        // checked after 100 ms.
        CapeResolver.get(unknown);
        CapeCatalog.refreshOwnedNow(self);
        Thread.sleep(100);
        assertEquals(0, requests(unknown + ".json") + requests(self + ".owned.json"));
    }

    @Test
    void serverFittingOpensThePickerInSurvivalOnly() {
        join(class_1934.field_9215);
        assertTrue(ItdCapesNet.openServerFitting());
        assertInstanceOf(CapePickerScreen.class, CLIENT.field_1755);
        // Rejoining in creative makes openServerFitting refuse.
        join(class_1934.field_9220);
        assertFalse(ItdCapesNet.openServerFitting());
    }
}
