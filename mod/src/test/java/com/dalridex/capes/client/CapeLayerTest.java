/*
 * Tests that go through the real player renderer and its cape layer, and compare the textures that
 * reach the submit queue. Each test works from a player the test joined in survival.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_1934;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: the cape drawn on players, through the player renderer with the mixins applied. */
class CapeLayerTest {
    private static final class_2960 SKIN_CAPE = class_2960.method_60656("skin/cape");

    @BeforeEach
    void joinServer() {
        join(class_1934.field_9215);
    }

    /** Extracts the player's render state and runs its cape layer, returning what it drew. */
    private static List<class_2960> draw(UUID id) {
        // Each call builds a fresh player whose skin cape is SKIN_CAPE, so a vanilla cape draw can
        // be told apart from a mod cape.
        class_746 player = new class_746(id);
        player.skinCape = SKIN_CAPE;
        class_1007 renderer = (class_1007) CLIENT.method_1561().method_3953(player);
        class_10055 state = renderer.method_62425(player, 1.0F);
        class_11659 queue = new class_11659();
        class_4587 matrices = new class_4587();
        renderer.render(state, matrices, queue, 0xF000F0);
        // A depth of 1 means every matrix push made during rendering was popped again.
        assertEquals(1, matrices.depth());
        // The texture of each submitted layer, in submission order.
        return queue.submitted.stream().map(s -> s.layer().texture()).toList();
    }

    @Test
    void capeWithItsTextureReplacesTheVanillaCape() throws Exception {
        UUID id = UUID.randomUUID();
        // idFor registers the decoded image, so the layer must draw exactly that texture and not
        // the skin cape.
        class_2960 texture = CapeTextures.idFor(resolve(id, cape("layer-cape", "cape", 0xFF884422)));
        assertEquals(List.of(texture), draw(id));
    }

    @Test
    void unapprovedCapeDrawsNothing() {
        UUID id = UUID.randomUUID();
        // An unapproved CAPE hides the vanilla cape too: nothing at all is submitted.
        CapeData cape = new CapeData("layer-unapproved", CapeData.Format.CAPE, null, "");
        cape.nativeApproved = false;
        CapeResolver.applyLocalSelection(id, cape);
        assertEquals(List.of(), draw(id));
    }

    @Test
    void vanillaLayerRunsForFlatMissingOrUnreadyCapes() {
        UUID flat = UUID.randomUUID(), none = UUID.randomUUID(), unready = UUID.randomUUID();
        CapeResolver.applyLocalSelection(flat, new CapeData("layer-flat", CapeData.Format.FLAT, null, ""));
        CapeResolver.applyLocalSelection(none, null);
        CapeResolver.applyLocalSelection(unready, new CapeData("layer-unready", CapeData.Format.CAPE, null, ""));
        // A FLAT cape, a null selection and a CAPE with no image each leave the vanilla layer to
        // draw SKIN_CAPE.
        for (UUID id : List.of(flat, none, unready)) assertEquals(List.of(SKIN_CAPE), draw(id));
    }
}
