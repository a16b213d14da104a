/*
 * Ties the proxy username and password labels and fields to the authentication checkbox. On each
 * state change all four are enabled exactly when bRequiresAuthentication is selected, and disabled
 * otherwise. Their contents are left unchanged.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProxyAuthenticationStateListener implements ChangeListener {
    private ExternalProxySettingsPanel panel;

    ProxyAuthenticationStateListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public final void stateChanged(ChangeEvent e) {
        panel.lProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.lProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.fProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.fProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
    }
}
