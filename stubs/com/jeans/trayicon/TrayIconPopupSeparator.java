// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): a separator line
// in the tray menu.
package com.jeans.trayicon;

public class TrayIconPopupSeparator implements TrayIconPopupItem {
}
