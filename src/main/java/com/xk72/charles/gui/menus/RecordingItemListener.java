/*
 * Turns ticks on the recording check box into proxy manager calls. Selecting it records into the
 * session of the currently selected SessionFrame, and deselecting it clears the recording session.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingItemListener implements ItemListener {
    private CharlesFrame frame;
    private CharlesContext context;
    private ProxyMenu menu;

    RecordingItemListener(ProxyMenu menu, CharlesFrame frame, CharlesContext context) {
        this.frame = frame;
        this.context = context;
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            final TabPane tabPane = frame.getSelectedFrame();
            // If the selected tab is not a SessionFrame, ticking starts nothing and the proxy
            // manager keeps its current session.
            if (tabPane != null && tabPane instanceof SessionFrame) {
                context.getProxyManager().setRecordingSession(((SessionFrame) tabPane).getSession());
            }
        } else {
            // The check skips a redundant clear. For example, when RecordingSessionListener
            // unticks the item after the session became null, this listener receives a DESELECTED
            // event for a session that is already gone.
            if (context.getProxyManager().getRecordingSession() != null) {
                context.getProxyManager().setRecordingSession(null);
            }
        }
    }
}
