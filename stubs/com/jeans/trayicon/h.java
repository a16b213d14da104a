// Stand-in for the outside Windows tray icon library (com.jeans.trayicon), under the name the
// program calls: a tray menu entry with a tick.
package com.jeans.trayicon;

public class h extends f {
    private boolean checked;

    public h(String label) {
        super(label);
    }

    /** Sets or clears the tick. */
    public void a(boolean check) {
        checked = check;
    }
}
