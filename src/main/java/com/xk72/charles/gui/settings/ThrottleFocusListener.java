/*
 * Calls the throttle controller's fieldsChanged whenever a watched field gains or loses focus, so
 * values are rechecked both when the user enters a field and when they leave it.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ThrottleFocusListener implements FocusListener {
    private ThrottleSettingsPanel panel;
    private ThrottleConfigurationPanel controller;

    ThrottleFocusListener(ThrottleConfigurationPanel controller, ThrottleSettingsPanel panel) {
        this.controller = controller;
    }

    public final void focusGained(FocusEvent e) {
        controller.fieldsChanged();
    }

    public final void focusLost(FocusEvent e) {
        controller.fieldsChanged();
    }
}
