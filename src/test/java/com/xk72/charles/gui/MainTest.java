/*
 * Runs the full program once and works its main window as a user would: menu bar and toolbar,
 * session files, the Edit actions, recording and throttling toggles, a tool's settings, the error
 * log, active connections, registration and quit. The tests run in @Order sequence and share
 * static state set in start: the frame, its context and proxy manager, the listening port, and a
 * temporary folder holding charles.config. Actions that open a dialog are fired with invokeLater
 * so this thread can find and drive the dialog, while other clicks go through onEdt, which waits
 * for the action to return. The last test quits the program, so it must stay last.
 */
package com.xk72.charles.gui;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.lib.Tool;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program once (configuration in a temporary folder, proxy on a free port), or takes the
 * one another GUI test started, and works the main window's menus and toolbar.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest extends GuiTestSupport {

    static File dir;
    static int port;
    /**
     * The main window, taken from Main.frame whether this class or another one started the
     * program.
     */
    static CharlesFrame frame;
    static ProxyManager pm;
    static CharlesContext ctx;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("main-test").toFile();
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        // Main.main runs only if no earlier test class started the program, and the fresh
        // configuration with a free proxy port is saved before it runs.
        if (Main.frame == null) {
            freshConfig().saveConfig();
            Main.main(new String[0]);
        }
        // another GUI test class may have started the program already, and closed its window
        frame = Main.frame;
        onEdt(() -> frame.setVisible(true));
        waitFor(() -> frame.isShowing(), "main window shown");
        // The context is read from the frame's private field and made the shared instance, so the
        // tests and any code that uses the shared instance work on the running program.
        ctx = context(frame);
        CharlesContext.setInstance(ctx);
        // With both prompts off, Clear, Close and Quit act without asking.
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToClearSession(false);
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToSaveSessions(false);
        pm = ctx.getProxyManager();
        port = pm.getActiveHTTPPort();
    }

    static JMenuItem item(String menu, String text) {
        return menuItem(frame, menu, text);
    }

    static AbstractButton toolbarButton(String text) {
        // The toolbar is the component in the NORTH slot of the content pane's BorderLayout, and
        // buttons are matched by their exact text.
        JToolBar bar = (JToolBar) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        for (Component c : bar.getComponents())
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        throw new AssertionError("no toolbar button " + text);
    }

    /** Waits for the file chooser a menu action opened and approves the file. */
    static void approveChooser(File file) throws Exception {
        approveChooser(file, null);
    }

    /** Also picks the chooser's filter for the extension. */
    static void approveChooser(File file, String extension) throws Exception {
        // Takes whichever dialog is showing, which is expected to be the chooser the menu action
        // opened.
        JDialog d = dialog(null);
        JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
        assertNotNull(chooser);
        onEdt(() -> {
            // With a null extension no filter matches, so the chooser keeps its default filter.
            for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters())
                if (f instanceof ExportFileFilter && ((ExportFileFilter) f).getExtension().equals(extension))
                    chooser.setFileFilter(f);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static SessionFrame newSession() throws Exception {
        onEdt(() -> item("File", "New Session").doClick());
        // New Session selects its own tab, so the selected frame is the new session.
        return (SessionFrame) frame.getSelectedFrame();
    }

    static Transaction transaction(String path) {
        // An unsent transaction with only an address, which gives the session something to save,
        // export and clear.
        Transaction t = new Transaction();
        t.setProtocol("http");
        t.setHost("127.0.0.1");
        t.setPort(80);
        t.setPath(path);
        return t;
    }

    @Test
    @Order(1)
    void startShowsWindowWithMenusToolbarListeningProxyAndReady() throws Exception {
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            menus.add(frame.getJMenuBar().getMenu(i).getText());
        // The menus must appear in exactly this order.
        assertEquals(List.of("File", "Edit", "View", "Proxy", "Tools", "Window", "Help"), menus);
        assertNotNull(toolbarButton("Record"));
        // the first session records from the start, and the Proxy menu says so
        if (pm.getRecordingSession() != null)
            assertTrue(item("Proxy", "Recording (").isSelected());
        // The configured port and the listening port must agree, and a plain socket connection
        // shows that the listener is up.
        assertEquals(ctx.getConfiguration().getProxyConfiguration().getPort(), port);
        try (Socket s = new Socket("127.0.0.1", port)) {
            assertTrue(s.isConnected());
        }
        // The status line is the SOUTH component, and it is polled until it reads "Ready".
        JLabel status = (JLabel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        waitFor(() -> "Ready".equals(status.getText()), "status Ready");
    }

    @Test
    @Order(2)
    void fileMenuSavesOpensClearsExportsAndCloses() throws Exception {
        SessionFrame session = newSession();
        // A new session becomes the recording session.
        assertSame(session.getSession(), pm.getRecordingSession());
        session.getSession().addTransaction(transaction("/a/b.html"));

        File saved = new File(dir, "one");
        // Fired with invokeLater so that this thread can drive the chooser the action opens.
        SwingUtilities.invokeLater(() -> item("File", "Save As").doClick());
        approveChooser(saved);
        // Saving as "one" writes one.chls, and the session frame then refers to that file.
        File chls = new File(dir, "one.chls");
        waitFor(chls::exists, "saved session");
        assertEquals(chls, session.getFile());

        SwingUtilities.invokeLater(() -> item("File", "Open").doClick());
        approveChooser(chls);
        waitFor(() -> frame.getSelectedFrame() != session, "opened session tab");
        SessionFrame opened = (SessionFrame) frame.getSelectedFrame();
        // The opened session's name is the file name without its extension.
        assertEquals("one", opened.getName());
        assertFalse(opened.getSession().isEmpty());

        File trace = new File(dir, "export");
        SwingUtilities.invokeLater(() -> item("File", "Export").doClick());
        // With the trace filter chosen, the name gets .trace; exporting again with no filter
        // picked gives export.csv from the default filter.
        approveChooser(trace, "trace");
        waitFor(() -> new File(dir, "export.trace").exists(), "exported trace");
        SwingUtilities.invokeLater(() -> item("File", "Export").doClick());
        approveChooser(trace);
        waitFor(() -> new File(dir, "export.csv").exists(), "exported with the default filter");

        onEdt(() -> item("File", "Clear").doClick());
        // Clear empties the selected session, which here is the opened one.
        assertTrue(opened.getSession().isEmpty());

        onEdt(() -> item("File", "Close").doClick());
        // Close removes the opened session's frame, and the selection goes back to the first
        // session.
        assertNull(frame.findSessionFrame(opened.getSession()));
        assertSame(session, frame.getSelectedFrame());
    }

    @Test
    @Order(3)
    void editMenuActsOnFocusedText() throws Exception {
        JTextField field = new JTextField("hello world");
        TabPane pane = new TabPane("Text");
        pane.add(field);
        onEdt(() -> frame.addFrame(pane));
        // Focus may be refused while the window is behind others, so each poll brings the frame to
        // the front and asks again until the field owns focus.
        waitFor(() -> {
            if (!field.isFocusOwner()) {
                frame.toFront();
                field.requestFocus();
            }
            return field.isFocusOwner();
        }, "text field focus");

        // The Edit items act on the focused text component. Select All selects the whole text, Cut
        // empties the field and puts the text on the system clipboard, and Paste puts it back.
        onEdt(() -> item("Edit", "Select All").doClick());
        assertEquals("hello world", field.getSelectedText());
        onEdt(() -> item("Edit", "Cut").doClick());
        assertEquals("", field.getText());
        assertEquals("hello world", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        onEdt(() -> item("Edit", "Paste").doClick());
        assertEquals("hello world", field.getText());
        onEdt(() -> {
            // The text tab is closed so that it is not left selected for the tests that follow.
            try {
                pane.setClosed(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        SwingUtilities.invokeLater(() -> item("Edit", "Preferences").doClick());
        // The Preferences dialog only has to appear, and it is disposed unchanged.
        JDialog prefs = dialog("Preferences");
        onEdt(prefs::dispose);
    }

    @Test
    @Order(4)
    void recordingItemLabelFollowsRecordingAndThrottlingToggles() throws Exception {
        SessionFrame session = newSession();
        // Clearing the recording session first makes the item read "Start Recording".
        onEdt(() -> pm.setRecordingSession(null));
        JMenuItem recording = item("Proxy", "Start Recording");
        onEdt(recording::doClick);
        assertSame(session.getSession(), pm.getRecordingSession());
        // While recording, the item names the session and the session's title gains " *"; clicking
        // again stops recording and restores both.
        assertEquals("Recording (" + session.getName() + ")", recording.getText());
        assertEquals(session.getName() + " *", session.getTitle());
        onEdt(recording::doClick);
        assertNull(pm.getRecordingSession());
        assertEquals("Start Recording", recording.getText());
        assertEquals(session.getName(), session.getTitle());

        JMenuItem throttling = item("Proxy", "Throttling");
        onEdt(throttling::doClick);
        assertTrue(pm.isThrottling());
        // Turning throttling off through the manager unticks the menu item, so the item follows
        // the manager's state.
        onEdt(() -> pm.setThrottling(false));
        assertFalse(throttling.isSelected());
        // a menu built while throttling is on, as at a start with throttling, shows the tick
        onEdt(() -> {
            pm.setThrottling(true);
            // In a menu built now, the item at index 3 must be ticked, and throttling is turned
            // off again within the same event-thread task.
            assertTrue(new ProxyMenu("Proxy", frame, ctx).getItem(3).isSelected());
            pm.setThrottling(false);
        });
    }

    @Test
    @Order(5)
    void toolsItemOpensSettingsWhereEnableTogglesTheTool() throws Exception {
        // Uses the first user tool, which must have a settings panel.
        Tool tool = (Tool) ctx.getUserTools().get(0);
        assertTrue(tool.hasSettingsPanel());
        boolean was = tool.isActive();
        JMenuItem toolItem = item("Tools", tool.getName());
        // Toggles the tool to the opposite state and then back, so it ends as it was found.
        for (boolean on : new boolean[] {!was, was}) {
            // Clicking the item opens the tool's settings and leaves its state unchanged until the
            // dialog is confirmed.
            onEdt(toolItem::doClick);
            JDialog settings = dialog(tool.getName());
            assertEquals(!on, tool.isActive());
            assertEquals(!on, toolItem.isSelected());
            onEdt(() -> {
                JCheckBox enable = find(settings.getContentPane(), JCheckBox.class);
                assertEquals("Enable " + tool.getName(), enable.getText());
                enable.setSelected(on);
                // The dialog's default button applies the checkbox, after which the tool and its
                // menu tick both show the new state.
                settings.getRootPane().getDefaultButton().doClick();
            });
            assertEquals(on, tool.isActive());
            assertEquals(on, toolItem.isSelected());
        }
    }

    @Test
    @Order(6)
    void toolbarButtonsActLikeMenuItems() throws Exception {
        SessionFrame session = newSession();
        onEdt(() -> pm.setRecordingSession(null));
        // The Record button starts recording into the selected session and ticks the Proxy menu
        // item.
        onEdt(() -> toolbarButton("Record").doClick());
        assertSame(session.getSession(), pm.getRecordingSession());
        assertTrue(item("Proxy", "Recording").isSelected());

        onEdt(() -> toolbarButton("Throttle").doClick());
        assertTrue(pm.isThrottling());
        assertTrue(item("Proxy", "Throttling").isSelected());
        // Turning throttling off from the menu unticks the toolbar button, so both controls follow
        // the same state.
        onEdt(() -> item("Proxy", "Throttling").doClick());
        assertFalse(toolbarButton("Throttle").isSelected());
    }

    @Test
    @Order(7)
    void errorLogShowsStandardOutputAndError() throws Exception {
        // Markers written to standard output and to standard error must both show in the log
        // window, each after a tab.
        System.out.println("out-marker");
        System.err.println("err-marker");
        onEdt(() -> item("Window", "Error Log").doClick());
        JTextArea log = find(frame.getSelectedFrame(), JTextArea.class);
        assertTrue(log.getText().contains("\tout-marker"));
        assertTrue(log.getText().contains("\terr-marker"));
    }

    @Test
    @Order(8)
    void activeConnectionsListsTransactionsInFlight() throws Exception {
        // The handler blocks on this latch, so the transaction stays in flight while the table is
        // checked.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/slow", x -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // answer now
            }
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes(StandardCharsets.US_ASCII));
            x.close();
        });
        origin.start();
        // A raw socket to the proxy lets the request be sent and left waiting without a reader
        // thread.
        try (Socket s = new Socket("127.0.0.1", port)) {
            onEdt(() -> item("Window", "Active Connections").doClick());
            JTable table = find(frame.getSelectedFrame(), JTable.class);
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/slow";
            OutputStream out = s.getOutputStream();
            out.write(("GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // The in-flight request shows as a single row whose first column holds its path.
            waitFor(() -> table.getRowCount() == 1 && String.valueOf(table.getValueAt(0, 0)).contains("/slow"), "in-flight row");
            release.countDown();
            s.setSoTimeout(10000);
            StringBuilder answer = new StringBuilder();
            // Reads byte by byte until the head and the 2-byte body "ok" have arrived or the
            // stream ends.
            for (int c; !answer.toString().endsWith("\r\n\r\nok") && (c = s.getInputStream().read()) != -1;)
                answer.append((char) c);
            assertTrue(answer.toString().startsWith("HTTP/1.1 200"));
            // Once the answer is complete, its row leaves the table.
            waitFor(() -> table.getRowCount() == 0, "row removed when complete");
        } finally {
            // Released again so that the handler thread is freed even if an assertion failed;
            // countDown on a latch already at zero does nothing.
            release.countDown();
            origin.stop(0);
        }
    }

    @Test
    @Order(8)
    void helpRegisterOpensTheRegistrationDialog() throws Exception {
        // The Register action is fired asynchronously, and the test waits for a showing
        // RegisterFrame window.
        SwingUtilities.invokeLater(() -> item("Help", "Register").doClick());
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof com.xk72.charles.gui.frames.RegisterFrame && w.isShowing())
                    found.set(w);
            return found.get() != null;
        }, "registration dialog");
        onEdt(found.get()::dispose);
    }

    @Test
    @Order(9)
    void quitClosesTabsSavesConfigurationAndExits() throws Exception {
        File config = new File(dir, "charles.config");
        // The configuration file is deleted, so its presence afterwards shows that Quit wrote it.
        assertTrue(config.delete());
        SecurityManager old = System.getSecurityManager();
        // This security manager allows everything except exit, where it throws, so System.exit
        // inside the Quit action becomes an exception caught on the event thread instead of ending
        // the JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AtomicReference<Throwable> thrown = new AtomicReference<>();
            onEdt(() -> {
                try {
                    item("File", "Quit").doClick();
                } catch (SecurityException e) {
                    thrown.set(e);
                }
            });
            // The exception's message carries the exit status, which shows that Quit asked to exit
            // with 0.
            assertEquals("exit 0", thrown.get().getMessage());
        } finally {
            // The previous security manager is restored whatever happened.
            System.setSecurityManager(old);
        }
        // Quit closed every tab before exiting.
        assertEquals(0, frame.tabs.getTabCount());
        assertTrue(config.exists());
    }
}
