/*
 * Saves the settings dialog on every action event by calling dialog.save(true); the event itself
 * is ignored.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsSaveListener implements ActionListener {
    private SettingsDialog dialog;

    SettingsSaveListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.save(true);
    }
}
