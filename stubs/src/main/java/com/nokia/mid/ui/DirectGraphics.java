/*
 * Replacement of the Nokia UI API's DirectGraphics: the mirrored and turned images and the
 * translucent polygons that the game draws, done on the host's MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Nokia UI API declares DirectGraphics as an interface. Here it is a concrete class whose
 * package-private constructor is reached only through DirectUtils.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    /** Sprite transforms for 0, 90, 180 and 270 degrees counter-clockwise, plain and mirrored. */
    private static final int[][] transforms = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90}
    };

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Only FLIP_HORIZONTAL and the rotation are read. A FLIP_VERTICAL bit (0x4000 in the Nokia
        // API) is ignored here, whereas Nokia's drawImage mirrors the image vertically.
        int transform = transforms[(manipulation & FLIP_HORIZONTAL) != 0 ? 1 : 0][(manipulation & 0x1ff) / 90 % 4];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int width = right - left, height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Even-odd rule, tested at the pixel's centre.
                float px = left + column + 0.5f, py = top + row + 0.5f;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > py) != (yj > py) && px < xi + (py - yi) * (xj - xi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    rgb[row * width + column] = argbColor;
                }
            }
        }
        g.drawRGB(rgb, 0, width, left, top, width, height, true);
    }
}
