/*
 * Window menu with the error-log and active-connections items below a separator. Pane items are
 * inserted above them.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;

public class WindowMenu extends AbstractWindowMenu {

    public WindowMenu(String text, CharlesFrame frame) {
        super(text);
        addSeparator();
        add(frame.errorLogAction);
        add(frame.activeConnectionsAction);
    }
}
