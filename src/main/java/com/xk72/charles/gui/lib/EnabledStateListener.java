/*
 * Sets the label's enabled state from the new value of whatever property change it receives.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Copies a component's enabled state onto its label.
 */
final class EnabledStateListener implements PropertyChangeListener {

    private EnableAwareJLabel label;

    EnabledStateListener(EnableAwareJLabel label) {
        this.label = label;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a Boolean: any other type fails the cast, and null fails the
        // unboxing.
        label.setEnabled(((Boolean) event.getNewValue()).booleanValue());
    }
}
