/*
 * Hides the find dialog when its button fires. Hiding rather than disposing keeps the dialog and
 * its entered settings for the next use.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
    private FindDialog dialog;

    CloseDialogListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}
