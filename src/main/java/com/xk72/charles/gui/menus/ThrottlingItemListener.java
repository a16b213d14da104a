/*
 * Passes ticks on the Throttling item to the proxy manager. Selecting calls setThrottling(true)
 * only when throttling is off, which skips a redundant set when ThrottlingStateListener ticks the
 * item in response to the manager. Deselecting always calls setThrottling(false).
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {
    private CharlesContext context;
    private ProxyMenu menu;

    ThrottlingItemListener(ProxyMenu menu, CharlesContext context) {
        this.context = context;
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            if (!context.getProxyManager().isThrottling())
                context.getProxyManager().setThrottling(true);
        } else {
            context.getProxyManager().setThrottling(false);
        }
    }

}
