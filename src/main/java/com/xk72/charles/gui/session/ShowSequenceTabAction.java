/*
 * Action that selects the tab at index 1 of the frame's navigation tab pane, choosing the tab by
 * position rather than by title.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowSequenceTabAction extends AbstractAction {
    final SessionFrame frame;

    ShowSequenceTabAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        frame.navTabs.setSelectedIndex(1);
    }
}
