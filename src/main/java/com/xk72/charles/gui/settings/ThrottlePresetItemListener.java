/*
 * Handles a choice in the throttle preset selector; deselection events are ignored. Each selection
 * first calls selectionChanged. Then, unless the controller is already updating, it sets the
 * updating flag, applies the chosen preset (or null for the "Global" entry), and clears the flag.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlePresetItemListener implements ItemListener {
    private ThrottleSettingsPanel panel;
    private ThrottleConfigurationPanel controller;

    /**
     * Only the controller is stored; panel is not kept.
     */
    ThrottlePresetItemListener(ThrottleConfigurationPanel controller, ThrottleSettingsPanel panel) {
        this.controller = controller;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            controller.selectionChanged();

            Object preset = e.getItem();
            // The flag guards against re-entry: if applyPreset itself changes the selector, the
            // nested event sees updating set and skips re-applying.
            if (!controller.updating) {
                controller.updating = true;
                if (preset instanceof ThrottlingConfiguration$ThrottlePreset) {
                    controller.applyPreset(((ThrottlingConfiguration$ThrottlePreset) preset));
                } else if (preset == "Global") {
                    controller.applyPreset(null);
                }
                controller.updating = false;
            }
        }
    }
}
