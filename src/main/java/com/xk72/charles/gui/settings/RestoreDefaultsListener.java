package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the default ports and SOCKS options in the Proxies page; nothing is saved until OK.
 */
final class RestoreDefaultsListener implements ActionListener {
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;
    private ProxySettingsPanel owner;

    RestoreDefaultsListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel owner) {
        this.proxiesPanel = proxiesPanel;
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.restoreDefaults();
        owner.actionPerformed(e);
    }
}
