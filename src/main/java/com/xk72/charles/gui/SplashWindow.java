package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Splash with the program's name and a status line; a click closes it.
 */
public class SplashWindow extends JWindow {

    /** How long the splash shown before a view stays up. */
    private static final long VIEW_DELAY_MILLIS = 5000L;

    private final JLabel status = new JLabel(" ", SwingConstants.CENTER);
    private final long delay;
    /**
     * Set in setVisible(true); the delay counts from here.
     */
    private long shownAt;
    /**
     * Guarded by the synchronized close, so a click and the timer together queue only one dispose.
     */
    private boolean closed;

    SplashWindow(Window owner, long delay) {
        super(owner);
        this.delay = delay;
        // Without a context the title has no version line.
        String version = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getVersionName() : null;
        JLabel title = new JLabel("<html><center>HTTP Debugging Proxy" + (version != null ? "<br>Version " + version : "") + "</center></html>", SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(30, 30, 16, 30)));
        panel.add(title, BorderLayout.CENTER);
        panel.add(status, BorderLayout.SOUTH);
        setContentPane(panel);
        setSize(400, 200);
        setLocationRelativeTo(owner);
        addMouseListener(new SplashMouseListener(this));
    }

    /**
     * Shows the splash over the owner, then runs the task on the event thread once it closes.
     */
    public static void showWhile(Window owner, Runnable task) {
        SplashWindow splash = new SplashWindow(owner, VIEW_DELAY_MILLIS);
        splash.setVisible(true);
        new SplashThread(splash, task).start();
    }

    public void setVisible(boolean b) {
        // Showing the splash again restarts the delay.
        if (b)
            shownAt = System.currentTimeMillis();
        super.setVisible(b);
    }

    void showStatus(String message) {
        status.setText(message);
    }

    /**
     * Sleeps until the splash has been up for its delay.
     */
    void executeDelay() {
        // Shown at 10,000 ms with a delay of 1,500 and checked at 10,600 ms, it sleeps 900 ms. A
        // splash never shown has shownAt 0, so there is no wait.
        long left = shownAt + delay - System.currentTimeMillis();
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // close early
            }
        }
    }

    synchronized void close() {
        if (!closed) {
            closed = true;
            // Queued onto the event thread, because close may be called from the splash thread.
            SwingUtilities.invokeLater(this::dispose);
        }
    }
}
