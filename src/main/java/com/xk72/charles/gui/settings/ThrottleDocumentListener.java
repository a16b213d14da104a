/*
 * Notifies the throttle configuration controller through fieldsChanged on every edit to a watched
 * field's document. Text insertions, removals and attribute changes all trigger it, so the
 * controller sees each keystroke.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ThrottleDocumentListener implements DocumentListener {
    private ThrottleSettingsPanel panel;
    private ThrottleConfigurationPanel controller;

    ThrottleDocumentListener(ThrottleConfigurationPanel controller, ThrottleSettingsPanel panel) {
        this.controller = controller;
    }

    public final void changedUpdate(DocumentEvent e) {
        controller.fieldsChanged();
    }

    public final void insertUpdate(DocumentEvent e) {
        controller.fieldsChanged();
    }

    public final void removeUpdate(DocumentEvent e) {
        controller.fieldsChanged();
    }
}
