/*
 * Text area that, on every preferred-size query, sets its minimum size to 1 pixel wide by the
 * preferred height, so layouts can shrink it horizontally.
 */
package com.xk72.charles.gui.lib;

import java.awt.Dimension;

import javax.swing.JTextArea;

class MyJTextArea extends JTextArea {

  public MyJTextArea() {
    super();
  }

  public MyJTextArea(String text) {
    super(text);
  }

  public Dimension getPreferredSize() {
    setMinimumSize(null);
    Dimension d = super.getPreferredSize();
    setMinimumSize(new Dimension(1, d.height));
    return d;
  }

}
