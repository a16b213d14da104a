/*
 * Action handler that disposes its SettingsDialog on each event; no save call is made, so edits on
 * the pages are not stored by this path.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the settings dialog without saving.
 */
final class CancelActionListener implements ActionListener {
    private SettingsDialog dialog;

    CancelActionListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
