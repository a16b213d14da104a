/*
 * Pushes changes of the combineRequestAndResponse preference into the tabs manager. The new value
 * is unboxed directly, so a null or non-Boolean value throws.
 */
package com.xk72.charles.gui.transaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CombineRequestListener implements PropertyChangeListener {
    private TransactionTabsManager tabsManager;

    CombineRequestListener(TransactionTabsManager tabsManager) {
        this.tabsManager = tabsManager;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        tabsManager.setCombineRequestAndResponse(((Boolean) e.getNewValue()).booleanValue());
    }
}
