/*
 * Encodes a blank 550 by 400 GIF with ImageIO and checks that ImageInfo reads its width and
 * height. It then reuses the same instance on bad input to see validity drop.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageInfoTest {

    @Test
    void readsDimensionsAndRejectsOtherData() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(550, 400, BufferedImage.TYPE_INT_RGB), "gif", gif);
        ImageInfo info = new ImageInfo();
        info.read(new ByteArrayInputStream(gif.toByteArray()));
        assertTrue(info.isValid());
        assertEquals(550, info.getWidth());
        assertEquals(400, info.getHeight());

        // Keeps only the first six bytes of the real GIF and leaves the other 14 as zeros, so the
        // header start is present but the real dimensions are not.
        byte[] truncated = new byte[20];
        System.arraycopy(gif.toByteArray(), 0, truncated, 0, 6);
        info.read(new ByteArrayInputStream(truncated));
        // The failed read clears the valid state left by the earlier good read.
        assertFalse(info.isValid());

        // Plain ASCII text must be refused as well.
        info.read(new ByteArrayInputStream("not an image".getBytes()));
        assertFalse(info.isValid());
    }
}
