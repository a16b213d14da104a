/*
 * Drives the session window's right-click menus and the main window's View and File menu actions
 * against traffic recorded through the running proxy. It checks what each item does to the session
 * model, the clipboard, the configuration and the open windows. Each test opens a fresh session
 * tab, records GETs with get, then acts on Swing components through onEdt and reads the result.
 * rightClick opens a popup and returns it, and click presses one of its items and hides the menu.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.ActionSwitchboard;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.HostSelectingTool;
import org.junit.jupiter.api.Test;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session's right-click menus and the File menu items it switches in.
 */
class SessionActionsTest extends SessionTestSupport {

    /**
     * Sends a popup-trigger press to the middle of the value's row, then reads the showing popup
     * in a second event-thread task, so the menu built while handling the press exists before it
     * is looked up. The one-element array carries the menu out of the lambda, because captured
     * locals must be effectively final.
     */
    private static JPopupMenu rightClick(JTree tree, Object value) throws Exception {
        onEdt(() -> mouse(tree, rowOf(tree, value), MouseEvent.MOUSE_PRESSED, 1, true));
        JPopupMenu[] menu = new JPopupMenu[1];
        onEdt(() -> menu[0] = popup());
        return menu[0];
    }

    /**
     * Hides the menu after the click so it does not linger in the menu selection path that popup
     * reads on the next right-click. An item name that is not in the menu makes item return null,
     * and doClick then throws.
     */
    private static void click(JPopupMenu menu, String item) throws Exception {
        onEdt(() -> {
            item(menu, item).doClick();
            menu.setVisible(false);
        });
    }

    @Test
    void popupMenusActOnTransactionsPathsAndHosts() throws Exception {
        SessionFrame frame = newSession();
        Transaction one = get(frame, "/p/z/one");
        get(frame, "/p/a/two");
        // A transaction on a second host, added straight to the session without passing through
        // the proxy, so that Clear Others later has another host to drop.
        Transaction other = new Transaction();
        other.setProtocol("http");
        other.setHost("example.org");
        other.setPort(-1);
        other.setPath("/x");
        frame.getSession().addTransaction(other);
        JTree tree = (JTree) frame.activeNavigator().getComponent();
        // The tree is updated after the session changes, so the test waits until rowOf finds the
        // row; rowOf also expands the ancestors on the way.
        waitFor(() -> rowOf(tree, one) != -1, "transaction row");

        JPopupMenu menu = rightClick(tree, one);
        // The right-click also selects the clicked row, and the popup's items act on that
        // selection.
        assertEquals(List.of(one), frame.activeNavigator().getSelectedValues());
        for (String name : new String[]{"Copy URL", "Copy Response", "Save Response...", "Repeat", "Advanced Repeat...", "Edit", "Ignore", "Clear", "Clear Others"})
            assertNotNull(item(menu, name), name);
        click(menu, "Copy URL");
        assertEquals(url("/p/z/one"), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        click(rightClick(tree, one), "Edit");
        waitFor(() -> frame.getCurrentViewPanel() == frame.editableTransactionViewPanel, "editor shown");

        // The ignore list is fetched once and checked after each click below, so the test expects
        // the toggles to show up in this same list.
        List ignored = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts().getLocationPatterns();
        click(rightClick(tree, one), "Ignore");
        assertTrue(ignored.contains(new DefaultLocationPattern(url("/p/z/one"))));
        // Ignore acts as a toggle: once the URL is ignored the item shows as selected, and
        // clicking it again removes the pattern.
        AbstractButton ignore = item(menu = rightClick(tree, one), "Ignore");
        assertTrue(ignore.isSelected());
        click(menu, "Ignore");
        assertFalse(ignored.contains(new DefaultLocationPattern(url("/p/z/one"))));

        // one sits at /p/z/one, so its parent is z/ and its grandparent is p/, which holds z/
        // (recorded first) and a/. Sorting by name from z/'s menu must put a/ directly under p.
        Path p = (Path) one.getParent().getParent();
        click(rightClick(tree, one.getParent()), "Sort By Name");
        onEdt(() -> {
            int row = rowOf(tree, p);
            tree.expandRow(row);
            assertEquals("a/", tree.getPathForRow(row + 1).getLastPathComponent().toString());
        });
        Host host = p.getHost();
        click(rightClick(tree, host), "Collapse All");
        // Row 0 is the host, so collapsing all leaves that row closed; Expand All must open the
        // tree down to p again.
        assertTrue(tree.isCollapsed(0));
        click(rightClick(tree, host), "Expand All");
        onEdt(() -> assertTrue(tree.isExpanded(rowOf(tree, p))));

        menu = rightClick(tree, host);
        HostSelectingTool tool = null;
        // Keeps the last host-selecting tool whose name appears as an item in the host's menu.
        for (Object o : CharlesContext.getInstance().getAllTools())
            if (o instanceof HostSelectingTool && item(menu, ((HostSelectingTool) o).getName()) != null)
                tool = (HostSelectingTool) o;
        assertNotNull(tool);
        click(menu, tool.getName());
        assertTrue(tool.isSelectedLocation("http", "127.0.0.1", originPort, null));
        click(rightClick(tree, host), tool.getName());
        assertFalse(tool.isSelectedLocation("http", "127.0.0.1", originPort, null));

        // Clear Others keeps only the clicked host and drops example.org. Clearing p, the host's
        // only child, then leaves the host empty, so one tree row remains.
        click(rightClick(tree, host), "Clear Others");
        assertEquals(List.of(host), frame.getSession().getChildren());
        click(rightClick(tree, p), "Clear");
        assertTrue(host.isEmpty());
        waitFor(() -> tree.getRowCount() == 1, "cleared rows");
    }

    @Test
    void sessionMenuItemsClearExportSaveAndClose() throws Exception {
        ActionSwitchboard board = main.getActionSwitchboard();
        SessionFrame frame = newSession();
        get(frame, "/menu");
        // View menu items 1 and 0 switch the navigator tabs to the second tab and back to the
        // first.
        onEdt(() -> board.getMenu("view").getItem(1).doClick());
        assertEquals(1, frame.navTabs.getSelectedIndex());
        onEdt(() -> board.getMenu("view").getItem(0).doClick());
        assertEquals(0, frame.navTabs.getSelectedIndex());

        // Actions that open dialogs are queued with invokeLater instead of onEdt, so the test
        // thread stays free to find and answer the dialog while it is open.
        SwingUtilities.invokeLater(() -> board.findAction.actionPerformed(null));
        JDialog find = dialog("Find");
        onEdt(find::dispose);

        File csv = new File(dir, "seq.csv");
        SwingUtilities.invokeLater(() -> board.exportAction.actionPerformed(null));
        // The chooser gets the name seq with no extension and the filter whose description starts
        // with Comma, so the export writes seq.csv.
        approveChooser(new File(dir, "seq"), "Comma");
        waitFor(csv::exists, "exported csv");
        assertTrue(Files.readString(csv.toPath()).contains("/menu"));

        SwingUtilities.invokeLater(() -> board.saveAsAction.actionPerformed(null));
        // Save As with the name mine writes mine.chls, renames and retitles the frame, and clears
        // its dirty flag.
        approveChooser(new File(dir, "mine"), null);
        waitFor(() -> new File(dir, "mine.chls").exists(), "saved session");
        assertEquals("mine", frame.getName());
        assertTrue(frame.getTitle().startsWith("mine"));
        assertFalse(frame.isDirty());

        // With the clear prompt on, Cancel must leave the recorded transaction in place, and only
        // Clear empties the session.
        ui().setPromptToClearSession(true);
        SwingUtilities.invokeLater(() -> board.clearAction.actionPerformed(null));
        press(dialog("Clear Session"), "Cancel");
        assertFalse(frame.getSession().isEmpty());
        SwingUtilities.invokeLater(() -> board.clearAction.actionPerformed(null));
        press(dialog("Clear Session"), "Clear");
        waitFor(() -> frame.getSession().isEmpty(), "cleared");

        get(frame, "/changed");
        // A request recorded after the save marks the session dirty again, which makes Close ask
        // about unsaved changes.
        assertTrue(frame.isDirty());
        ui().setPromptToSaveSessions(true);
        SwingUtilities.invokeLater(() -> board.closeAction.actionPerformed(null));
        press(dialog("Unsaved Changes"), "Cancel");
        // Cancel keeps the frame registered for its session. Don't Save closes it, and afterwards
        // the proxy manager has no recording session.
        assertSame(frame, main.findSessionFrame(frame.getSession()));
        SwingUtilities.invokeLater(() -> board.closeAction.actionPerformed(null));
        press(dialog("Unsaved Changes"), "Don't Save");
        waitFor(() -> main.findSessionFrame(frame.getSession()) == null, "closed");
        assertNull(CharlesContext.getInstance().getProxyManager().getRecordingSession());
    }
}
