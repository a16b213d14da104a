/*
 * Closes the registration dialog by disposing it when Cancel is pressed.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {

    private RegisterFrame frame;

    CancelButtonListener(RegisterFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent arg0) {
        frame.dispose();
    }
}
