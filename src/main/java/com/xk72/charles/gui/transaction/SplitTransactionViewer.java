/*
 * Base for viewers that stack two TransactionViewerTabs in a vertical MemoryJSplitPane, with the
 * request list above the response list. Subclasses supply the side flag, the divider key and the
 * popup menu. selectNodes records the first selected transaction and passes it, with the subclass
 * side, to both lists. search routes a hit to one list by its where code, and reset and deactivate
 * clear or dispose both lists. A ViewerPopupListener opens the subclass menu for the recorded
 * transaction.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JSplitPane;

public abstract class SplitTransactionViewer implements SearchablePanel {
    private CharlesContext ctx;
    private JSplitPane splitPane;
    private TransactionViewerTabs requestList;
    private TransactionViewerTabs responseList;
    /**
     * Package-visible so ViewerPopupListener can read it; it stays null until the first
     * selectNodes.
     */
    Transaction selectedTransaction;

    public SplitTransactionViewer(CharlesContext ctx, List requestTabs, List responseTabs) {
        this.ctx = ctx;

        // getDividerKey is a subclass call made during construction, before subclass instance
        // fields are set, so implementations must return a value that needs no instance state.
        splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT,
                getDividerKey(), 100);
        splitPane.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
        requestList = new TransactionViewerTabs(requestTabs);
        responseList = new TransactionViewerTabs(responseTabs);
        splitPane.add(requestList.getComponent());
        splitPane.add(responseList.getComponent());

        ViewerPopupListener popupListener = new ViewerPopupListener(this);
        // The popup listener goes on the response list only, so context clicks on the upper list
        // open no menu from this constructor.
        responseList.addMouseListener(popupListener);
    }

    public final Component getComponent() {
        return splitPane;
    }

    public final void selectNodes(ModelNode[] nodes) {
        this.showTransaction((Transaction) nodes[0], getSide());
    }

    protected abstract int getSide();

    private void showTransaction(Transaction tx, int side) {
        this.selectedTransaction = tx;
        this.requestList.setContent(tx, side);
        this.responseList.setContent(tx, side);
    }

    public final void search(SearchHit hit) {
        // Where codes 1 and 4 go to the upper list; every other code, including unrecognised ones,
        // goes to the lower list.
        if (hit.getWhere() == 1 || hit.getWhere() == 4) {
            this.requestList.highlight(hit);
        } else {
            this.responseList.highlight(hit);
        }
    }

    public final void reset() {
        this.requestList.removeView();
        this.responseList.removeView();
    }

    private void addMouseListener(MouseListener mouseListener) {
        this.requestList.addMouseListener(mouseListener);
        this.responseList.addMouseListener(mouseListener);
    }

    public final void deactivate() {
        requestList.dispose();
        responseList.dispose();
    }

    private static int getDefaultSide() {
        return 0;
    }

    private boolean isKeepOpen() {
        return requestList.isKeepOpen() && responseList.isKeepOpen();
    }

    private void setKeepOpen(boolean keepOpen) {
        requestList.setKeepOpen(keepOpen);
        responseList.setKeepOpen(keepOpen);
    }

    public final CharlesContext getContext() {
        return ctx;
    }

    protected abstract TransactionPopupMenu createPopupMenu(Transaction tx);

    protected abstract String getDividerKey();
}
