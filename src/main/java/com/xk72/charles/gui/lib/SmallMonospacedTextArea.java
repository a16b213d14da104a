/*
 * Text area that turns look-and-feel fonts into Monospaced at 80% of their size, rounded, so 12pt
 * becomes 10pt; fonts set directly are used unchanged.
 */
package com.xk72.charles.gui.lib;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

final class SmallMonospacedTextArea extends MyJTextArea {

  SmallMonospacedTextArea(String text) {
    super(text);
  }

  public final void setFont(Font font) {
    if (font instanceof FontUIResource) {
      super.setFont(new FontUIResource("Monospaced", font.getStyle(), (int)Math.round(font.getSize() * 0.8)));
    } else {
      super.setFont(font);
    }
  }

}
