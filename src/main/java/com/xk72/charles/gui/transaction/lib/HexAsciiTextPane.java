/*
 * Renders a byte array as a hex dump with sixteen bytes per line: an eight-digit hex offset,
 * two-digit hex bytes, then a character column. A look-and-feel font is swapped for a monospaced
 * one so the columns line up.
 */
package com.xk72.charles.gui.transaction.lib;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

public class HexAsciiTextPane extends JTextArea {

  public HexAsciiTextPane() {
    super();
    setTabSize(4);
  }

  /**
   * Only a FontUIResource, which is what the look and feel installs, is replaced, and its style
   * and size are kept; a font set by code is used as given.
   */
  public void setFont(Font font) {
    if (font instanceof FontUIResource) {
      super.setFont(new FontUIResource("Monospaced", font.getStyle(), font.getSize()));
    } else {
      super.setFont(font);
    }
  }

  public void clear() {
    this.setText("");
  }

  public void setBytes(byte[] bytes) {
    // A null array throws here, and an empty one gives empty text.
    int total = bytes.length;
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < total; i += 16) {
      String offset = Integer.toHexString(i);
      // Offset 16 becomes "10" and is padded to "00000010".
      buffer.append(padLeft(offset, 8));
      buffer.append("  ");
      for (int j = 0; j < 16; j++) {
        if (i + j < total) {
          // Negative bytes are moved into 0 to 255, so -1 prints "ff", and 10 prints "0a".
          int b = bytes[i + j];
          if (b < 0)
            b += 256;
          buffer.append(b < 16 ? "0" + Integer.toHexString(b) : Integer.toHexString(b));
          buffer.append(' ');
        }
        else {
          // Three spaces for each missing byte keep the character column aligned on the last line.
          buffer.append("   ");
        }
      }
      buffer.append("  ");
      for (int j = 0; j < 16; j++) {
        if (i + j < total) {
          int b = bytes[i + j];
          // Bytes stay signed here, so values from 0x80 up show as blanks, as do control bytes and
          // space.
          if (b > 0x20) {
            buffer.append((char)b);
          }
          else {
            buffer.append(' ');
          }
        }
        else {
          buffer.append(' ');
        }
      }
      buffer.append('\n');
    }
    super.setText(buffer.toString());
  }

  // ============================================================
  // private methods
  // ============================================================
  private static String toHexByte(int b) {
    if (b < 0)
      b += 256;
    if (b < 16)
      return "0" + Integer.toHexString(b);
    else
      return Integer.toHexString(b);
  }

  private static String padLeft(String hex, int width) {
    StringBuffer buffer = new StringBuffer(hex);
    while (buffer.length() < width)
      buffer.insert(0, '0');
    return buffer.toString();
  }

}
