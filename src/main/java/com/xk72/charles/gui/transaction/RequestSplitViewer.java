/*
 * Request tab in split form: a SplitTransactionViewer fixed to the request side and titled
 * "Request". It builds a plain TransactionPopupMenu for the selected transaction and supplies its
 * own divider key.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class RequestSplitViewer extends SplitTransactionViewer {
    /**
     * Being a static constant, it is already available when the superclass constructor calls
     * getDividerKey; it differs from ResponseSplitViewer's key.
     */
    private static final String dividerLocationKey = "TransactionViewPanel.requestSplitPane.dividerLocation";

    public RequestSplitViewer(CharlesContext ctx, List requestViewers, List responseViewers) {
        super(ctx, requestViewers, responseViewers);
    }

    protected final String getDividerKey() {
        return dividerLocationKey;
    }

    protected final TransactionPopupMenu createPopupMenu(Transaction tx) {
        return new TransactionPopupMenu(tx, getContext());
    }

    public final String getTitle() {
        return "Request";
    }

    protected final int getSide() {
        return TransactionViewer.REQUEST_FLAG;
    }
}
