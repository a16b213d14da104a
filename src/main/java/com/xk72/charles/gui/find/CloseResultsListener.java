/*
 * Disposes the results dialog when its button fires, releasing its window resources. Each new
 * search builds a fresh results dialog.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseResultsListener implements ActionListener {
    private FindResultsDialog dialog;

    CloseResultsListener(FindResultsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
