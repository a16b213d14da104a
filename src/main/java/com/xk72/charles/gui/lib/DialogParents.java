package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * Finds the owner for dialogs and message boxes.
 */
public final class DialogParents {

    private DialogParents() {
    }

    /**
     * The active window, or else the main window; null while neither exists.
     */
    public static Component getParentComponent() {
        // The focused window comes first, so a dialog opened from another dialog is owned by that
        // dialog and not by the main window.
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return active != null ? active : getMainWindow();
    }

    /**
     * The program's main window: the first application frame that is still displayable.
     */
    public static Frame getMainWindow() {
        Frame[] frames = Frame.getFrames();
        // getFrames also lists disposed frames; the displayability check skips those, and frames
        // that are not Swing frames are ignored.
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof JFrame && frames[i].isDisplayable())
                return frames[i];
        return null;
    }
}
