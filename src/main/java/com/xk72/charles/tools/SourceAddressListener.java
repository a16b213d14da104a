package com.xk72.charles.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the source address field only while its checkbox is ticked.
 */
final class SourceAddressListener implements ItemListener {

    private PortForwardingTool.MySettingsPanel pap;
    private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel p;

    /**
     * pap is not stored.
     */
    SourceAddressListener(PortForwardingTool.MySettingsPanel.PortForwardingFormPanel p, PortForwardingTool.MySettingsPanel pap) {
        this.p = p;
    }

    public final void itemStateChanged(ItemEvent e) {
        p.sourceAddress.setEnabled(p.sourceAddressEnabled.isSelected());
    }

}
