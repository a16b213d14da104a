/*
 * Ends the whole JVM with status 0 once the window it is attached to has closed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnWindowClosedListener extends WindowAdapter {
    public final void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
