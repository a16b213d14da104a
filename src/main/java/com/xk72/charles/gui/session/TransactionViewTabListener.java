/*
 * Property listener that passes the new index from a property change to the transaction view
 * panel, which lays out its header and body for that index; the new value must be an Integer.
 */
package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TransactionViewTabListener implements PropertyChangeListener {
    private SessionFrame frame;

    TransactionViewTabListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        int index = ((Integer)e.getNewValue()).intValue();
        frame.transactionViewPanel.updateHeaderBodyLayout(index);
    }
}
