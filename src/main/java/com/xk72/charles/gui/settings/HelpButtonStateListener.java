/*
 * Each time the settings dialog's selected tab changes, enables the help button only when the
 * newly selected panel returns non-null help.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonStateListener implements ChangeListener {
    private JButton helpButton;
    private SettingsDialog dialog;

    HelpButtonStateListener(SettingsDialog dialog, JButton helpButton) {
        this.dialog = dialog;
        this.helpButton = helpButton;
    }

    public final void stateChanged(ChangeEvent e) {
        // The cast assumes every tab component is a SettingsPanel; any other component throws
        // ClassCastException here.
        SettingsPanel panel = (SettingsPanel) dialog.tabPane.getSelectedComponent();
        helpButton.setEnabled(panel.getHelp() != null);
    }
}
