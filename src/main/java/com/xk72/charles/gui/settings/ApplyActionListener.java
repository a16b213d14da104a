/*
 * Action handler bound to a SettingsDialog: each event only calls the dialog's save with false,
 * and nothing here disposes the dialog.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the settings and leaves the dialog open.
 */
final class ApplyActionListener implements ActionListener {
    private SettingsDialog dialog;

    ApplyActionListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.save(false);
    }
}
