/*
 * Removes the preset chosen in the throttle configuration combo box when it is a user-made preset.
 * It deletes the preset from both the combo box and the settings panel's custom preset list, so
 * the two stay matched.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteThrottlePresetAction extends AbstractAction {
    final ThrottleSettingsPanel panel;
    final ThrottleConfigurationPanel configPanel;

    DeleteThrottlePresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
        super();
        this.configPanel = configPanel;
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        Object selectedItem = this.configPanel.presetComboBox.getSelectedItem();
        // Permanent presets and any entry that is not a ThrottlePreset are left alone, so the
        // action does nothing for them.
        if (selectedItem instanceof ThrottlingConfiguration$ThrottlePreset &&
            !(selectedItem instanceof ThrottlingConfiguration$PermanentThrottlePreset))
        {
            this.configPanel.panel.customPresets.remove(selectedItem);
            this.configPanel.presetComboBox.removeItem(selectedItem);
            this.configPanel.presetComboBox.setMaximumRowCount(this.configPanel.presetComboBox.getItemCount());

            this.configPanel.refresh();
        }
    }
}
