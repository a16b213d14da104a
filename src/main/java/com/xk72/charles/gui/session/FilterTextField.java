/*
 * Text field that can stretch to any width in a layout but never grows taller than its preferred
 * height.
 */
package com.xk72.charles.gui.session;

import java.awt.Dimension;

import javax.swing.JTextField;

final class FilterTextField extends JTextField {
    final SessionFrame frame;

    private Dimension maximumSize = new Dimension(Short.MAX_VALUE, 0);

    FilterTextField(SessionFrame frame, int columns) {
        super(columns);

        this.frame = frame;
    }

    public final Dimension getMaximumSize() {
        // The height is refreshed from the preferred size on each call, and the same Dimension
        // instance is returned each time.
        Dimension dim = getPreferredSize();
        maximumSize.height = dim.height;
        return maximumSize;
    }
}
