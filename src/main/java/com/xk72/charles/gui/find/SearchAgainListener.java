/*
 * Reruns the results dialog's search with its original options and root. The table refreshes, or
 * the dialog closes if nothing matches.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchAgainListener implements ActionListener {
    private FindResultsDialog dialog;

    SearchAgainListener(FindResultsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.runSearch();
    }
}
