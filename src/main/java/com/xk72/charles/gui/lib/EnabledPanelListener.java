/*
 * Reacts to any property change by copying the panel's current enabled state to each of its
 * components; the event's own values are not read.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Gives every child of the panel the panel's enabled state.
 */
final class EnabledPanelListener implements PropertyChangeListener {

    private EnableAwareJPanel panel;

    EnabledPanelListener(EnableAwareJPanel panel) {
        this.panel = panel;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        Component[] children = panel.getComponents();
        // getComponents returns only direct children, so nested components are not set here.
        for (int i = 0; i < children.length; i++)
            children[i].setEnabled(panel.isEnabled());
    }
}
