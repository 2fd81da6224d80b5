// Stand-in for Minecraft's TextRenderer (class_327): a small AWT font.
package net.minecraft;

import java.awt.Font;
import java.awt.image.BufferedImage;

public class class_327 {
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);

    public int method_1727(String text) {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font).stringWidth(text);
    }
}
