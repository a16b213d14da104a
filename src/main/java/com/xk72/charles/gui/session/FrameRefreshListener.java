/*
 * Property listener that recomputes the frame's split layout on any property change, whatever the
 * property or its value.
 */
package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameRefreshListener implements PropertyChangeListener {
    private SessionFrame frame;

    FrameRefreshListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        frame.updateSplitLayout();
    }
}
