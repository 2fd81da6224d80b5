/*
 * Covers start-up, local selection and session reset. Local selection overrides the cape known
 * from HTTP or sync until cleared, and joining a server drops the previous session's state.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalridex.capes.client.gui.CapeSlotWidget;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_490;

import org.junit.jupiter.api.Test;

/** Jobs 1, 10 and 12: the start, local selection and sessions. */
class SessionTest {
    @Test
    void startLoadsTheCatalogGivesTheInventoryItsSlotAndJoinResets() {
        // The catalog request is made during client init, before any test joins.
        assertTrue(requests("catalog.json") > 0, "the catalog is fetched from the configured base URL");
        UUID self = join(class_1934.field_9215);
        CLIENT.method_1507(new class_490(CLIENT.field_1724));
        // AFTER_INIT adds exactly one slot widget to the inventory.
        assertEquals(1, CLIENT.field_1755.method_25396().stream().filter(CapeSlotWidget.class::isInstance).count());
        // A null selection still counts as a selection; the join below removes it.
        CapeResolver.applyLocalSelection(self, null);
        CLIENT.join(self, class_1934.field_9215);
        assertFalse(CapeResolver.hasLocalSelection(self));
    }

    @Test
    void localSelectionOverridesTheKnownCape() throws Exception {
        join(class_1934.field_9215);
        UUID player = UUID.randomUUID();
        CapeData known = resolve(player, cape("local-known", "cape", 0xFF0A0B0C));
        CapeData chosen = new CapeData("local-chosen", CapeData.Format.FLAT, null, "");
        CapeResolver.applyLocalSelection(player, chosen);
        assertSame(chosen, CapeResolver.get(player));
        assertSame(chosen, CapeResolver.currentLocalSelection(player));
        // A null selection hides the known cape but is still held.
        CapeResolver.applyLocalSelection(player, null);
        assertNull(CapeResolver.get(player));
        assertNull(CapeResolver.currentLocalSelection(player));
        assertTrue(CapeResolver.hasLocalSelection(player));
        CapeResolver.clearLocalSelection(player);
        // Clearing the selection brings the known cape back.
        assertSame(known, CapeResolver.get(player));
        assertFalse(CapeResolver.hasLocalSelection(player));
    }

    @Test
    void joiningDropsTheLastSessionsCapesOwnershipAndPushMode() throws Exception {
        UUID self = join(class_1934.field_9215);
        catalog(cape("session-a", "cape", 0xFF0D0E0F));
        CapeCatalog.applyOwnedBaseline(self, Set.of("session-a"));
        push("{\"capes\":{\"" + self + "\":" + cape("session-a", "cape", 0xFF0D0E0F) + "}}");
        assertTrue(CapeResolver.isPushMode());

        // Rejoining resets push mode, remote capes and ownership.
        CLIENT.join(self, class_1934.field_9215);
        assertFalse(CapeResolver.isPushMode());
        assertTrue(CapeResolver.remoteCapes().isEmpty());
        assertTrue(CapeCatalog.ownedFor(self).isEmpty());
    }
}
