/*
 * Property listener that applies session settings to the frame by property name: the auto-scroll
 * and regex flags are copied into frame fields, and the transaction limit goes to the sequence
 * node cache.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.NodeCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SessionSettingsListener implements PropertyChangeListener {
    private SessionFrame frame;

    SessionSettingsListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if(e.getPropertyName().equals("autoScroll")) {
            // New values are cast to Boolean or Integer, so each of these properties must carry
            // that type; any other property name is ignored.
            frame.autoScrollSequence = ((Boolean)e.getNewValue()).booleanValue();
        } else if(e.getPropertyName().equals("sequence.filterRegex")) {
            frame.sequenceFilterRegex = ((Boolean)e.getNewValue()).booleanValue();
            // Of the three settings, only the regex change also schedules a later layout.
            SessionFrame.layoutLater(frame);
        } else if(e.getPropertyName().equals("sequence.maxTransactions")) {
            NodeCache cache = ((NodeCache)frame.sequenceNav.getModel());
            cache.setLimit(((Integer)e.getNewValue()).intValue());
        }
    }
}
