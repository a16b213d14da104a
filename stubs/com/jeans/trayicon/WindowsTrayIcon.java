// Stand-in for the outside Windows tray icon library (com.jeans.trayicon), which no package
// registry serves: only the members the program calls. It has no native part: off Windows
// initTrayIcon fails as the real library does without its DLL; on Windows the icon keeps its
// state but shows nothing.
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.event.ActionListener;

public class WindowsTrayIcon {
    private Image image;
    private boolean visible;
    private String toolTip;
    private ActionListener listener;
    private TrayIconPopup popup;

    public static void initTrayIcon(String appName) {
        if (!System.getProperty("os.name").startsWith("Windows"))
            throw new UnsatisfiedLinkError("no TrayIcon12 in java.library.path");
    }

    public static void cleanUp() {
    }

    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        setImage(image, width, height);
    }

    public void setImage(Image image, int width, int height) throws TrayIconException, InterruptedException {
        if (image == null)
            throw new TrayIconException("no image");
        this.image = image;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setToolTipText(String text) {
        toolTip = text;
    }

    public void addActionListener(ActionListener l) {
        listener = l;
    }

    public void setPopup(TrayIconPopup popup) {
        this.popup = popup;
    }
}
