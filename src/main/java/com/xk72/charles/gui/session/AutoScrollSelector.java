/*
 * Node selector that selects a node in the session frame only when the frame's navigation tabs
 * exist, sequence auto-scroll is on and the sequence navigator is the active one; in every other
 * case it reports false.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.model.ModelNode;

final class AutoScrollSelector implements NodeSelector {
    private SessionFrame frame;

    AutoScrollSelector(SessionFrame frame) {
        this.frame = frame;
    }

    public final boolean select(ModelNode node) {
        if(frame.navTabs == null) {
            return false;
        } else if(frame.autoScrollSequence && (frame.activeNavigator() == frame.sequenceNav)) {
            // The result of frame.select is passed back, so a failed selection also reports false.
            return frame.select(node);
        } else {
            return false;
        }
    }
}
