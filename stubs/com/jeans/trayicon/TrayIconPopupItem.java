// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): an entry of the tray menu.
package com.jeans.trayicon;

public interface TrayIconPopupItem {
}
