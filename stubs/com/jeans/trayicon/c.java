// Stand-in for the outside Windows tray icon library (com.jeans.trayicon), under the name the
// program calls: a separator line in the tray menu.
package com.jeans.trayicon;

public class c implements TrayIconPopupItem {
}
