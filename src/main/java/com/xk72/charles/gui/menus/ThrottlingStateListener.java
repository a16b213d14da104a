/*
 * Copies the proxy manager's "throttling" value onto the check box by unboxing the new value as a
 * Boolean. ProxyMenu registers this listener for that property only.
 */
package com.xk72.charles.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class ThrottlingStateListener implements PropertyChangeListener {
    private JMenuItem toggleItem;
    private ProxyMenu menu;

    ThrottlingStateListener(ProxyMenu menu, JMenuItem item) {
        this.toggleItem = item;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        toggleItem.setSelected((Boolean)propertyChangeEvent.getNewValue());
    }
}
