/*
 * Draws a vertical stack of images, each captioned with its pixel size, on a white panel.
 * getPreferredSize sums the same spacing that paint uses, so a scroll pane can show the whole
 * stack. Setting or clearing the list triggers a repaint.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class MultiImagePanel extends JPanel {

    private static final int IMAGE_SPACING = 10;

    private List images;

    private Font font;

    public MultiImagePanel() {
        setBackground(Color.white);
        font = UIManager.getDefaults().getFont("Label.font");
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (images != null) {
            g.setFont(font);
            int y = 0;
            // The gap from an image's top slot to its picture, leaving room for the caption line.
            int padY = (font.getSize() + IMAGE_SPACING);
            for (Image image : (List<Image>) images) {
                int w = image.getWidth(null);
                int h = image.getHeight(null);
                // Width and height are -1 while an image is still loading, so the caption is
                // skipped until both are known.
                if (w >= 0 && h >= 0)
                    g.drawString("" + w + " x " + h, 0, y + font.getSize() + 3);
                // Passing this as the ImageObserver lets loading images repaint the panel.
                g.drawImage(image, 0, y + padY, this);
                // Example: with font size 12, padY is 22. A 100-pixel-high image starting at y=0
                // moves the next slot to 0+100+22+10=132.
                y += h + padY + IMAGE_SPACING;
            }
        }
    }

    public boolean hasImages() {
        return (images != null && !images.isEmpty());
    }

    public void setImages(List imgList) {
        images = imgList;
        repaint();
    }

    public void clearImages() {
        images = null;
        repaint();
    }

    public Dimension getPreferredSize() {
        if (images != null) {
            int w = 0;
            int h = 0;
            for (Image img : (List<Image>) images) {
                // Same per-image height as paint. Example: 100 + 12 + 10 + 10 = 132.
                h += img.getHeight(null) + font.getSize() + IMAGE_SPACING + IMAGE_SPACING;
                w = Math.max(w, img.getWidth(null));
            }
            return new Dimension(w, h);
        } else {
            return super.getPreferredSize();
        }
    }

}
