/*
 * Opens the split viewer's transaction popup menu on a popup trigger. The trigger is checked on
 * both press and release because platforms differ in which event carries it. A fresh menu is built
 * each time for the viewer's selectedTransaction, which is null before any selection.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ViewerPopupListener extends MouseAdapter {
    private SplitTransactionViewer splitViewer;

    ViewerPopupListener(SplitTransactionViewer splitViewer) {
        super();
        this.splitViewer = splitViewer;
    }

    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        TransactionPopupMenu popupMenu = splitViewer.createPopupMenu(splitViewer.selectedTransaction);
        popupMenu.show(e);
    }
}
