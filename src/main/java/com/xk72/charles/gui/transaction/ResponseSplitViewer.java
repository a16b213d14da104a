/*
 * Response tab in split form: a SplitTransactionViewer fixed to the response side and titled
 * "Response". It builds a plain TransactionPopupMenu for the selected transaction and supplies its
 * own divider key.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class ResponseSplitViewer extends SplitTransactionViewer {
    /**
     * Being a static constant, it is already available when the superclass constructor calls
     * getDividerKey; it differs from RequestSplitViewer's key.
     */
    private static final String dividerLocationKey = "TransactionViewPanel.responseSplitPane.dividerLocation";

    public ResponseSplitViewer(CharlesContext ctx, List requestViewers, List responseViewers) {
        super(ctx, requestViewers, responseViewers);
    }

    protected final String getDividerKey() {
        return dividerLocationKey;
    }

    protected final TransactionPopupMenu createPopupMenu(Transaction tx) {
        return new TransactionPopupMenu(tx, getContext());
    }

    public final String getTitle() {
        return "Response";
    }

    protected final int getSide() {
        return TransactionViewer.RESPONSE_FLAG;
    }
}
