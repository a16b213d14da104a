/*
 * Pushes changes of the combineHeadersAndBody preference into the tabs manager. The new value is
 * unboxed straight from the event, so it must be a non-null Boolean.
 */
package com.xk72.charles.gui.transaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CombineHeadersListener implements PropertyChangeListener {
    private TransactionTabsManager tabsManager;

    CombineHeadersListener(TransactionTabsManager tabsManager) {
        this.tabsManager = tabsManager;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        tabsManager.setCombineHeadersAndBody(((Boolean) evt.getNewValue()).booleanValue());
    }
}
