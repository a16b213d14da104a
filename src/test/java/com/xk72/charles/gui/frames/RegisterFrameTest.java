/*
 * Exercises the registration dialog from the outside by finding it, its buttons and any message
 * box among the open windows. A serial made only of spaces must bring up no message box. A
 * formatted key must bring up a warning whose text equals what SplashState.checkRegistration
 * returns for the same name and key, with the dialog still open. Swing work runs on the event
 * dispatch thread, and waitFor polls there until a lookup returns something.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.SplashState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The registration dialog: a blank field does nothing, and every name and key is refused with a
 * message.
 */
class RegisterFrameTest {

    /**
     * Disposes every window after each test so a leftover dialog or message box is not found by
     * the next test's lookups.
     */
    @AfterEach
    void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    static RegisterFrame showing() {
        for (Window w : Window.getWindows())
            if (w instanceof RegisterFrame && w.isShowing())
                return (RegisterFrame) w;
        return null;
    }

    /**
     * Matches a showing dialog whose content pane's first component is a JOptionPane, which is the
     * layout a JOptionPane message dialog has.
     */
    static JOptionPane optionPane() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        return null;
    }

    /**
     * Depth-first search by button text. A match inside a nested container is returned by
     * searching that same subtree a second time.
     */
    static JButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText()))
                return (JButton) c;
            if (c instanceof Container && button((Container) c, text) != null)
                return button((Container) c, text);
        }
        return null;
    }

    /**
     * Runs the supplier on the EDT up to 200 times, 50 ms apart (about 10 seconds). It returns the
     * first non-null result, or null if none came.
     */
    static <T> T waitFor(java.util.function.Supplier<T> s) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        for (int i = 0; i < 200 && found.get() == null; i++) {
            SwingUtilities.invokeAndWait(() -> found.set(s.get()));
            Thread.sleep(50);
        }
        return found.get();
    }

    @Test
    void blankFieldDoesNothingAndEveryKeyIsRefused() throws Exception {
        // Created with invokeLater and then found among the windows; the constructor gets no owner
        // and the test never calls setVisible, so the dialog shows itself.
        SwingUtilities.invokeLater(() -> new RegisterFrame(null));
        RegisterFrame frame = waitFor(RegisterFrameTest::showing);

        SwingUtilities.invokeAndWait(() -> {
            frame.tName.setText("Some Name");
            frame.tSerial.setText("   ");
            button(frame.getContentPane(), "Register").doClick();
        });
        // Gives any message box time to appear before checking that none did.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> assertNull(optionPane()));

        SwingUtilities.invokeAndWait(() -> frame.tSerial.setText("0123-4567-89AB-CDEF"));
        // Clicked with invokeLater so the test thread stays free to poll for the message box while
        // the click is handled.
        SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Register").doClick());
        JOptionPane message = waitFor(RegisterFrameTest::optionPane);
        // The expected text comes from checkRegistration itself for the same name and key, so the
        // test follows whatever message that method produces.
        assertEquals(SplashState.checkRegistration("Some Name", "0123-4567-89AB-CDEF"), message.getMessage());
        assertEquals(JOptionPane.WARNING_MESSAGE, message.getMessageType());
        // A refused key leaves the registration dialog open.
        SwingUtilities.invokeAndWait(() -> assertTrue(frame.isShowing()));
    }
}
