/*
 * Adapts the shared clear-session action to one frame: clear empties this frame, and getTitle
 * supplies the frame's title to the base class.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.actions.ClearSessionAction;

final class FrameClearSessionAction extends ClearSessionAction {
    final SessionFrame frame;

    FrameClearSessionAction(SessionFrame frame) {
        super();

        this.frame = frame;
    }

    protected final void clear() {
        frame.clear();
    }

    protected final String getTitle() {
        return frame.getTitle();
    }
}
