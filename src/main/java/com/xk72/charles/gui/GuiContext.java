/*
 * Sends context messages to the Swing user interface. Errors and option prompts become modal
 * JOptionPane dialogs parented on the component from DialogParents, and status text goes to the
 * main frame's status display.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogParents;

import javax.swing.JOptionPane;

final class GuiContext extends CharlesContext {
    public final void error(Throwable e) {
        JOptionPane.showMessageDialog(DialogParents.getParentComponent(), e, "Charles Error", JOptionPane.ERROR_MESSAGE);
    }

    public final void error(String message) {
        JOptionPane.showMessageDialog(DialogParents.getParentComponent(), message, "Charles Error", JOptionPane.ERROR_MESSAGE);
    }

    public final void status(String message) {
        Main.frame.showStatus(message);
    }

    public final int options(String title,
                             String message,
                             int optionType,
                             String[] options,
                             String defaultOption) {
        // Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION (-1) if
        // the dialog is closed without a choice.
        return JOptionPane.showOptionDialog(DialogParents.getParentComponent(), message, title, optionType, JOptionPane.INFORMATION_MESSAGE, null, options, defaultOption);
    }
}
