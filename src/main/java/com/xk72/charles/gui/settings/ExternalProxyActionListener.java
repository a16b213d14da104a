/*
 * Forwards every action event from a control it is registered on to the external proxy panel's
 * updateForm, so the form re-runs its update after each such action.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyActionListener implements ActionListener {
    private ExternalProxySettingsPanel panel;

    ExternalProxyActionListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.updateForm();
    }
}
