// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): a tray menu entry
// with a tick.
package com.jeans.trayicon;

public class TrayIconPopupCheckItem extends TrayIconPopupSimpleItem {
    private boolean checked;

    public TrayIconPopupCheckItem(String label) {
        super(label);
    }

    /** Sets or clears the tick. */
    public void setCheck(boolean check) {
        checked = check;
    }
}
