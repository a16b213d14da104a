// Stand-in for the outside Windows tray icon library (com.jeans.trayicon), under the name the
// program calls: the tray menu, holding its entries in order.
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class g implements TrayIconPopupItem {
    private final List<TrayIconPopupItem> items = new ArrayList<>();

    /** Adds an entry at the end. */
    public void a(TrayIconPopupItem item) {
        items.add(item);
    }
}
