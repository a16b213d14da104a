/*
 * Shows the body bytes from getBody in a read-only hex and ASCII pane, and is offered for any side
 * that has a body. Its limit of 0 is below the 50 that TextViewer uses, which ranks it behind the
 * viewers with higher limits.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.model.Transaction;

/**
 * The decoded body as a hex dump.
 */
public final class HexViewer extends AbstractScrollViewer {
    /**
     * One pane is reused across setContent calls; only its bytes are replaced.
     */
    private final HexAsciiTextPane pane = new HexAsciiTextPane();

    public HexViewer() {
        pane.setEditable(false);
    }

    public String getName() {
        return "Hex";
    }

    public int getLimit() {
        return 0;
    }

    public boolean accepts(Transaction transaction, int flags) {
        return hasBody(transaction, flags);
    }

    public void setContent(Transaction transaction, int flags) {
        pane.setBytes(getBody(transaction, flags));
        setView(pane);
    }
}
