/*
 * Text area that keeps a look-and-feel font's family and style at 80% of its size, rounded, so
 * 11pt becomes 9pt; fonts set directly stay unchanged.
 */
package com.xk72.charles.gui.lib;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

final class SmallTextArea extends MyJTextArea {

  SmallTextArea(String text) {
    super(text);
  }

  public final void setFont(Font font) {
    if (font instanceof FontUIResource) {
      super.setFont(new FontUIResource(font.getFamily(), font.getStyle(), (int)Math.round(font.getSize() * 0.8)));
    } else {
      super.setFont(font);
    }
  }

}
