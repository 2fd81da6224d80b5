// Stand-in for Minecraft's DrawContext (class_332): paints into a java.awt image. Colours are ARGB as
// the game reads them (alpha 0 draws nothing). Textures come from the texture manager, else from the
// class path; a game asset that isn't there is drawn as a plain grey box.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_332 {
    private final Graphics2D g;
    /** Every texture or sprite id drawn, in order, so a run can read what was asked for. */
    public final List<class_2960> drawn = new ArrayList<>();
    /** Every text drawn (alpha 0 draws none), in order. */
    public final List<class_2561> texts = new ArrayList<>();

    public class_332(BufferedImage target) {
        this.g = target.createGraphics();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return x;
        texts.add(text);
        g.setFont(font.font);
        String s = text.getString();
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(s, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(s, x, y + 7);
        return x + font.method_1727(s);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_1727(text.getString()) / 2, y, color, true);
    }

    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int w, int h) {
        drawn.add(sprite);
        BufferedImage img = load(class_2960.method_60655(sprite.method_12836(), "textures/gui/sprites/" + sprite.method_12832() + ".png"));
        if (img == null) missing(x, y, w, h);
        else g.drawImage(img, x, y, w, h, null);
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        drawn.add(texture);
        BufferedImage img = image(texture);
        if (img == null) { missing(x, y, w, h); return; }
        int su = (int) (u * img.getWidth() / texW), sv = (int) (v * img.getHeight() / texH);
        g.drawImage(img, x, y, x + w, y + h, su, sv, su + w * img.getWidth() / texW, sv + h * img.getHeight() / texH, null);
    }

    public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        drawn.add(texture);
        BufferedImage img = image(texture);
        if (img == null) { missing(x1, y1, x2 - x1, y2 - y1); return; }
        int w = img.getWidth(), h = img.getHeight();
        g.drawImage(img, x1, y1, x2, y2, Math.round(u1 * w), Math.round(v1 * h), Math.round(u2 * w), Math.round(v2 * h), null);
    }

    /** An entity in a box: the stand-in draws no model, only a grey box for it. */
    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation,
                             Quaternionf cameraAngle, int x1, int y1, int x2, int y2) {
        int w = (int) (scale * state.field_53329), h = (int) (scale * state.field_53330);
        missing((x1 + x2 - w) / 2, (y1 + y2 - h) / 2, w, h);
    }

    private void missing(int x, int y, int w, int h) {
        method_25294(x, y, x + w, y + h, 0xFF555555);
        method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
    }

    private static BufferedImage image(class_2960 id) {
        if (class_310.method_1551().method_1531().method_4619(id) instanceof class_1043 t) return t.method_4525().image();
        return load(id);
    }

    private static BufferedImage load(class_2960 id) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832())) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }
}
