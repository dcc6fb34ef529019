/*
 * Stand-in for Sun's Jimi image library (com.sun.jimi.core.raster), which no package registry serves:
 * a raster image held as a java.awt.image.BufferedImage.
 */
package com.sun.jimi.core.raster;

import java.awt.image.BufferedImage;

public class JimiRasterImage {

    public final BufferedImage image;

    public JimiRasterImage(BufferedImage image) {
        this.image = image;
    }
}
