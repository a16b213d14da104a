/*
 * Panel that draws an image below a caption giving its pixel size. Painting and the preferred size
 * use the same vertical offset of font size plus 10.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Shows an image below a line giving its dimensions.
 */
public class ImagePanel extends JPanel {

  private Image image;
  private Font font;

  public ImagePanel() {
    setBackground(Color.white);
    font = UIManager.getDefaults().getFont("Label.font");
  }

  public void paint(Graphics gfx) {
    super.paint(gfx);

    if (image != null) {
      gfx.setFont(font);

      int width = image.getWidth(null);
      int height = image.getHeight(null);
      // Image.getWidth and getHeight return -1 while the size is still unknown, and in that case
      // no caption is drawn.
      if (width >= 0 && height >= 0) {
        gfx.drawString("" + width + " x " + height, 0, font.getSize() + 3);
      }

      // Passing this as observer repaints the panel as image data arrives; with a 12-point font
      // the image starts at y = 22.
      gfx.drawImage(image, 0, font.getSize() + 10, this);
    }
  }

  public boolean hasImage() {
    if (image != null) {
      return true;
    }
    return false;
  }

  public void setImage(byte[] imgBytes) {
    // ImageIcon waits until the image is loaded, so its size is known for the layout below.
    image = new ImageIcon(imgBytes).getImage();
    revalidate();
    repaint();
  }

  public void setImage(Image img) {
    this.image = img;
    repaint();
  }

  public void clearImage() {
    this.image = null;
    repaint();
  }

  public Dimension getPreferredSize() {
    if (image != null) {
      return new Dimension(image.getWidth(null), image.getHeight(null) + font.getSize() + 10);
    }
    return super.getPreferredSize();
  }

}
