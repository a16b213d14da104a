// Stand-in for the outside Quaqua look and feel (ch.randelshofer.quaqua), which no package
// registry serves: only the members the program calls. A button border that draws nothing.
package ch.randelshofer.quaqua;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class QuaquaButtonBorder implements Border, UIResource {
    private final String defaultStyle;

    public QuaquaButtonBorder(String defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 0, 0);
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    }

    /** Whether a pressed button is drawn differently. */
    public boolean hasPressedCue(JComponent c) {
        return true;
    }
}
