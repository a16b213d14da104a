package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that calls SessionFrame.saveSession with false for its frame.
 */
final class SaveSessionAction extends AbstractAction {
    final SessionFrame frame;

    SaveSessionAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        SessionFrame.saveSession(frame, false);
    }
}
