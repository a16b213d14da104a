/*
 * Relays every action event from a control it is registered on to the remote control panel's
 * updateAnonymousAccess; nothing from the event itself is used.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {
    private RemoteControlSettingsPanel panel;

    RemoteControlActionListener(RemoteControlSettingsPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.updateAnonymousAccess();
    }
}
