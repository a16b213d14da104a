package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.win32.Win32Platform;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowsProxyItemListener implements ItemListener {
    private CharlesContext context;
    private ProxyMenu menu;

    WindowsProxyItemListener(ProxyMenu menu, CharlesContext context) {
        this.menu = menu;
        this.context = context;
    }

    /**
     * Ticking does not turn the proxy on here. It only warns when ProxySystemSync reports it is
     * not synced. Unticking turns off the Windows system proxy.
     */
    public final void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            if (!ProxySystemSync.isSynced()) {
                ProxyMenu.showProxyWarning(context);
            }
        } else {
            Win32Platform.disableProxy();
        }
    }
}
