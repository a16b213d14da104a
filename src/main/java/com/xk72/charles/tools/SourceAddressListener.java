/*
 * Keeps the port forwarding form's source address field enabled exactly when its checkbox is
 * selected, rechecking on every item state change.
 */
package com.xk72.charles.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressListener implements ItemListener {

    private PortForwardingTool.MySettingsPanel settingsPanel;
    private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel;

    /**
     * settingsPanel is not stored.
     */
    SourceAddressListener(PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel, PortForwardingTool.MySettingsPanel settingsPanel) {
        this.formPanel = formPanel;
    }

    public final void itemStateChanged(ItemEvent e) {
        formPanel.sourceAddress.setEnabled(formPanel.sourceAddressEnabled.isSelected());
    }

}
