/*
 * Tests the transaction and path detail views and the models behind them. TransactionViewFrame
 * takes a selection callback and the context, and exposes a tabbed pane that view, clear and
 * showFindResult drive. The tests reach parts of it by tab title through the find, select and
 * titles helpers. PathViewFrame shows General, Summary and Chart tabs for a Path and passes a node
 * to its callback when a summary row is double-clicked. The remaining tests call
 * TransactionStatistics, SummaryTableModel, SummaryViewer, AMFTreeModel and AMFBodyEditor directly
 * for edge cases: zero elapsed time, rows out of range, concurrent reloads, equal lists and a
 * missing body.
 */
package com.xk72.charles.gui.transaction.frames;

import static com.xk72.charles.gui.transaction.ViewTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewTestSupport.select;
import static com.xk72.charles.gui.transaction.ViewTestSupport.titles;
import static com.xk72.charles.gui.transaction.ViewTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.gui.transaction.ViewTestSupport;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.lib.TransactionStatistics;
import com.xk72.charles.gui.transaction.summary.SummaryTableModel;
import com.xk72.charles.gui.transaction.summary.SummaryViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFTreeModel;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The detail views the session window shows for a transaction and for a path.
 */
class TransactionViewsTest {
    @TempDir
    File dir;

    /**
     * Encodes a blank 3 by 2 RGB image with ImageIO, giving real PNG bytes for the Image viewer.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An AMF0 packet with one body part "/1/onResult" holding the string "hi". */
    private static byte[] amf() {
        return new byte[]{0, 0, 0, 0, 0, 1, 0, 11, '/', '1', '/', 'o', 'n', 'R', 'e', 's', 'u', 'l', 't',
                0, 4, 'n', 'u', 'l', 'l', 0, 0, 0, 5, 2, 0, 2, 'h', 'i'};
    }

    /** A minimal uncompressed SWF: version 10, empty frame rectangle, 24 fps, one frame, End tag. */
    private static byte[] swf() {
        return new byte[]{'F', 'W', 'S', 10, 15, 0, 0, 0, 0, 0, 24, 1, 0, 0, 0};
    }

    /** Makes the transaction a POST whose request body has the given type. */
    private static Transaction withRequest(Transaction t, String type, byte[] body) throws Exception {
        t.setMethod("POST");
        // The parsed header carries the Content-Type that picks the request viewers; the request
        // line reuses the transaction's own path.
        t.setRequestHeader(com.xk72.proxy.http.HttpFields.parse("POST " + t.getFile() + " HTTP/1.1\nContent-Type: " + type + "\n"));
        t.setRequestBody(body);
        // The request size is set to match the body, so the size and body length agree.
        t.setRequestSize(body.length);
        return t;
    }

    @Test
    void responseTabChosenByContent() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            byte[] rpc = "{\"method\":\"add\",\"params\":[1,2],\"id\":1}".getBytes(StandardCharsets.UTF_8);
            // the tab chosen, another tab offered for the content (shown too), the transaction
            Object[][] cases = {
                {"JSON", "JSON", transaction("/a.json", "application/json", "{\"a\":[1,2]}".getBytes(StandardCharsets.UTF_8))},
                {"JSON", "JSON-RPC", withRequest(transaction("/rpc", "application/json", "{\"result\":3,\"id\":1}".getBytes(StandardCharsets.UTF_8)), "application/json", rpc)},
                {"XML", "XML Text", transaction("/a.xml", "text/xml", "<?xml version=\"1.0\"?><a><b>1</b></a>".getBytes(StandardCharsets.UTF_8))},
                {"AMF", "AMF Summary", withRequest(transaction("/gateway", "application/x-amf", amf()), "application/x-amf", amf())},
                {"AMF Object", "AMF Object", transaction("/object", "application/x-amf3-object", new byte[]{6, 7, 'a', 'b', 'c'})},
                {"SWF", "SWF", transaction("/a.swf", "application/x-shockwave-flash", swf())},
                {"Image", "Image", transaction("/a.png", "image/png", png())},
                {"Text", "Hex", transaction("/a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8))},
            };
            SwingUtilities.invokeAndWait(() -> {
                for (Object[] c : cases) {
                    // A new frame for each case keeps tab choices from one case out of the next.
                    TransactionViewFrame frame = new TransactionViewFrame(node -> true, s.ctx);
                    JTabbedPane tabs = (JTabbedPane) frame.getComponent();
                    // Both Request and Response appear because the two combine settings are off in
                    // a fresh context.
                    assertEquals(List.of("General", "Request", "Response", "Summary", "Chart", "Notes"), titles(tabs));
                    // Response is selected before view, so the frame picks the body tab for the
                    // content it is given.
                    select(tabs, "Response");
                    frame.view((Transaction) c[2]);
                    // With the combine settings off, the Response tab is a split pane: header tabs
                    // on top and body tabs below.
                    JSplitPane split = (JSplitPane) tabs.getSelectedComponent();
                    JTabbedPane headers = (JTabbedPane) split.getTopComponent();
                    JTabbedPane bodies = (JTabbedPane) split.getBottomComponent();
                    assertEquals("Headers", headers.getTitleAt(headers.getSelectedIndex()));
                    assertEquals(c[0], bodies.getTitleAt(bodies.getSelectedIndex()), titles(bodies).toString());
                    // Text and Hex are offered for every content type here, next to the
                    // type-specific tab; the tab list is the failure message.
                    assertTrue(titles(bodies).containsAll(List.of("Text", "Hex", c[1])), titles(bodies).toString());
                    shown(bodies, c[0]);
                    select(bodies, (String) c[1]);
                    // Checks the viewer that was chosen automatically, then the second viewer
                    // after switching to it.
                    shown(bodies, c[1]);
                }
            });
        }
    }

    /** The selected viewer shows its content, not a parse error message. */
    private static void shown(JTabbedPane bodies, Object title) {
        // Each body tab wraps its viewer in a scroll pane, so the viewport's view is the viewer
        // itself.
        Component view = ((JScrollPane) bodies.getSelectedComponent()).getViewport().getView();
        assertNotNull(view, title + " shows nothing");
        // A plain label means a text message took the viewer's place; a label holding an icon
        // passes, as the Image viewer uses one.
        assertTrue(!(view instanceof JLabel) || ((JLabel) view).getIcon() != null, title + ": " + view);
    }

    @Test
    void notesAreKeptAndLayoutsFollowSettings() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            Transaction t = transaction("/a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
            SwingUtilities.invokeAndWait(() -> {
                TransactionViewFrame frame = new TransactionViewFrame(node -> true, s.ctx);
                JTabbedPane tabs = (JTabbedPane) frame.getComponent();
                frame.view(t);
                select(tabs, "Notes");
                // Typing into the Notes area writes straight to the transaction, with no save
                // step.
                find(tabs.getSelectedComponent(), JTextArea.class, a -> true).setText("looked at");
                assertEquals("looked at", t.getNotes());
                // Clearing the frame must not wipe notes already stored on the transaction.
                frame.clear();
                assertEquals("looked at", t.getNotes());
                frame.view(t);

                // The setting takes effect on the open frame: the Response tab turns into one tab
                // strip holding Headers, Text and Hex.
                s.ctx.getConfiguration().getUserInterfaceConfiguration().setCombineHeadersAndBody(true);
                select(tabs, "Response");
                JTabbedPane combined = (JTabbedPane) tabs.getSelectedComponent();
                assertEquals(List.of("Headers", "Text", "Hex"), titles(combined));

                // Combining request and response replaces those two tabs with a single Contents
                // tab, which is again a split with headers on top.
                s.ctx.getConfiguration().getUserInterfaceConfiguration().setCombineRequestAndResponse(true);
                assertEquals(List.of("General", "Contents", "Summary", "Chart", "Notes"), titles(tabs));
                select(tabs, "Contents");
                JSplitPane contents = (JSplitPane) tabs.getSelectedComponent();
                assertEquals("Headers", ((JTabbedPane) contents.getTopComponent()).getTitleAt(0));
            });
        }
    }

    @Test
    void findResultSelectsTheResponseAndHighlightsTheHit() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            Transaction t = transaction("/a.json", "application/json", "{\"greeting\":\"hello\"}".getBytes(StandardCharsets.UTF_8));
            SwingUtilities.invokeAndWait(() -> {
                TransactionViewFrame frame = new TransactionViewFrame(node -> true, s.ctx);
                JTabbedPane tabs = (JTabbedPane) frame.getComponent();
                // Characters 13 to 18 of the body are exactly hello, which the assertions expect
                // to end up selected in the Text tab of Response.
                frame.showFindResult(new com.xk72.charles.gui.find.SearchHit(t, 8, 13, 18));
                assertEquals("Response", tabs.getTitleAt(tabs.getSelectedIndex()));
                JTabbedPane bodies = (JTabbedPane) ((JSplitPane) tabs.getSelectedComponent()).getBottomComponent();
                assertEquals("Text", bodies.getTitleAt(bodies.getSelectedIndex()));
                assertEquals("hello", find(bodies.getSelectedComponent(), JTextArea.class, a -> true).getSelectedText());
            });
        }
    }

    @Test
    void rightClickOnTheTextOffersCopyOfTheSelection() throws Exception {
        // a started context, as in the program: the menu lists the tools
        try (ViewTestSupport s = ViewTestSupport.proxy(dir)) {
            Transaction t = transaction("/a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
            // A real shown window is needed because a popup menu can only appear over a showing
            // component; creating a JFrame fails on a headless machine.
            JFrame window = new JFrame();
            try {
                SwingUtilities.invokeAndWait(() -> {
                    TransactionViewFrame frame = new TransactionViewFrame(node -> true, s.ctx);
                    window.add(frame.getComponent());
                    window.setSize(600, 400);
                    window.setVisible(true);
                    JTabbedPane tabs = (JTabbedPane) frame.getComponent();
                    select(tabs, "Response");
                    frame.view(t);
                    JTextArea text = find(tabs.getSelectedComponent(), JTextArea.class, a -> a.getText().equals("hello"));
                    text.select(1, 4);
                    // A right-button press flagged as a popup trigger at (5,5), handed to each
                    // listener directly rather than through the event queue.
                    MouseEvent press = new MouseEvent(text, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3);
                    for (java.awt.event.MouseListener l : text.getMouseListeners()) {
                        l.mousePressed(press);
                    }
                });
                // A second event-thread task runs after the first, once the popup has had the
                // chance to show.
                SwingUtilities.invokeAndWait(() -> {
                    JPopupMenu menu = null;
                    // The popup may sit in its own window, so every open window is searched and
                    // the first showing menu found is kept.
                    for (java.awt.Window w : java.awt.Window.getWindows()) {
                        menu = menu != null ? menu : find(w, JPopupMenu.class, m -> m.isShowing());
                    }
                    assertNotNull(menu);
                    // Copy must be the first item; clicking it copies the selection from 1 to 4,
                    // the ell in hello.
                    JMenuItem copy = (JMenuItem) menu.getComponent(0);
                    assertEquals("Copy", copy.getText());
                    copy.doClick();
                });
                // Read from the system clipboard on the test thread, after the event-thread tasks
                // finished.
                assertEquals("ell", java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
            } finally {
                // The window is disposed on the event thread even when an assertion fails, so no
                // frame is left open.
                SwingUtilities.invokeAndWait(window::dispose);
            }
        }
    }

    @Test
    void pathShowsStatisticsSummaryWithTotalsAndCharts() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            // Adding both transactions to a Session files them under one Path for /dir/, which
            // becomes the parent of each.
            Session session = new Session();
            Transaction small = transaction("/dir/a.txt", "text/plain", new byte[100]);
            Transaction large = transaction("/dir/b.txt", "text/html", new byte[300]);
            // Only the large transaction gets explicit times, ending 500 ms after it starts.
            large.setStartTime(2000);
            large.setResponseTime(2100);
            large.setEndTime(2500);
            session.addTransaction(small);
            session.addTransaction(large);
            Path path = (Path) small.getParent();
            List<ModelNode> selected = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                // The callback records every node the view asks to select, so the double-click
                // below can be checked.
                PathViewFrame frame = new PathViewFrame(node -> selected.add(node), s.ctx);
                JTabbedPane tabs = (JTabbedPane) frame.getComponent();
                frame.viewPath(path);

                // The General tab is selected first, and its table lists name and value pairs that
                // cell looks up.
                JTable general = find(tabs.getSelectedComponent(), JTable.class, t -> true);
                assertEquals("http://127.0.0.1", cell(general, "Host"));
                assertEquals("/dir/", cell(general, "Path"));
                assertEquals("2", cell(general, "Requests"));
                assertEquals("2", cell(general, "Completed"));

                select(tabs, "Summary");
                JTable summary = find(tabs.getSelectedComponent(), JTable.class, t -> true);
                // Five rows: the two transactions plus summary rows, with Total at row 2 and
                // Duration at row 4.
                assertEquals(5, summary.getRowCount());
                assertEquals("Total", summary.getValueAt(2, 1));
                // 100 bytes plus 300 bytes gives the 400 bytes total in column 6.
                assertEquals("400 bytes", summary.getValueAt(2, 6));
                assertEquals("Duration", summary.getValueAt(4, 1));
                assertEquals("1.5 s", summary.getValueAt(4, 7));
                // Double-clicking summary row 1 passes the large transaction to the callback.
                doubleClick(summary, 1);
                assertEquals(List.of(large), selected);

                select(tabs, "Chart");
                JTabbedPane charts = (JTabbedPane) tabs.getSelectedComponent();
                assertEquals(List.of("Timeline", "Sizes", "Duration", "Types"), titles(charts));
                select(charts, "Sizes");
                JTable sizes = find(charts.getSelectedComponent(), JTable.class, t -> true);
                // In the Sizes chart table, cell (1,1) holds the large transaction object itself,
                // not a label.
                assertSame(large, sizes.getValueAt(1, 1));
                select(charts, "Types");
                JTable types = find(charts.getSelectedComponent(), JTable.class, t -> true);
                assertEquals("text/html", types.getValueAt(0, 0));
                // One row for each of the two content types, with text/html first.
                assertEquals(2, types.getRowCount());
            });
        }
    }

    @Test
    void zeroTimesGiveNoEndlessRates() throws Exception {
        Transaction t = transaction("/a.txt", "text/plain", new byte[100]);
        // Start and response times are equal, so the elapsed time is zero; the rates must come out
        // as 0 instead of dividing 100 bytes by zero.
        t.setStartTime(1300);
        t.setResponseTime(1300);
        TransactionStatistics stats = new TransactionStatistics(new ModelNode[]{t});
        assertEquals(0f, stats.getMaxThroughput());
        assertEquals(0f, stats.getMaxTransferRate());
    }

    @Test
    void summaryGivesNothingBelowItsRows() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            Transaction t = transaction("/a.txt", "text/plain", new byte[3]);
            SummaryTableModel model = new SummaryTableModel();
            model.view(new ModelNode[]{t});
            // Row -1 is what JTable.rowAtPoint gives for a point outside the rows, so the model
            // must answer null for it rather than fail.
            assertNull(model.getValueAt(-1, 1));
            SwingUtilities.invokeAndWait(() -> {
                SummaryViewer viewer = new SummaryViewer(node -> true);
                viewer.selectNodes(new ModelNode[]{t});
                JTable table = find(viewer.getComponent(), JTable.class, x -> true);
                // With one row and a 400 pixel height, the point at y 300 lies below the rows, so
                // there is no tooltip.
                table.setSize(400, 400);
                assertNull(table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 50, 300, 0, false)));
            });
        }
    }

    @Test
    void summaryReadsWhileAnotherThreadReloadsIt() throws Exception {
        ModelNode[] nodes = new ModelNode[20];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = transaction("/a" + i, "text/plain", new byte[3]);
        }
        SummaryTableModel model = new SummaryTableModel();
        // Twenty one-row transactions; row 19 is the last one and the one the reader checks.
        model.view(nodes);
        long end = System.currentTimeMillis() + 500;
        // Rebuilds the model from the same nodes without pause for 500 ms, while the test thread
        // keeps reading.
        Thread reloads = new Thread(() -> {
            while (System.currentTimeMillis() < end) {
                model.view(nodes);
            }
        });
        reloads.start();
        try {
            while (System.currentTimeMillis() < end) {
                // Each read during a reload must still see the last node in place, never a
                // half-built table.
                assertSame(nodes[19], model.getValueAt(19, 1));
            }
        } finally {
            // The loader stops by itself at the deadline; joining makes the test wait for it even
            // after a failed read.
            reloads.join();
        }
    }

    @Test
    void amfTreeKeepsEqualListsApart() {
        List<String> a = new ArrayList<>(List.of("x"));
        List<String> b = new ArrayList<>(List.of("x"));
        // a and b are equal by equals but are separate objects, each a child of the root value.
        AMFTreeModel model = new AMFTreeModel(new EditableValue("root", List.of(a, b)));
        Object root = model.getRoot();
        // The grandchildren under the two lists must be different objects, so nodes are not shared
        // between equal values.
        assertNotSame(model.getChild(model.getChild(root, 0), 0), model.getChild(model.getChild(root, 1), 0));
    }

    @Test
    void amfEditorWritesNoOtherMessageIntoABodilessTransaction() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.context(dir)) {
            Transaction full = transaction("/gateway", "application/x-amf", amf());
            Transaction empty = transaction("/gateway", "application/x-amf", new byte[0]);
            // Both the body and the response body are null, so the transaction has nothing to
            // show.
            empty.setResponseBody(null);
            SwingUtilities.invokeAndWait(() -> {
                AMFBodyEditor editor = new AMFBodyEditor();
                editor.setContent(empty, 0);
                editor.dispose();
                editor.setContent(full, 0);
                editor.dispose();
                // Loading the empty transaction after the full one must not carry the full message
                // over when dispose writes back.
                editor.setContent(empty, 0);
                editor.dispose();
            });
            // The empty transaction's response body must still be null after three setContent and
            // dispose rounds.
            assertNull(empty.getResponseBody());
        }
    }

    /** The value of the General row with the given name. */
    private static Object cell(JTable table, String name) {
        // Scans column 0 for the row name and returns the value in column 1, or null when no row
        // has that name.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(String.valueOf(table.getValueAt(row, 0)))) {
                return table.getValueAt(row, 1);
            }
        }
        return null;
    }

    private static void doubleClick(JTable table, int row) {
        // Targets column 1 of the row; the one-pixel offset keeps the point inside the cell rather
        // than on its edge.
        java.awt.Rectangle r = table.getCellRect(row, 1, true);
        // A left-button click event with a click count of 2, which listeners read as a
        // double-click.
        MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 1, r.y + 1, 2, false, MouseEvent.BUTTON1);
        // Each listener is called directly, so the click acts synchronously on the calling thread.
        for (java.awt.event.MouseListener l : table.getMouseListeners()) {
            l.mouseClicked(e);
        }
    }
}
