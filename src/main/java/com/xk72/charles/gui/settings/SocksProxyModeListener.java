/*
 * Button handler that ticks the SOCKS enable box, switches the owner's Windows, macOS X and
 * Firefox panels to SOCKS through selectSocksProxy, then passes the event to the owner.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the SOCKS proxy on and makes every system and browser integration use it.
 */
final class SocksProxyModeListener implements ActionListener {
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;
    private ProxySettingsPanel owner;

    SocksProxyModeListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel owner) {
        this.proxiesPanel = proxiesPanel;
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // SOCKS is switched on before any integration is pointed at it.
        proxiesPanel.enableSOCKSProxy.setSelected(true);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.mozillaFirefoxPanel);
        owner.actionPerformed(e);
    }
}
