/*
 * Encodes a 40 by 30 PNG and checks that ImagePanel, given only the encoded bytes, reports the
 * image's 40-pixel width as its preferred width.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImagePanelTest {

    @Test
    void preferredSizeIsTheImagesOnceGivenItsBytes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ImagePanel panel = new ImagePanel();
        panel.setImage(png.toByteArray());
        assertEquals(40, panel.getPreferredSize().width);
    }
}
