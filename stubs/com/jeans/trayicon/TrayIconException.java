// Stand-in for the outside Windows tray icon library (com.jeans.trayicon): the error its calls throw.
package com.jeans.trayicon;

public class TrayIconException extends Exception {
    public TrayIconException(String message) {
        super(message);
    }
}
