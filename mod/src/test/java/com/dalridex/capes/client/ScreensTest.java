/*
 * Drives the inventory cape slot, the picker and the wardrobe by rendering frames into a 480x270
 * image and clicking at window coordinates. Results are read from the frame's drawn textures and
 * texts, the image's pixels, the current screen, the resolver's local selection and the last
 * payload sent.
 */
package com.dalridex.capes.client;

import static com.dalridex.capes.client.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalridex.capes.client.ItdCapesNet.EquipPayload;
import com.dalridex.capes.client.gui.CapePickerScreen;
import com.dalridex.capes.client.gui.CapeSlotWidget;
import com.dalridex.capes.client.gui.WardrobeScreen;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

/** Jobs 7 to 9: the inventory cape slot, the picker and the wardrobe, reached as a player reaches them. */
class ScreensTest {
    // The inventory frame is centred in the 480x270 window at 152,52, so the slot's 16px box is at 229,96.
    private static final int SLOT_X = 237, SLOT_Y = 104;
    /**
     * The window's frame buffer; the pixel checks read it after a frame.
     */
    private final BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_ARGB);

    private class_332 frame() {
        return CLIENT.render(image, -1, -1);
    }

    private static class_8710 lastSent() {
        List<class_8710> sent = CLIENT.method_1562().sent;
        // null when nothing has been sent yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /**
     * Matches the translation keys of the texts drawn in the frame.
     */
    private static boolean shows(class_332 frame, String key) {
        return frame.texts.stream().map(class_2561::key).anyMatch(key::equals);
    }

    private class_490 openInventory() {
        class_490 inventory = new class_490(CLIENT.field_1724);
        CLIENT.method_1507(inventory);
        frame();
        return inventory;
    }

    @Test
    void inventorySlotShowsGhostThenWornCapeAndRightClickClears() throws Exception {
        UUID self = join(class_1934.field_9215);
        String worn = cape("slot-worn", "cape", 0xFF2244AA);
        write(self + ".json", worn);
        openInventory();
        CapeSlotWidget slot = (CapeSlotWidget) CLIENT.field_1755.method_25396().stream()
                .filter(CapeSlotWidget.class::isInstance).findFirst().orElseThrow();
        // Checks the 229,96 slot position worked out above.
        assertEquals(List.of(229, 96), List.of(slot.method_46426(), slot.method_46427()));
        // With no cape resolved, the slot draws the ghost sprite.
        assertTrue(frame().drawn.contains(class_2960.method_60655("itdcapes", "cape_ghost")));

        resolve(self, worn);
        await(() -> CapeResolver.get(self).image != null);
        frame();
        // SLOT_X,SLOT_Y is the middle of the 16px box (229+8, 96+8), so it shows the worn cape's
        // colour.
        assertEquals(0xFF2244AA, image.getRGB(SLOT_X, SLOT_Y));

        // Button 1 (right click) sets a null local selection and sends an empty equip.
        assertTrue(CLIENT.click(SLOT_X, SLOT_Y, 1));
        assertTrue(CapeResolver.hasLocalSelection(self));
        assertNull(CapeResolver.get(self));
        assertEquals(new EquipPayload(""), lastSent());
    }

    @Test
    void leftClickInSurvivalOpensPickerWhoseCellEquipsAndReturns() throws Exception {
        catalog(cape("pick-a", "cape", 0xFF111111), cape("pick-b", "flat", 0xFF222222));
        UUID self = join(class_1934.field_9215);
        CapeCatalog.applyOwnedBaseline(self, Set.of("pick-b", "pick-a"));
        openInventory();
        assertTrue(CLIENT.click(SLOT_X, SLOT_Y, 0));
        assertInstanceOf(CapePickerScreen.class, CLIENT.field_1755);
        assertTrue(shows(frame(), "itdcapes.picker.title"));

        // Two capes: the panel is 50 wide at 215,102, its grid of 18px cells starts at 222,119.
        assertTrue(CLIENT.click(249, 128, 0));
        // Cells are 18px from x 222, so 249 falls in the second cell (240 to 257), which is pick-b
        // in catalog order.
        assertEquals("pick-b", CapeResolver.currentLocalSelection(self).capeId);
        assertEquals(new EquipPayload("pick-b"), lastSent());
        assertInstanceOf(class_490.class, CLIENT.field_1755);
    }

    @Test
    void leftClickInCreativeTellsThePlayerInstead() {
        join(class_1934.field_9220);
        openInventory();
        assertTrue(CLIENT.click(SLOT_X, SLOT_Y, 0));
        // In creative no screen opens; a message with the survival-only key is added instead.
        assertNull(CLIENT.field_1755);
        List<class_2561> messages = CLIENT.field_1724.messages;
        assertEquals("itdcapes.slot.survival_only", messages.get(messages.size() - 1).key());
    }

    @Test
    void emptyPickerSaysSoAndItsClearAndDoneReturnToTheInventory() {
        UUID self = join(class_1934.field_9215);
        CLIENT.method_1507(new CapePickerScreen());
        assertTrue(shows(frame(), "itdcapes.picker.empty"));
        // Clear sits left of the centre line under the panel, Done right of it.
        assertTrue(CLIENT.click(200, 160, 0));
        assertTrue(CapeResolver.hasLocalSelection(self));
        assertEquals(new EquipPayload(""), lastSent());
        assertInstanceOf(class_490.class, CLIENT.field_1755);

        CLIENT.method_1507(new CapePickerScreen());
        assertTrue(CLIENT.click(300, 160, 0));
        assertInstanceOf(class_490.class, CLIENT.field_1755);
        // Only Clear sent a payload; Done sends nothing.
        assertEquals(1, CLIENT.method_1562().sent.size());
    }

    @Test
    void wardrobePreviewsCommitsAndDropsAnUncommittedPreviewOnClose() throws Exception {
        catalog(cape("ward-a", "cape", 0xFF333333), cape("ward-b", "cape", 0xFF444444));
        UUID self = join(class_1934.field_9215);
        CapeCatalog.applyOwnedBaseline(self, Set.of("ward-a", "ward-b"));
        CapeData wardA = CapeCatalog.ownedFor(self).get(0);
        await(() -> CapeTextures.idFor(wardA) != null);
        class_490 inventory = openInventory();
        CLIENT.method_1507(new WardrobeScreen(inventory));
        frame();

        // Strip cells (none, ward-a, ward-b) are 24px at x 200, 228, 256 and y 204; the buttons sit
        // at y 240: Texture/Model at x 76, Equip/Unequip at 188, Close at 300.
        assertTrue(CLIENT.click(240, 216, 0));
        assertSame(wardA, CapeResolver.currentLocalSelection(self));
        assertNull(lastSent());
        // Equip commits the preview by sending its id.
        assertTrue(CLIENT.click(240, 250, 0));
        assertEquals(new EquipPayload("ward-a"), lastSent());
        // Toggling Texture/Model shows the flat texture, so the frame draws ward-a's texture.
        assertTrue(CLIENT.click(128, 250, 0));
        assertTrue(frame().drawn.contains(wardA.textureId));

        assertTrue(CLIENT.click(268, 216, 0));
        assertEquals("ward-b", CapeResolver.currentLocalSelection(self).capeId);
        // Close after the ward-b preview leaves no local selection and goes back to the same
        // inventory instance.
        assertTrue(CLIENT.click(350, 250, 0));
        assertFalse(CapeResolver.hasLocalSelection(self));
        assertSame(inventory, CLIENT.field_1755);
    }
}
