/*
 * Forwards every property change event to the frame's propertyChanged method. It ignores which
 * property changed and its old and new values.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameChangeListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameChangeListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        frame.propertyChanged();
    }
}
