// Stand-in for the outside Windows tray icon library (com.jeans.trayicon), under the name the
// program calls: a plain tray menu entry.
package com.jeans.trayicon;

import java.awt.event.ActionListener;

public class f implements TrayIconPopupItem {
    private final String label;
    private ActionListener listener;

    public f(String label) {
        this.label = label;
    }

    /** Sets the listener a click on the entry calls. */
    public void a(ActionListener l) {
        listener = l;
    }
}
