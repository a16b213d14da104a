/*
 * Keeps the recording check box in step with the proxy manager's "recordingSession" property and
 * with the name of the session being recorded. When a session starts, the item is ticked, enabled
 * and labelled "Recording (name)" from the matching SessionFrame, and the listener subscribes to
 * that frame's "name" changes. When recording stops, the item is unticked, labelled "Start
 * Recording" and enabled only if a SessionFrame is selected. The same instance serves both event
 * sources, which it tells apart by property name.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class RecordingSessionListener implements PropertyChangeListener {
    private JCheckBoxMenuItem toggleItem;
    private CharlesFrame frame;
    private ProxyMenu menu;

    RecordingSessionListener(ProxyMenu menu, JCheckBoxMenuItem item, CharlesFrame frame) {
        this.toggleItem = item;
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("recordingSession")) {
            // Stops following the previous session's frame, so only the current recording
            // session's name updates the label, and none does once recording stops.
            Session oldSession = (Session) propertyChangeEvent.getOldValue();
            if (oldSession != null) {
                SessionFrame sessionFrame = CharlesFrame.getInstance().findSessionFrame(oldSession);
                if (sessionFrame != null) {
                    sessionFrame.removePropertyChangeListener("name", this);
                }
            }
            if (propertyChangeEvent.getNewValue() != null) {
                toggleItem.setSelected(true);
                toggleItem.setEnabled(true);
                Session session = (Session) propertyChangeEvent.getNewValue();
                SessionFrame sessionFrame = CharlesFrame.getInstance().findSessionFrame(session);
                if (sessionFrame != null) {
                    toggleItem.setText("Recording (" + sessionFrame.getName() + ")");
                    sessionFrame.addPropertyChangeListener("name", this);
                }
            } else {
                toggleItem.setSelected(false);
                TabPane tabPane = frame.getSelectedFrame();
                // RecordingEnabledListener does nothing while a session exists, so the enabled
                // state has to be recomputed here once recording stops.
                if (tabPane != null && tabPane instanceof SessionFrame)
                    toggleItem.setEnabled(true);
                else
                    toggleItem.setEnabled(false);
                toggleItem.setText("Start Recording");
            }
        } else {
            // Only "name" events, which come from the recorded SessionFrame, change the label. For
            // example, renaming that frame to "Test" gives "Recording (Test)". Other proxy manager
            // properties are ignored.
            if (propertyChangeEvent.getPropertyName().equals("name"))
                toggleItem.setText("Recording (" + propertyChangeEvent.getNewValue() + ")");
        }
    }
}
