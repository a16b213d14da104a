/*
 * Response tab in tabbed form: an AbstractTransactionPanel over the given request and response
 * viewer lists, titled "Response" and fixed to the response side. It creates a plain
 * TransactionPopupMenu for the selected transaction. The second constructor also passes one extra
 * TransactionViewer to the superclass.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class ResponseViewer extends AbstractTransactionPanel {
    public ResponseViewer(CharlesContext ctx, List requestViewers, List responseViewers) {
        super(ctx, requestViewers, responseViewers);
    }

    public ResponseViewer(CharlesContext ctx, List requestViewers, List responseViewers, TransactionViewer viewer) {
        super(ctx, requestViewers, responseViewers, viewer);
    }

    protected final TransactionPopupMenu createPopupMenu(Transaction tx) {
        return new TransactionPopupMenu(tx, getContext());
    }

    public final String getTitle() {
        return "Response";
    }

    /**
     * Shows the response side; the request viewer uses REQUEST_FLAG.
     */
    protected final int getSide() {
        return TransactionViewer.RESPONSE_FLAG;
    }
}
