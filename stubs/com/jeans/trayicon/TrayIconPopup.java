// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): the tray menu, holding
// its entries in order.
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup implements TrayIconPopupItem {
    private final List<TrayIconPopupItem> items = new ArrayList<>();

    /** Adds an entry at the end. */
    public void addMenuItem(TrayIconPopupItem item) {
        items.add(item);
    }
}
