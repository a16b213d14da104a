package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiTestSupport;
import com.xk72.charles.gui.Main;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once (configuration file in a temporary folder, proxy on a free port) and
 * works its windows the way a user does.
 */
public class SettingsTestSupport extends GuiTestSupport {
    public static CharlesFrame frame;
    public static CharlesContext ctx;
    static File dir;

    public static synchronized void start() throws Exception {
        // The folder is made once and kept in a static field, so every test class in the same run
        // shares one configuration file.
        if (dir == null)
            dir = Files.createTempDirectory("settings-test").toFile();
        // Set on every call and before any configuration is read, so the program reads and writes
        // its configuration in the temporary folder.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        // The program is started only once per run; later calls reuse the frame that is already
        // there.
        if (CharlesFrame.getInstance() == null) {
            CharlesContext pre = freshConfig();
            // Written to the file before Main.main reads it, so the program starts with session
            // save prompts off.
            pre.getConfiguration().getUserInterfaceConfiguration().setPromptToSaveSessions(false);
            pre.saveConfig();
            Main.main(new String[0]);
            frame = CharlesFrame.getInstance();
            waitFor(() -> frame.isShowing(), "main window");
        }
        // another test class may have started the program and closed its window
        frame = CharlesFrame.getInstance();
        onEdt(() -> frame.setVisible(true));
        ctx = context(frame);
        CharlesContext.setInstance(ctx);
        // Saves the running configuration so the file that saved() reads back starts out matching
        // it.
        ctx.saveConfig();
    }

    /** The configuration as read back from the file. */
    public static CharlesConfiguration saved() {
        return CharlesContext.testInstance().getConfiguration();
    }

    /** Clicks on the event thread without waiting, for buttons that may open a modal dialog. */
    public static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    public static JMenuItem item(String menu, String text) {
        return menuItem(frame, menu, text);
    }

    /** Opens a menu item's dialog and waits for it. */
    public static JDialog open(String menu, String text, String title) throws Exception {
        clickLater(item(menu, text));
        return dialog(title);
    }

    /** The message of the option pane in the dialog. */
    public static String message(JDialog d) {
        // Uses the first option pane found and throws if the dialog has none.
        return String.valueOf(all(d, JOptionPane.class).get(0).getMessage());
    }

    /**
     * Depth first, each parent before its children; root itself is never in the list.
     */
    public static <T> List<T> all(Container root, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                list.add(type.cast(c));
            if (c instanceof Container)
                list.addAll(all((Container) c, type));
        }
        return list;
    }

    public static <T> T find(Container root, Class<T> type, Predicate<T> which) {
        for (T t : all(root, type))
            if (which.test(t))
                return t;
        // Throws instead of returning null, so a missing component fails the test here.
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    public static AbstractButton button(Container root, String text) {
        // The text must match exactly; the first match in tree order wins.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Presses the button and waits until the dialog has gone. */
    public static void close(JDialog d, String buttonText) throws Exception {
        clickLater(button(d, buttonText));
        waitFor(() -> !d.isShowing(), "dialog closed");
    }

    /** Ticks or unticks the check box with that text as a click would. */
    public static void tick(Container root, String text, boolean on) {
        AbstractButton b = button(root, text);
        // Clicks only when the state differs, so listeners fire as for a user and a second call
        // with the same value does nothing.
        if (b.isSelected() != on)
            b.doClick();
    }

    /** Sends a GET for the URL through the proxy and returns the body. */
    public static String get(int proxyPort, String url) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort));
        URLConnection c = new URL(url).openConnection(proxy);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            // ISO-8859-1 maps each byte to one char, so any body comes back without loss.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
