/*
 * When the selected tab of a TransactionViewerTabs changes, activates the newly chosen viewer for
 * its current transaction and flags, then clears initialized. Nothing happens when there is no
 * transaction or while the tabs are updating.
 */
package com.xk72.charles.gui.transaction;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ViewerSelectionListener implements ChangeListener {
    private TransactionViewerTabs viewer;

    ViewerSelectionListener(TransactionViewerTabs viewer) {
        this.viewer = viewer;
    }

    public final void stateChanged(ChangeEvent e) {
        if (viewer.transaction != null && !viewer.updating) {
            viewer.activateViewer(viewer.transaction,
                    viewer.flags);
            viewer.initialized = false;
        }
    }
}
