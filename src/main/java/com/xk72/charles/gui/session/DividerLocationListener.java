/*
 * Property listener that saves the split pane's divider location in the user interface
 * configuration, under a separate key for each split orientation, so each layout keeps its own
 * position.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

final class DividerLocationListener implements PropertyChangeListener {
    private UserInterfaceConfiguration configuration;
    private SessionFrame frame;

    DividerLocationListener(SessionFrame frame, UserInterfaceConfiguration configuration) {
        this.frame = frame;
        this.configuration = configuration;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // The orientation is read when the event arrives, and the new value is read as a Number
        // and cut to an int; any orientation other than horizontal saves to the vertical key.
        if(frame.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number)e.getNewValue()).intValue());
        } else {
            configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", ((Number)e.getNewValue()).intValue());
        }
    }
}
