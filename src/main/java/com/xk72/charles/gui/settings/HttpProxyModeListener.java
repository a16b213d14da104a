/*
 * Button handler that switches the owner's Windows, macOS X and Firefox panels to the HTTP proxy
 * through selectHttpProxy, then passes the same event to the owner's own actionPerformed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes every system and browser integration use the HTTP proxy.
 */
final class HttpProxyModeListener implements ActionListener {
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;
    private ProxySettingsPanel owner;

    HttpProxyModeListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel owner) {
        this.proxiesPanel = proxiesPanel;
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.mozillaFirefoxPanel);
        // The owner's handler runs last, after all three panels have been switched.
        owner.actionPerformed(e);
    }
}
