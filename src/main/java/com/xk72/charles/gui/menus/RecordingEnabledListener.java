/*
 * Enables or disables the recording check box when the frame's "selectedFrame" property changes.
 * The item is enabled only if the newly selected component is a SessionFrame. While a recording
 * session exists the item is left as it is, and RecordingSessionListener manages it during that
 * time.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

final class RecordingEnabledListener implements PropertyChangeListener {
    private CharlesContext context;
    private JCheckBoxMenuItem toggleItem;
    private ProxyMenu menu;

    RecordingEnabledListener(ProxyMenu menu, CharlesContext context, JCheckBoxMenuItem item) {
        this.context = context;
        this.toggleItem = item;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("selectedFrame")) {
            if (context.getProxyManager().getRecordingSession() == null) {
                JComponent frame = (JComponent) propertyChangeEvent.getNewValue();
                if (frame != null && frame instanceof SessionFrame)
                    toggleItem.setEnabled(true);
                else
                    toggleItem.setEnabled(false);
            }
        }
    }
}
