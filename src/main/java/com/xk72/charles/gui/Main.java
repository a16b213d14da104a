package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.LookAndFeelSetup;

import javax.swing.SwingUtilities;

/**
 * Starts the program: context, splash, main window, configuration, look and feel, proxy and
 * tools, then the menus and the window.
 */
public final class Main {

    /** The main window; status text goes to it from the start. */
    static CharlesFrame frame;

    /** The least time the start-up splash stays up. */
    private static final long SPLASH_MILLIS = 1500L;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        final GuiContext ctx = new GuiContext();
        CharlesContext.setInstance(ctx);

        // invokeAndWait: the frame exists and the splash is visible before init starts.
        SwingUtilities.invokeAndWait(() -> {
            frame = new CharlesFrame(ctx);
            // Attached this early so output during init and start reaches the error log.
            frame.errorLogFrame.attachToStdOutAndErr();
            frame.splash = new SplashWindow(null, SPLASH_MILLIS);
            frame.splash.setVisible(true);
        });

        // Runs off the event thread, so the splash keeps painting.
        ctx.init();
        SwingUtilities.invokeAndWait(() -> {
            UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
            LookAndFeelSetup.applyLookAndFeel(ui.getLookAndFeel(), ui.getDisplayFont(), ui.getDisplayFontSize());
            // The frame and error log were built under the default look and feel and must be
            // refreshed.
            SwingUtilities.updateComponentTreeUI(frame);
            SwingUtilities.updateComponentTreeUI(frame.errorLogFrame);
        });

        // Before buildUI, which needs the proxy manager's connection context.
        ctx.start();
        SwingUtilities.invokeAndWait(frame::buildUI);

        new SplashThread(frame.splash, () -> {
            // Cleared before the frame shows, so showStatus stops writing to a disposed splash.
            frame.splash = null;
            frame.setVisible(true);
        }).start();
    }
}
