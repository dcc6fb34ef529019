/*
 * Stand-in for Sun's Jimi image library (com.sun.jimi.core), which no package registry serves.
 * Only what Gui/PlotBoard.saveImage calls; the encoding is handed on to javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Jimi {

    public static JimiRasterImage createRasterImage(ImageProducer source) throws JimiException {
        Image image = new ImageIcon(Toolkit.getDefaultToolkit().createImage(source)).getImage();
        if (image.getWidth(null) <= 0 || image.getHeight(null) <= 0)
            throw new JimiException("the image source gave no image");
        BufferedImage raster = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        raster.getGraphics().drawImage(image, 0, 0, null);
        return new JimiRasterImage(raster);
    }

    public static void putImage(String mimeType, JimiRasterImage image, OutputStream out) throws JimiException {
        String format = mimeType.substring(mimeType.indexOf('/') + 1);
        try {
            if (!ImageIO.write(image.image, format, out))
                throw new JimiException("no encoder for " + mimeType);
            out.flush();
        } catch (IOException e) {
            throw new JimiException(e.getMessage());
        }
    }
}
