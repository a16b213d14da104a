/*
 * Saves each new value of a watched split-pane property as an integer user-interface configuration
 * property, under the name given at construction.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SplitPaneDividerListener implements PropertyChangeListener {

    private String propertyName;
    private MemoryJSplitPane pane;

    SplitPaneDividerListener(MemoryJSplitPane pane, String propertyName) {
        this.propertyName = propertyName;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The event's new value must be a Number; it is stored as its int value.
        CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setIntProperty(
                propertyName, ((Number) event.getNewValue()).intValue());
    }
}
