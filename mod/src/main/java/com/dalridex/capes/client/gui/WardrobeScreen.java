package com.dalridex.capes.client.gui;

import com.dalridex.capes.client.CapeCatalog;
import com.dalridex.capes.client.CapeData;
import com.dalridex.capes.client.CapeResolver;
import com.dalridex.capes.client.CapeTextures;
import com.dalridex.capes.client.ItdCapesNet;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_11909;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Player wardrobe.
 * <p>
 * Two modes (toggled from the bottom row):
 * <ul>
 *   <li><b>MODEL</b> — the local player's model, auto-rotating and drag-to-spin,
 *       with scroll zoom and a clamped vertical pitch.</li>
 *   <li><b>TEXTURE</b> — the previewed cape's texture shown flat on a card; for
 *       non-flat capes a click on the card flips between front and back.</li>
 * </ul>
 * Bottom row: Texture/Model | Equip/Unequip | Close. An owned-cape strip sits above the
 * buttons; clicking a cell previews it locally, Equip commits it to the server, and the
 * preview is dropped on close if it was not committed.
 */
public final class WardrobeScreen extends class_437 {
    // Flat palette.
    private static final int BG_TOP = 0xFF20243A;
    private static final int BG_BOT = 0xFF0B0D16;
    private static final int VIGNETTE = 0x66000000;
    private static final int TITLE_C = 0xFFE9ECFF;
    private static final int NAME_C = 0xFFFFD96B;
    private static final int HINT_C = 0xFF8A8FA8;
    private static final int CELL_BG = 0xFF15182A;
    private static final int CELL_BRD = 0xFF3A3F5C;
    private static final int SEL_BRD = 0xFFFFFFFF;
    private static final int EQ_BRD = 0xFF5BE36A;
    private static final int HOVER = 0x40FFFFFF;
    private static final int CARD_BRD = 0xFF3A3F5C;
    private static final int CARD_BG = 0xFF0E1020;

    /**
     * 0.016 deg/ms is 16 degrees a second, one full turn in 22.5 seconds.
     */
    private static final double AUTO_SPEED = 0.016; // deg/ms idle yaw spin
    private static final double ZOOM_MIN = 0.55, ZOOM_MAX = 2.2;
    private static final double PITCH_LIM = 22.0;
    private static final int CELL = 24;
    private static final int GAP = 4;

    private final class_437 parent;

    private List<CapeData> owned = List.of();
    private CapeData previewCape; // cape currently shown (null = NONE)
    /**
     * Compared with previewCape's id on close to decide whether the local preview must be dropped.
     */
    private String committedId;   // equipped cape id as last committed (null = none)
    private boolean textureMode = false;
    private boolean texFront = false;
    private double yaw = 168;
    private double pitch = 3;
    private double zoom = 1.0;
    private boolean dragging = false;
    /**
     * 0 marks the first frame, which gets no spin step.
     */
    private long lastMs = 0;

    // Layout (computed in init).
    private int modelX1, modelY1, modelX2, modelY2;
    private int stripX, stripY, stripCells, btnY;

    private class_4185 texBtn;
    private class_4185 commitBtn;

    public WardrobeScreen(class_437 parent) {
        super(class_2561.method_43471("itdcapes.wardrobe.title"));
        this.parent = parent;
    }

    private UUID self() {
        return field_22787 != null && field_22787.field_1724 != null ? field_22787.field_1724.method_5667() : null;
    }

    @Override
    protected void method_25426() {
        UUID self = self();
        owned = self != null ? CapeCatalog.ownedFor(self) : List.of();
        CapeData cur = self != null ? CapeResolver.get(self) : null;
        committedId = cur != null ? cur.capeId : null;
        previewCape = findOwned(committedId);
        // Prefer the owned entry with the equipped id; otherwise fall back to the resolver's cape,
        // so an equipped cape missing from the owned list still previews.
        if (previewCape == null && cur != null) previewCape = cur;

        btnY = field_22790 - 30;
        // Draggable model well — wide and tall, bottoms above the strip and buttons.
        modelX1 = field_22789 / 2 - 95;
        modelX2 = field_22789 / 2 + 95;
        modelY1 = 48;
        modelY2 = field_22790 - 74;

        // Strip of owned cells (slot 0 = NONE) just above the buttons.
        stripCells = owned.size() + 1;
        // Each cell plus gap is 28px and there is no trailing gap: 3 owned capes give 4 cells and
        // 4 × 28 - 4 = 108px.
        int totalW = stripCells * (CELL + GAP) - GAP;
        // Clamped to at least 8, so a strip wider than the screen is left-aligned instead of
        // centered.
        stripX = Math.max(8, (field_22789 - totalW) / 2);
        stripY = btnY - 12 - CELL;

        // Bottom dock: Texture/Model | Equip/Unequip | Close.
        int bw = 104, bh = 20, bgp = 8;
        // 3 × 104 + 2 × 8 = 328px for the whole button row.
        int row = 3 * bw + 2 * bgp;
        int bx = (field_22789 - row) / 2;
        // Kept in fields so their labels can be swapped after toggling or selecting.
        texBtn = class_4185.method_46430(texLabel(), b -> toggleTexture())
                .method_46434(bx, btnY, bw, bh).method_46431();
        commitBtn = class_4185.method_46430(commitLabel(), b -> commit())
                .method_46434(bx + bw + bgp, btnY, bw, bh).method_46431();
        class_4185 close = class_4185.method_46430(class_2561.method_43471("itdcapes.wardrobe.close"), b -> this.method_25419())
                .method_46434(bx + 2 * (bw + bgp), btnY, bw, bh).method_46431();
        this.method_37063(texBtn);
        this.method_37063(commitBtn);
        this.method_37063(close);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        tickSpin();
        drawBackdrop(g);
        if (textureMode) drawTextureInspect(g);
        else drawModel(g);
        drawChrome(g); // labels (above the well, below widgets)
        drawStrip(g, mx, my);
        // Drawn last so the buttons sit on top of everything painted above.
        super.method_25394(g, mx, my, pt);
    }

    // ---------------------------------------------------- spin / backdrop

    private void tickSpin() {
        long now = System.currentTimeMillis();
        // Each step is capped at 80ms, so a stall turns the model at most 80 × 0.016 = 1.28
        // degrees in one frame.
        long dt = lastMs == 0 ? 0 : Math.min(80, now - lastMs);
        lastMs = now;
        // No idle spin while dragging, in texture mode, or with no owned capes. The % keeps yaw
        // below 360.
        if (!dragging && !textureMode && !owned.isEmpty()) yaw = (yaw + dt * AUTO_SPEED) % 360.0;
    }

    private void drawBackdrop(class_332 g) {
        g.method_25296(0, 0, field_22789, field_22790, BG_TOP, BG_BOT);
        int cx = field_22789 / 2;
        // Soft well behind the model, fading to transparent at the bottom.
        g.method_25296(cx - 150, modelY1 - 8, cx + 150, modelY2, 0x33566AB0, 0x00000000);
        // Top and bottom vignettes.
        g.method_25296(0, 0, field_22789, 46, VIGNETTE, 0x00000000);
        g.method_25296(0, field_22790 - 52, field_22789, field_22790, 0x00000000, VIGNETTE);
        // Subtle floor shadow under the model, only in model mode.
        if (!textureMode) {
            int fy = modelY2 - 16;
            for (int i = 0; i < 6; i++) {
                // Stacked bars, narrower and fainter toward the bottom.
                int hw = 96 - i * 13;
                // The alpha goes into the top byte of an otherwise black colour. The half widths
                // run from 96 down to 31.
                int alpha = (6 - i) * 9; // 54 first bar -> 9 last bar
                g.method_25294(cx - hw, fy + i, cx + hw, fy + i + 2, alpha << 24);
            }
        }
    }

    /** The player model, rotated by our own yaw plus a camera-space drag pitch. */
    private void drawModel(class_332 g) {
        class_746 player = field_22787 != null ? field_22787.field_1724 : null;
        if (player == null) return;
        // The hint is drawn over the model; the model is still rendered.
        if (owned.isEmpty() && previewCape == null) {
            g.method_27534(field_22793, class_2561.method_43471("itdcapes.wardrobe.empty"), field_22789 / 2, (modelY1 + modelY2) / 2, HINT_C);
        }
        int boxH = modelY2 - modelY1;
        // For example, a 200px well at zoom 1.0 gives scale 80; the floor of 8 keeps tiny wells
        // visible.
        int scale = (int) Math.max(8, boxH * 0.4 * zoom);

        float pitchRad = (float) Math.toRadians(pitch);
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cam = new Quaternionf().rotateX(pitchRad);
        pose.mul(cam);
        // Build the entity render state, then hand-orient it: body yaw driven by us,
        // head angles zeroed, and the state's scale normalised to 1.
        class_10017 state = buildState(player);
        if (state instanceof class_10042 ps) {
            ps.field_53446 = 180.0F + (float) yaw;
            ps.field_53447 = 0.0F;
            ps.field_53448 = 0.0F;
            // Both fields are divided before field_53453 is set to 1; reversing the order would
            // divide by 1 and leave them unscaled.
            ps.field_53329 /= ps.field_53453;
            ps.field_53330 /= ps.field_53453;
            ps.field_53453 = 1.0F;
        }
        // Uses field_53330 after it has been divided by the old field_53453, plus 0.0625.
        Vector3f tr = new Vector3f(0, state.field_53330 / 2.0F + 0.0625F, 0);
        g.method_70856(state, scale, tr, pose, cam, modelX1, modelY1, modelX2, modelY2);
    }

    /** Entity -> render-state via the entity's own renderer, at full brightness. */
    private static class_10017 buildState(class_1309 entity) {
        class_898 dispatcher = class_310.method_1551().method_1561();
        class_897<? super class_1309, ?> renderer = dispatcher.method_3953(entity);
        class_10017 state = renderer.method_62425(entity, 1.0F);
        state.field_61820 = 0xF000F0;
        state.field_61823.clear();
        state.field_61821 = 0;
        return state;
    }

    private void drawTextureInspect(class_332 g) {
        CapeData c = previewCape;
        int cx = field_22789 / 2;
        int boxH = modelY2 - modelY1;
        if (c == null) {
            g.method_27534(field_22793, class_2561.method_43471("itdcapes.wardrobe.empty"), cx, (modelY1 + modelY2) / 2, HINT_C);
            return;
        }
        class_2960 tex = CapeTextures.idFor(c);
        if (tex == null) {
            g.method_27534(field_22793, class_2561.method_43470("…"), cx, (modelY1 + modelY2) / 2, HINT_C);
            return;
        }
        boolean flat = c.format == CapeData.Format.FLAT;
        // Flat capes: the whole texture on a square card. Others: one 10:16 face of the
        // cape texture, texFront choosing front or back.
        int cardH = (int) (boxH * 0.80);
        int cardW = flat ? cardH : cardH * 10 / 16;
        int cardX = cx - cardW / 2;
        int cardY = modelY1 + (boxH - cardH) / 2;
        // Drawn back to front: shadow (reaching 7px below and 5px elsewhere), a 4px border, then a
        // background inset to leave a 2px border ring.
        g.method_25294(cardX - 5, cardY - 5, cardX + cardW + 5, cardY + cardH + 7, 0x66000000); // shadow
        g.method_25294(cardX - 4, cardY - 4, cardX + cardW + 4, cardY + cardH + 4, CARD_BRD);
        g.method_25294(cardX - 2, cardY - 2, cardX + cardW + 2, cardY + cardH + 2, CARD_BG);
        if (flat) {
            g.method_70845(tex, cardX, cardY, cardX + cardW, cardY + cardH, 0f, 1f, 0f, 1f);
        } else {
            // Both faces use the same V range; only the U range differs.
            if (texFront) g.method_70845(tex, cardX, cardY, cardX + cardW, cardY + cardH, 0.1875f, 0.34375f, 0.03125f, 0.53125f);
            else g.method_70845(tex, cardX, cardY, cardX + cardW, cardY + cardH, 0.015625f, 0.171875f, 0.03125f, 0.53125f);
        }
        class_2561 face = class_2561.method_43471(texFront ? "itdcapes.wardrobe.front" : "itdcapes.wardrobe.back");
        if (!flat) g.method_27534(field_22793, face, cx, cardY + cardH + 10, HINT_C);
    }

    /** Centered title, previewed cape name, "Equipped" note, hint above the strip,
     *  and the bottom-left preview label. */
    private void drawChrome(class_332 g) {
        int cx = field_22789 / 2;
        // Title at 14, the previewed cape name at 30, "Equipped" under it.
        g.method_27534(field_22793, field_22785, cx, 14, TITLE_C);
        String name = previewCape != null ? prettify(previewCape.capeId) : "—";
        g.method_27534(field_22793, class_2561.method_43470(name), cx, 30, NAME_C);
        // Needs a previewed cape, so NONE never shows "Equipped" even when nothing is committed.
        if (previewCape != null && Objects.equals(previewCape.capeId, committedId)) {
            g.method_27534(field_22793, class_2561.method_43471("itdcapes.wardrobe.equipped"), cx, 41, EQ_BRD);
        }
        if (!textureMode) g.method_27534(field_22793, class_2561.method_43471("itdcapes.wardrobe.hint"), cx, stripY - 12, HINT_C);
        g.method_51439(field_22793, class_2561.method_43471("itdcapes.wardrobe.preview"), 8, field_22790 - 12, HINT_C, false);
    }

    private void drawStrip(class_332 g, int mx, int my) {
        for (int i = 0; i < stripCells; i++) {
            int x = stripX + i * (CELL + GAP);
            int y = stripY;
            boolean hov = mx >= x && mx < x + CELL && my >= y && my < y + CELL;
            boolean isNone = i == 0;
            CapeData c = isNone ? null : owned.get(i - 1);
            g.method_25294(x, y, x + CELL, y + CELL, CELL_BG);
            int brd = CELL_BRD;
            boolean isPreview = isNone ? previewCape == null : (previewCape != null && previewCape.capeId.equals(c.capeId));
            boolean isEquipped = isNone ? committedId == null : c.capeId.equals(committedId);
            if (isEquipped) brd = EQ_BRD;
            // Set after the equipped colour, so the preview border wins when a cell is both.
            if (isPreview) brd = SEL_BRD;
            drawBorder(g, x, y, CELL, CELL, brd);
            if (isNone) {
                g.method_27534(field_22793, class_2561.method_43470("✕"), x + CELL / 2, y + CELL / 2 - 4, 0xFFB5485A);
            } else {
                class_2960 tex = CapeTextures.idFor(c);
                // The thumbnail is inset 4px inside the 24px cell.
                if (tex != null) CapeSlotWidget.drawCapeThumb(g, tex, c, x + 4, y + 4);
            }
            if (hov) g.method_25294(x + 1, y + 1, x + CELL - 1, y + CELL - 1, HOVER);
        }
    }

    private static void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y, x + 1, y + h, color);
        g.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    // ---------------------------------------------------- interaction

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (super.method_25402(click, doubleClick)) return true;
        double mx = click.comp_4798(), my = click.comp_4799();
        // Strip cells take any mouse button in either mode; only the drag below requires button 0.
        int cell = cellAt(mx, my);
        if (cell >= 0) {
            selectCell(cell);
            return true;
        }
        // Any click in the well flips the face, but only for non-flat capes in texture mode.
        if (textureMode && previewCape != null && previewCape.format != CapeData.Format.FLAT && inModelBox(mx, my)) {
            texFront = !texFront;
            return true;
        }
        // Left-drag in the well spins the model, only in model mode.
        if (!textureMode && click.method_74245() == 0 && inModelBox(mx, my)) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends a drag, wherever the mouse is.
        dragging = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (dragging) {
            // Dragging right lowers yaw. Adding 360 before % keeps the result non-negative while a
            // single step is under yaw + 360.
            yaw = (yaw - dx + 360.0) % 360.0;
            // Pitch moves 0.6 degrees per pixel, clamped to ±22.
            pitch = Math.max(-PITCH_LIM, Math.min(PITCH_LIM, pitch - dy * 0.6));
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (!textureMode && inModelBox(mx, my)) {
            // Each notch changes zoom by 0.12, so going from 1.0 to the 2.2 cap takes 10 notches.
            zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom + sy * 0.12));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    private boolean inModelBox(double mx, double my) {
        return mx >= modelX1 && mx < modelX2 && my >= modelY1 && my < modelY2;
    }

    private int cellAt(double mx, double my) {
        if (my < stripY || my >= stripY + CELL) return -1;
        for (int i = 0; i < stripCells; i++) {
            int x = stripX + i * (CELL + GAP);
            if (mx >= x && mx < x + CELL) return i;
        }
        return -1;
    }

    /**
     * Selecting only previews locally; nothing reaches the server until commit. With no player
     * nothing changes.
     */
    private void selectCell(int i) {
        UUID self = self();
        if (self == null) return;
        if (i == 0) {
            previewCape = null;
            CapeResolver.applyLocalSelection(self, null);
        } else {
            previewCape = owned.get(i - 1);
            CapeResolver.applyLocalSelection(self, previewCape);
        }
        commitBtn.method_25355(commitLabel());
    }

    /** Sends the previewed cape (equip or clear) to the server. */
    private void commit() {
        UUID self = self();
        if (self == null) return;
        if (previewCape == null) ItdCapesNet.sendClear();
        else ItdCapesNet.sendEquip(previewCape.capeId);
        // committedId follows what was just sent, without waiting for a reply.
        committedId = previewCape != null ? previewCape.capeId : null;
        commitBtn.method_25355(commitLabel());
    }

    private void toggleTexture() {
        textureMode = !textureMode;
        texBtn.method_25355(texLabel());
    }

    @Override
    public void method_25419() {
        UUID self = self();
        // Equip is explicit: drop the local preview if the player didn't commit it,
        // so the cape shown matches the equipped state.
        if (self != null) {
            String pid = previewCape != null ? previewCape.capeId : null;
            // Only a preview that differs from the committed id is dropped; a committed choice
            // stays applied.
            if (!Objects.equals(pid, committedId)) CapeResolver.clearLocalSelection(self);
        }
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false; // doesn't pause the game
    }

    // ---------------------------------------------------- bits

    private class_2561 texLabel() {
        // The button offers the OTHER mode.
        return class_2561.method_43471(textureMode ? "itdcapes.wardrobe.model" : "itdcapes.wardrobe.texture");
    }

    private class_2561 commitLabel() {
        return class_2561.method_43471(previewCape == null ? "itdcapes.wardrobe.unequip" : "itdcapes.wardrobe.equip");
    }

    /**
     * Returns null for a null id or an id that is not in the owned list.
     */
    private CapeData findOwned(String capeId) {
        if (capeId == null) return null;
        for (CapeData c : owned) if (c.capeId.equals(capeId)) return c;
        return null;
    }

    private static String prettify(String id) {
        if (id == null || id.isBlank()) return "—";
        // For example, "royal_blue-cape" becomes "Royal Blue Cape". An id made only of separators,
        // such as "--", leaves the builder empty, so the id is returned unchanged.
        String[] parts = id.replace('-', ' ').replace('_', ' ').trim().split("\\s+");
        StringBuilder b = new StringBuilder();
        for (String p : parts) if (!p.isEmpty()) {
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return b.length() == 0 ? id : b.toString();
    }
}
