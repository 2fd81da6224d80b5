package com.dalridex.capes.client.gui;

import com.dalridex.capes.client.CapeCatalog;
import com.dalridex.capes.client.CapeData;
import com.dalridex.capes.client.CapeResolver;
import com.dalridex.capes.client.CapeTextures;
import com.dalridex.capes.client.ItdCapesNet;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Owned-cape chooser. Shows the local player's owned capes as thumbnails (via
 * {@link CapeSlotWidget#drawCapeThumb}) in a 7-column grid of container slots on a
 * flat inventory-style panel.
 * <p>
 * Selecting a cape equips it. Selecting "Clear" detaches. Either way the screen
 * returns to the inventory.
 */
public final class CapePickerScreen extends class_437 {
    /**
     * Seven columns per row; cellAt and the render loop both map index i to column i % COLS and
     * row i / COLS, so they must stay in step.
     */
    private static final int COLS = 7;
    /** Container slot pitch — each grid cell is 18×18. */
    private static final int SLOT = 18;
    /** Inset from the panel edge to the grid. */
    private static final int PAD = 7;
    /** Height of the title band above the grid. */
    private static final int TITLE_H = 17;

    /** The inventory slot sprite ({@code container/slot}). */
    private static final class_2960 SLOT_SPRITE =
            class_2960.method_60656("container/slot");

    /**
     * Starts empty so a render or click before the list is loaded sees no cells.
     */
    private List<CapeData> owned = List.of();

    /** Panel bounds and grid origin, computed in init. */
    private int panelX, panelY, panelW, panelH, gridX, gridY;
    /**
     * -1 means no cell is under the mouse; it is recomputed every frame.
     */
    private int hovered = -1;

    public CapePickerScreen() {
        super(class_2561.method_43471("itdcapes.picker.title"));
    }

    @Override
    protected void method_25426() {
        UUID uuid = field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_5667() : null;
        owned = uuid != null ? CapeCatalog.ownedFor(uuid) : List.of();

        // Size the panel exactly to the thumbnail grid: all 7 columns when there are
        // that many capes (or more); fewer capes => just that many columns.
        int n = Math.max(1, owned.size());
        // n is at least 1, so an empty list still gets a one-cell panel for the empty message. For
        // example, 9 capes give 7 columns and (9 + 6) / 7 = 2 rows, so the grid is 126×36 and the
        // panel is 140×60.
        int dispCols = Math.max(1, Math.min(COLS, n));
        int rows = (n + COLS - 1) / COLS;
        int gridW = dispCols * SLOT;
        int gridH = rows * SLOT;
        panelW = PAD + gridW + PAD;
        panelH = TITLE_H + gridH + PAD;
        panelX = (this.field_22789 - panelW) / 2;
        // Centered, then raised 12px; the button row sits 8px below the panel bottom.
        panelY = (this.field_22790 - panelH) / 2 - 12;

        // Grid starts below the title band.
        gridX = panelX + PAD;
        gridY = panelY + TITLE_H;

        // Clear | Done, under the panel.
        int by = panelY + panelH + 8;
        // Clear passes -1 to select, which detaches the cape. Each button is 150 wide and sits 4px
        // from the centre line, leaving an 8px gap.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("itdcapes.picker.clear"), b -> select(-1))
                .method_46434(this.field_22789 / 2 - 154, by, 150, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("gui.done"), b -> this.method_25419())
                .method_46434(this.field_22789 / 2 + 4, by, 150, 20)
                .method_46431());
    }

    /** Hit-test an 18×18 grid cell, or -1. */
    private int cellAt(double mx, double my) {
        // Only real cells are tested, so empty spots in the last row return -1, as does anything
        // outside the grid.
        for (int i = 0; i < owned.size(); i++) {
            int cx = gridX + (i % COLS) * SLOT;
            int cy = gridY + (i / COLS) * SLOT;
            if (mx >= cx && mx < cx + SLOT && my >= cy && my < cy + SLOT) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void method_25394(class_332 graphics, int mx, int my, float partialTick) {
        super.method_25394(graphics, mx, my, partialTick);
        drawPanel(graphics, panelX, panelY, panelW, panelH);
        // Title in the title band, dark gray.
        graphics.method_51439(this.field_22793, this.field_22785,
                panelX + PAD, panelY + 6, 0xFF404040, false);

        if (owned.isEmpty()) {
            graphics.method_27534(field_22793, class_2561.method_43471("itdcapes.picker.empty"),
                    panelX + panelW / 2, gridY + 5, 0xFF707070);
            return;
        }

        // Only left unchanged by the empty-list early return, where there are no cells to
        // highlight.
        hovered = cellAt(mx, my);
        // Each grid cell is the container slot sprite, thumbnail inset 1px,
        // and a half-transparent white highlight on hover.
        for (int i = 0; i < owned.size(); i++) {
            int cx = gridX + (i % COLS) * SLOT;
            int cy = gridY + (i / COLS) * SLOT;
            graphics.method_52706(class_10799.field_56883, SLOT_SPRITE, cx, cy, SLOT, SLOT);
            CapeData cape = owned.get(i);
            class_2960 tex = CapeTextures.idFor(cape);
            // With no texture id the slot is drawn empty but can still be clicked.
            if (tex != null) {
                // 1,1 + 16×16 = the inventory icon area inside the slot.
                CapeSlotWidget.drawCapeThumb(graphics, tex, cape, cx + 1, cy + 1);
            }
            if (i == hovered) {
                // Highlight over the slot interior (the slot bevel stays visible as the border).
                graphics.method_25294(cx + 1, cy + 1, cx + SLOT - 1, cy + SLOT - 1, 0x80FFFFFF);
            }
        }
    }

    private void drawPanel(class_332 g, int x, int y, int w, int h) {
        // Flat version of the raised container panel: gray fill with a
        // 1px highlight on top/left and shadow on bottom/right.
        g.method_25294(x, y, x + w, y + h, 0xFFC6C6C6);
        g.method_25294(x, y, x + w, y + 1, 0xFFFFFFFF);
        g.method_25294(x, y, x + 1, y + h, 0xFFFFFFFF);
        // Shadow edges come after the highlights, so the top-right and bottom-left corner pixels
        // end up shadow-coloured.
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF555555);
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF555555);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Buttons get the click first; the grid only sees clicks they did not take.
        if (super.method_25402(event, doubleClick)) return true;
        // Only button index 0 selects a cell.
        if (event.method_74245() == 0) {
            int i = cellAt(event.comp_4798(), event.comp_4799());
            if (i >= 0) {
                select(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Index -1 clears the cape; 0..owned.size()-1 equips that cape. With no player nothing is
     * applied or sent, but the screen still returns.
     */
    private void select(int index) {
        UUID uuid = field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_5667() : null;
        if (uuid != null) {
            if (index < 0) {
                CapeResolver.applyLocalSelection(uuid, null);
                ItdCapesNet.sendClear();
            } else {
                CapeData cape = owned.get(index);
                // Optimistic local preview so the cape shows instantly, then tell the server.
                CapeResolver.applyLocalSelection(uuid, cape);
                ItdCapesNet.sendEquip(cape.capeId);
            }
        }
        backToInventory();
    }

    @Override
    public void method_25419() {
        // Done: return to the inventory.
        backToInventory();
    }

    private void backToInventory() {
        if (field_22787 != null && field_22787.field_1724 != null) {
            // A client without a player gets null instead of the inventory screen.
            field_22787.method_1507(new class_490(field_22787.field_1724));
        } else if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    @Override
    public boolean method_25421() {
        return false; // doesn't pause the game
    }
}
