package com.xk72.charles.gui.session;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiTestSupport;
import com.xk72.charles.gui.Main;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;
import org.junit.jupiter.api.BeforeAll;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts the program once per JVM (configuration in a temporary folder, proxy on a free port) with
 * an origin server on 127.0.0.1, and opens sessions through the main window's New Session.
 */
abstract class SessionTestSupport extends GuiTestSupport {
    static CharlesFrame main;
    static int port;
    static int originPort;
    static File dir;

    @BeforeAll
    static void startProgram() throws Exception {
        // main is static, so the program starts once for every class built on this one.
        // charles.config is set and a fresh file saved before Main runs, so the program reads the
        // temporary folder.
        if (main == null) {
            dir = Files.createTempDirectory("session-test").toFile();
            System.setProperty("charles.config", new File(dir, "charles.config").getPath());
            freshConfig().saveConfig();
            // Another test class may already have started the program in this JVM.
            if (CharlesFrame.getInstance() == null)
                Main.main(new String[0]);
            main = CharlesFrame.getInstance();
            port = context(main).getProxyManager().getActiveHTTPPort();
            // Port 0 takes a free port. Paths ending in .png get a 2x3 PNG, and every other path
            // gets "hello" as text/html.
            HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BufferedImage img = new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            origin.createContext("/", x -> {
                boolean image = x.getRequestURI().getPath().endsWith(".png");
                byte[] body = image ? png.toByteArray() : "hello".getBytes(StandardCharsets.US_ASCII);
                x.getResponseHeaders().set("Content-Type", image ? "image/png" : "text/html");
                // The exact body length is sent so the client knows where the response ends.
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
            origin.start();
            originPort = origin.getAddress().getPort();
        }
        // another test class may have set another context as the global one, or closed the window
        CharlesContext.setInstance(context(main));
        onEdt(() -> main.setVisible(true));
        waitFor(() -> main.isShowing(), "main window");
    }

    static UserInterfaceConfiguration ui() {
        return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    }

    /** A new session tab, made the recording session, as File > New Session does. */
    static SessionFrame newSession() throws Exception {
        // a new tab opens on the navigator tab last chosen in any test; these start on Structure
        onEdt(() -> ui().setProperty("SessionFrame.navTabs.mode", "Structure"));
        onEdt(() -> main.newSessionAction.actionPerformed(null));
        return (SessionFrame) main.getSelectedFrame();
    }

    static String url(String path) {
        return "http://127.0.0.1:" + originPort + path;
    }

    /** Sends a GET through the proxy and returns the completed transaction recorded in the frame's session. */
    static Transaction get(SessionFrame frame, String path) throws Exception {
        // The body is read to the end so the exchange completes. The session is then polled up to
        // 100 times at 50 ms, about 5 s, for a completed transaction whose file equals the path. A
        // new collector is used on each pass so that newly added nodes are seen.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        try (InputStream in = new URL(url(path)).openConnection(proxy).getInputStream()) {
            in.readAllBytes();
        }
        for (int i = 0; i < 100; i++) {
            TransactionCollector c = new TransactionCollector();
            c.collectNode(frame.getSession());
            for (Transaction t : (List<Transaction>) c.getCollected())
                if (path.equals(t.getFile()) && t.getStatus() >= ProxyEvent.STATUS_COMPLETE)
                    return t;
            Thread.sleep(50);
        }
        throw new AssertionError("no transaction for " + path);
    }

    /** The tree row showing the value, expanding its ancestors; -1 if none. */
    static int rowOf(JTree tree, Object value) {
        // getRowCount is read on each pass, so rows opened by expandRow are visited later in the
        // same loop. User objects are compared by identity, and only ancestors of the value are
        // expanded.
        for (int r = 0; r < tree.getRowCount(); r++) {
            TreePath p = tree.getPathForRow(r);
            if (((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject() == value)
                return r;
            if (value instanceof com.xk72.charles.model.ModelNode && isAncestor(p, (com.xk72.charles.model.ModelNode) value))
                tree.expandRow(r);
        }
        return -1;
    }

    private static boolean isAncestor(TreePath p, com.xk72.charles.model.ModelNode value) {
        Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
        // Walks the value's parent chain, comparing each node with the row's user object by
        // identity.
        for (com.xk72.charles.model.ModelNode n = value.getParent(); n != null; n = n.getParent())
            if (n == o)
                return true;
        return false;
    }

    /** Clicks (count 2 = double-click) or right-clicks (popup) the middle of a tree row. */
    static void mouse(JTree tree, int row, int id, int clicks, boolean popup) {
        // The row must be shown, since its bounds give the click point. The popup flag also
        // chooses the right button.
        Rectangle b = tree.getRowBounds(row);
        tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), popup ? InputEvent.BUTTON3_DOWN_MASK : 0,
                b.x + b.width / 2, b.y + b.height / 2, clicks, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /** The popup menu now showing. */
    static JPopupMenu popup() {
        // A popup must be open, since the first element of the selected path is taken.
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return (JPopupMenu) path[0];
    }

    /**
     * Only the menu's direct children are searched. null means no such item, and callers use that
     * to test presence.
     */
    static AbstractButton item(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents())
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        return null;
    }

    /** Presses the dialog's button with this text. */
    static void press(JDialog d, String text) throws Exception {
        onEdt(() -> button(d.getContentPane(), text).doClick());
    }

    /**
     * Depth-first search through nested containers; the first button in component order wins.
     */
    private static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Waits for the file chooser a menu action opened, picks the filter whose description starts so, and approves the file. */
    static void approveChooser(File file, String filter) throws Exception {
        JDialog d = dialog(null);
        JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
        onEdt(() -> {
            // Every filter whose description starts with the text is set in turn, so the last one
            // wins. The file is set before approving.
            if (filter != null)
                for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters())
                    if (f.getDescription().startsWith(filter))
                        chooser.setFileFilter(f);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
