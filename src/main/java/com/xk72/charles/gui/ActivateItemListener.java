/*
 * Turns item events from a toggle control into calls on an Activatable. Selecting the control
 * activates it, and any other state change deactivates it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.Activatable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ActivateItemListener implements ItemListener {
    private Activatable activatable;
    private CharlesToolbar toolbar;

    ActivateItemListener(CharlesToolbar toolbar, Activatable activatable) {
        this.activatable = activatable;
    }

    public final void itemStateChanged(ItemEvent event) {
        // Only SELECTED counts as on. DESELECTED falls to the else branch.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            activatable.activate(true);
        } else {
            activatable.activate(false);
        }
    }
}
