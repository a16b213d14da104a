/*
 * Text area that keeps the look-and-feel font's style and size but switches its family to
 * Monospaced; fonts set directly by code are used unchanged.
 */
package com.xk72.charles.gui.lib;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

final class MonospacedTextArea extends MyJTextArea {

  MonospacedTextArea(String text) {
    super(text);
  }

  public final void setFont(Font font) {
    if (font instanceof FontUIResource) {
      super.setFont(new FontUIResource("Monospaced", font.getStyle(), font.getSize()));
    } else {
      super.setFont(font);
    }
  }


}
