/*
 * Runs a wrapped action against the component that holds permanent keyboard focus. It re-sends the
 * event with that component as its source; when no such component exists it does nothing.
 */
package com.xk72.charles.gui.menus;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PermanentFocusAction extends AbstractAction {

    private Action wrappedAction;

    public PermanentFocusAction(Action action) {
        wrappedAction = action;
    }

    public void actionPerformed(ActionEvent e) {
        KeyboardFocusManager kbm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Uses the permanent owner because a menu can take focus temporarily.
        Component focusOwner = kbm.getPermanentFocusOwner();
        if (focusOwner != null)
            wrappedAction.actionPerformed(new ActionEvent(focusOwner, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
    }
}
