package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Helpers the GUI test classes share: waiting on the event thread, finding components, and the running program. */
public class GuiTestSupport {

    /** A configuration, to be saved to the file charles.config names, with the proxy on a free port. */
    public static CharlesContext freshConfig() throws IOException {
        // Callers save this to the file charles.config names before starting the program.
        CharlesContext pre = CharlesContext.testInstance();
        pre.getConfiguration().getProxyConfiguration().setPort(freePort());
        return pre;
    }

    /** The running program's context, read from its main window. */
    public static CharlesContext context(CharlesFrame frame) throws Exception {
        // Reads the private field "ctx" by reflection, so renaming that field breaks this.
        Field f = CharlesFrame.class.getDeclaredField("ctx");
        f.setAccessible(true);
        return (CharlesContext) f.get(frame);
    }

    public static int freePort() throws IOException {
        // The port is free when the socket closes, but nothing holds it after that.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static void waitFor(BooleanSupplier condition, String what) throws Exception {
        // 200 tries, 50 ms apart, give up after about 10 s.
        for (int i = 0; i < 200; i++) {
            final boolean[] ok = new boolean[1];
            // The condition runs on the event thread, where Swing state is read.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0])
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The item of the window's menu whose text starts so. */
    public static JMenuItem menuItem(CharlesFrame frame, String menu, String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            if (m.getText().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && m.getItem(j).getText().startsWith(text))
                        return m.getItem(j);
        }
        throw new AssertionError("no item " + menu + " > " + text);
    }

    /**
     * Depth-first, first match in component order; the root itself is not checked, and the result
     * is null when nothing matches.
     */
    public static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** Waits for a showing dialog with this title (any, if null). */
    public static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            // If several dialogs match, the last one in the window list is kept.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
                    found.set((JDialog) w);
            return found.get() != null;
        }, "dialog " + title);
        return found.get();
    }
}
