/*
 * Closes the splash window when a mouse button is released on the component this listener is
 * attached to.
 */
package com.xk72.charles.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashMouseListener extends MouseAdapter {
    private SplashWindow splash;

    SplashMouseListener(SplashWindow splash) {
        this.splash = splash;
    }

    public final void mouseReleased(MouseEvent event) {
        splash.close();
    }
}
