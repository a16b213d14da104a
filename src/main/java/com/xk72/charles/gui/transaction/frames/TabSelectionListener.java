package com.xk72.charles.gui.transaction.frames;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * viewNodes fills only the selected tab, so a newly selected tab is filled with the current view.
 */
final class TabSelectionListener implements ChangeListener {
    private final AbstractTabbedModelViewFrame frame;

    TabSelectionListener(AbstractTabbedModelViewFrame frame) {
        this.frame = frame;
    }

    public final void stateChanged(ChangeEvent e) {
        // Runs on every selection change and refills the newly selected tab from the current view.
        frame.refreshView();
    }
}
