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
     * Ticking sets the Windows system proxy and warns when ProxySystemSync reports that it could
     * not. Unticking turns off the Windows system proxy.
     */
    public final void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            if (!ProxySystemSync.applyWindowsProxy()) {
                ProxyMenu.showProxyWarning(context);
            }
        } else {
            Win32Platform.disableProxy();
        }
    }
}
