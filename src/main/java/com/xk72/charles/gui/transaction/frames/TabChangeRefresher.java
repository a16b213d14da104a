package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.TransactionTabsManager;

import javax.swing.JTabbedPane;

/**
 * Refreshes the frame's current view when the tab content is updated.
 */
final class TabChangeRefresher extends TransactionTabsManager {

    private TransactionViewFrame frame;

    TabChangeRefresher(TransactionViewFrame frame, JTabbedPane tabs) {
        super(tabs);
        this.frame = frame;
    }

    /**
     * Re-renders the current view after the tab content changes, for example when headers and body
     * are combined or split.
     */
    protected final void updateContent() {
        // The first layout runs from the super constructor, before frame is set.
        if (frame != null) {
            frame.refreshView();
        }
    }
}
