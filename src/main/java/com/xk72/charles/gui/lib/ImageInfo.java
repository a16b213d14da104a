package com.xk72.charles.gui.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the width and height of an image (GIF, PNG, JPEG, BMP, ...) from its header. Data that
 * is not a readable image leaves it invalid.
 */
public class ImageInfo {

    private int width = -1;
    private int height = -1;

    public void read(InputStream in) throws IOException {
        // Reset first so a failed read leaves this invalid instead of holding the previous image's
        // size.
        width = height = -1;
        ImageInputStream stream = ImageIO.createImageInputStream(in);
        if (stream == null)
            return;
        try {
            Iterator readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
                return;
            // Only the first reader that claims the format is tried. Index 0 is the first image,
            // for example a GIF's first frame.
            ImageReader reader = (ImageReader) readers.next();
            try {
                reader.setInput(stream);
                width = reader.getWidth(0);
                height = reader.getHeight(0);
            } catch (IOException e) {
                // a broken header: not a valid image
                width = height = -1;
            } finally {
                reader.dispose();
            }
        } finally {
            stream.close();
        }
    }

    public boolean isValid() {
        return width > 0 && height > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
