/*
 * Opens a transaction popup menu over a viewer when a mouse event is the platform's popup trigger.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupMouseAdapter extends MouseAdapter {
    // instance variables
    private AbstractTransactionPanel owner;

    // constructors
    PopupMouseAdapter(AbstractTransactionPanel owner) {
        this.owner = owner;
    }

    // actions
    public void mousePressed(MouseEvent e) {
        // Both press and release are checked, because platforms differ in which of the two is the
        // popup trigger.
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        // A new menu is built on each trigger for the owner's current transaction, which is null
        // until one is shown.
        TransactionPopupMenu transactionPopup = owner.createPopupMenu(owner.transaction);
        transactionPopup.show(e);
    }
}
