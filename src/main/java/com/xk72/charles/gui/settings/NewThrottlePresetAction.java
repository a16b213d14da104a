/*
 * Asks for a preset name and copies the six throttle field values of the configuration panel into
 * a new ThrottlePreset. It then adds the preset to the combo box and to the settings panel's
 * custom preset list, and refreshes the panel.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class NewThrottlePresetAction extends AbstractAction {
    final ThrottleSettingsPanel panel;
    final ThrottleConfigurationPanel configPanel;

    NewThrottlePresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
        super();
        this.configPanel = configPanel;
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        String name = JOptionPane.showInputDialog(
            this.configPanel.parentComponent,
            "Preset Name",
            "New Throttle Preset",
            JOptionPane.QUESTION_MESSAGE
        );
        // Null means the dialog was cancelled; an empty name is not null and still creates a
        // preset.
        if (name != null)
        {
            ThrottlingConfiguration$ThrottlePreset preset;

            try {
                preset = new ThrottlingConfiguration$ThrottlePreset();
                preset.setName(name);
                preset.setBandwidthDown(Double.parseDouble(this.configPanel.bandwidthDownField.getText()));
                preset.setBandwidthUp(Double.parseDouble(this.configPanel.bandwidthUpField.getText()));
                preset.setUtilisationDown(Integer.parseInt(this.configPanel.utilisationDownField.getText()));
                preset.setUtilisationUp(Integer.parseInt(this.configPanel.utilisationUpField.getText()));
                preset.setLatency(Integer.parseInt(this.configPanel.latencyField.getText()));
                preset.setMtu(Integer.parseInt(this.configPanel.mtuField.getText()));
            }
            catch (NumberFormatException e) {
                // Any field that fails to parse, such as "1.5" in the integer latency field, beeps
                // and returns before the combo box or preset list changes, so no half-filled
                // preset is kept.
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            this.configPanel.presetComboBox.addItem(preset);
            // Setting the row count to the item count lets the drop-down show every preset without
            // scrolling; with 8 presets it shows 8 rows.
            this.configPanel.presetComboBox.setMaximumRowCount(this.configPanel.presetComboBox.getItemCount());

            this.configPanel.panel.customPresets.add(preset);

            this.configPanel.refresh();
        }
    }
}
