// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): a plain tray menu entry.
package com.jeans.trayicon;

import java.awt.event.ActionListener;

public class TrayIconPopupSimpleItem implements TrayIconPopupItem {
    private final String label;
    private ActionListener listener;

    public TrayIconPopupSimpleItem(String label) {
        this.label = label;
    }

    /** Sets the listener a click on the entry calls. */
    public void addActionListener(ActionListener l) {
        listener = l;
    }
}
