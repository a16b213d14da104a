/*
 * Keeps line wrap and line numbers exclusive in the viewers settings: while line numbers are
 * shown, the wrap checkbox and its label are disabled and the checkbox is cleared.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class LineNumbersStateListener implements ChangeListener {
    private ViewersSettingsPanel panel;

    LineNumbersStateListener(ViewersSettingsPanel panel) {
        this.panel = panel;
    }

    public final void stateChanged(ChangeEvent e) {
        boolean enabled = !panel.bShowLineNumbers.isSelected();
        panel.bLineWrap.setEnabled(enabled);
        panel.lLineWrap.setEnabled(enabled);

        // Turning line numbers off again does not restore the earlier wrap choice; the box stays
        // unchecked.
        if (!enabled) {
            panel.bLineWrap.setSelected(false);
        }
    }
}
