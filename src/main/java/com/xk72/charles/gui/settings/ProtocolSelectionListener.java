/*
 * Once the row selection in the protocols table settles, loads that protocol's configuration into
 * the external proxy panel and refreshes the form.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ProtocolSelectionListener implements ListSelectionListener {
    private ExternalProxySettingsPanel panel;

    ProtocolSelectionListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are skipped, and -1 (no row
        // selected) is ignored, so loadConfig only ever receives a real row index.
        if (!e.getValueIsAdjusting()) {
            int selectedProtocol = panel.protocolsTable.getSelectedRow();
            if (selectedProtocol != -1) {
                ExternalProxySettingsPanel.loadConfig(panel, selectedProtocol);
                panel.updateForm();
            }
        }
    }
}
