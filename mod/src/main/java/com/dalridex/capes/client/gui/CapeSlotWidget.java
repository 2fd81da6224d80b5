package com.dalridex.capes.client.gui;

import com.dalridex.capes.client.CapeData;
import com.dalridex.capes.client.CapeResolver;
import com.dalridex.capes.client.CapeTextures;
import com.dalridex.capes.client.ItdCapesNet;
import com.dalridex.capes.client.mixin.AbstractContainerScreenAccessor;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_490;
import net.minecraft.class_6382;

/**
 * An inventory-style CAPE slot, painted inside the player's own inventory screen.
 * <p>
 * The backdrop is the vanilla slot sprite copied from the game's own {@code inventory.png}
 * (uv 79,101) at 1:1 scale, so it looks like a normal equipment slot.
 * Cosmetic only: it never edits the player inventory.
 */
public final class CapeSlotWidget extends class_339 {
    /** The game's own inventory texture and the slot sprite inside it (256x256 atlas). */
    private static final class_2960 INVENTORY = class_2960.method_60656("textures/gui/container/inventory.png");
    /**
     * Top-left of the 18x18 slot region in the 256x256 atlas; the 16px content sits 1px inside it.
     */
    private static final int SLOT_U = 79, SLOT_V = 101; // vanilla slot content; copied 1:1 below

    /** Sprite drawn as the slot's ghost cape when nothing is worn. */
    private static final class_2960 CAPE_GHOST = class_2960.method_60655("itdcapes", "cape_ghost");

    /**
     * The frame position is read from this screen on every render, so the slot follows it when the
     * screen is resized.
     */
    private final class_490 inv;

    public CapeSlotWidget(class_490 inv) {
        // Starts at 0,0; the real position is only set once render runs.
        super(0, 0, 16, 16, class_2561.method_43471("itdcapes.slot.tooltip"));
        this.inv = inv;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Follow the inventory frame (16px slot at offset +77/+44).
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) inv;
        // Repositioned on every render, so clicks are tested against where the slot was last
        // drawn.
        method_48229(acc.itdcapes$leftPos() + 77, acc.itdcapes$topPos() + 44);

        // The backdrop starts 1px up and left of the widget, so its 16px interior matches the
        // widget bounds.
        int x = method_46426(), y = method_46427();
        // Vanilla slot: blit the 18x18 slot region at its atlas UV, 1:1 like a normal slot.
        g.method_25290(class_10799.field_56883, INVENTORY,
                x - 1, y - 1, SLOT_U, SLOT_V, 18, 18, 256, 256);

        class_310 mc = class_310.method_1551();
        // Without a player, a resolved cape, or a texture for that cape, the ghost sprite is drawn
        // instead.
        CapeData cape = mc.field_1724 != null ? CapeResolver.get(mc.field_1724.method_5667()) : null;
        class_2960 tex = cape != null ? CapeTextures.idFor(cape) : null;
        if (tex != null) {
            drawCapeThumb(g, tex, cape, x, y);
        } else {
            // Nothing worn: show the ghost cape sprite.
            g.method_52706(class_10799.field_56883, CAPE_GHOST, x, y, 16, 16);
        }

        if (method_49606()) {
            g.method_25294(x, y, x + 16, y + 16, 0x80FFFFFF); // hover highlight, like a real slot
        }
    }

    /** Draw the worn cape: a FLAT cape fills the slot face-on; otherwise the cape's back face (uv 1,1 size 10x16) is shown. */
    static void drawCapeThumb(class_332 g, class_2960 tex, CapeData cape, int x, int y) {
        if (cape.format == CapeData.Format.FLAT) {
            g.method_70845(tex, x, y, x + 16, y + 16, 0.0F, 1.0F, 0.0F, 1.0F);
        } else {
            // The cape texture is 64x32: u 1..11 / 64 = 0.015625..0.171875, v 1..17 / 32 =
            // 0.03125..0.53125. The 10px face is centered: (16 - 10) / 2 = 3.
            g.method_70845(tex, x + 3, y, x + 13, y + 16, 0.015625F, 0.171875F, 0.03125F, 0.53125F);
        }
    }

    @Override
    protected void method_47399(class_6382 out) {}

    /** Left-click opens the server-fitted picker; right-click clears the cape. */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // A hidden or inactive slot lets the click fall through to the screen.
        if (!field_22763 || !field_22764) return false;
        if (!method_25405(event.comp_4798(), event.comp_4799())) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        // Button 1 is the right button; the clear is applied locally at once and then sent to the
        // server.
        if (event.method_74245() == 1) {
            CapeResolver.applyLocalSelection(mc.field_1724.method_5667(), null);
            ItdCapesNet.sendClear();
            return true;
        }
        mc.field_1724.method_7346(); // close the inventory before opening the picker
        if (!ItdCapesNet.openServerFitting() && mc.field_1724 != null) {
            // The screen is closed either way; tell the player why nothing opened.
            mc.field_1724.method_7353(class_2561.method_43471("itdcapes.slot.survival_only"), false);
        }
        // The click is consumed even when no picker opened.
        return true;
    }
}
