package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that calls SessionFrame.saveSessionAs with true for its frame.
 */
final class SaveSessionAsAction extends AbstractAction {
    final SessionFrame frame;

    SaveSessionAsAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        SessionFrame.saveSessionAs(frame, true);
    }
}
