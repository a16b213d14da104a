/*
 * Action that closes its session frame by calling setClosed(true).
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

final class CloseSessionAction extends AbstractAction {
    final SessionFrame frame;

    CloseSessionAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            // If a listener vetoes the close, the exception is caught and dropped, so the frame
            // stays open and nothing is reported.
            frame.setClosed(true);
        } catch(PropertyVetoException ex) {
        }
    }
}
