/*
 * Re-validates the firefox panel's profile path on every edit of the document it watches.
 * Insertions, removals and attribute changes all take the same path, so each typed, deleted or
 * pasted change triggers validateProfilePath.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ProfilePathDocumentListener implements DocumentListener {
    private ProxySettingsPanel proxyPanel;
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    ProfilePathDocumentListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel proxyPanel) {
        this.firefoxPanel = firefoxPanel;
    }

    public final void changedUpdate(DocumentEvent e) {
        firefoxPanel.validateProfilePath();
    }

    public final void insertUpdate(DocumentEvent e) {
        firefoxPanel.validateProfilePath();
    }

    public final void removeUpdate(DocumentEvent e) {
        firefoxPanel.validateProfilePath();
    }
}
