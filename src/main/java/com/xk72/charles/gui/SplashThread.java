/*
 * Runs off the event thread: it waits out the splash delay, closes the splash, then queues the
 * callback on the Swing event dispatch thread.
 */
package com.xk72.charles.gui;

import javax.swing.SwingUtilities;

final class SplashThread extends Thread {
    private SplashWindow splash;
    private Runnable callback;

    SplashThread(SplashWindow splash, Runnable callback) {
        this.splash = splash;
        this.callback = callback;
    }

    public final void run() {
        splash.executeDelay();
        splash.close();
        SwingUtilities.invokeLater(callback);
    }
}
