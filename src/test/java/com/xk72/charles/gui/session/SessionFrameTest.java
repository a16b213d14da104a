/*
 * Checks how a session tab shows traffic recorded through the running proxy. It covers the
 * Structure tree of host, path and transaction nodes, the Sequence navigator as a tree or a table,
 * the sequence keyword filter, auto-scroll, double-click switching between navigators, and Delete
 * removing nodes. Most tests open a fresh session with newSession, send GETs with get, wait for
 * the Swing views to catch up, and then check them on the event thread. Tests that change a shared
 * user-interface setting put it back in a finally block, because the program and its configuration
 * stay up for later tests.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.Host;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import org.junit.jupiter.api.Test;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session tab's navigators on traffic sent through the running proxy.
 */
class SessionFrameTest extends SessionTestSupport {

    @Test
    void structureTreeShowsHostPathTransactionAndSelectionShowsDetail() throws Exception {
        SessionFrame frame = newSession();
        Transaction t = get(frame, "/a/b.html");
        JTree tree = (JTree) frame.activeNavigator().getComponent();
        // newSession sets the navigator mode to Structure, so tab 0 is showing.
        assertEquals(0, frame.navTabs.getSelectedIndex());
        waitFor(() -> rowOf(tree, t) != -1, "transaction row");
        onEdt(() -> {
            // For /a/b.html the rows are the host labelled with scheme, address and origin port,
            // then the path a/, then the file b.html.
            assertEquals("http://127.0.0.1:" + originPort, tree.getPathForRow(0).getLastPathComponent().toString());
            assertEquals("a/", tree.getPathForRow(1).getLastPathComponent().toString());
            assertEquals("b.html", tree.getPathForRow(2).getLastPathComponent().toString());
            // The view panel follows the selection. A transaction shows the transaction view and
            // enables Edit, a path shows the path view, and a two-row selection shows the summary
            // view.
            tree.setSelectionRow(2);
            assertSame(frame.transactionViewPanel, frame.getCurrentViewPanel());
            assertTrue(frame.transactionViewPanel.getComponent().isShowing());
            assertEquals("Edit", main.getActionSwitchboard().editAction.getValue(Action.NAME));
            assertTrue(main.getActionSwitchboard().editAction.isEnabled());
            tree.setSelectionRow(1);
            assertSame(frame.pathViewPanel, frame.getCurrentViewPanel());
            tree.setSelectionInterval(1, 2);
            assertSame(frame.summaryViewPanel, frame.getCurrentViewPanel());
        });
    }

    @Test
    void closedSessionNoLongerFollowsSettings() throws Exception {
        SessionFrame frame = newSession();
        // setClosed is declared to throw a checked exception, which the Runnable passed to onEdt
        // cannot, so it is rethrown unchecked.
        onEdt(() -> {
            try {
                frame.setClosed(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        try {
            // Once closed, the frame must ignore setting changes: turning auto-scroll on must
            // leave its autoScrollSequence flag false. The finally block turns auto-scroll off
            // again for the other tests.
            onEdt(() -> ui().setAutoScroll(true));
            assertFalse(frame.autoScrollSequence);
        } finally {
            onEdt(() -> ui().setAutoScroll(false));
        }
    }

    @Test
    void removedHostLeavesTheStructureTree() throws Exception {
        // Works on the model alone, with no window. Removing the host after the builder was made
        // must drop its entry from the builder's path map. waitFor allows for the removal reaching
        // the builder later.
        Session session = new Session();
        Transaction t = new Transaction();
        t.setHost("example.org");
        t.setPort(-1);
        t.setPath("/x");
        session.addTransaction(t);
        Host host = (Host) session.getChildren().get(0);
        SessionStructureTreeBuilder builder = new SessionStructureTreeBuilder(session);
        host.remove();
        waitFor(() -> builder.getPathFor(host) == null, "host gone from the tree's map");
    }

    @Test
    void sequenceTableListsByStartTimeWithColumnsAndInfo() throws Exception {
        // Layout 1 makes the sequence navigator a JTable, and layout 0 makes it a tree again. The
        // finally block restores 0 even when an assertion fails.
        onEdt(() -> ui().setSessionNavSequenceLayout(1));
        try {
            sequenceTable();
        } finally {
            onEdt(() -> ui().setSessionNavSequenceLayout(0));
        }
    }

    private static void sequenceTable() throws Exception {
        SessionFrame frame = newSession();
        onEdt(() -> frame.navTabs.setSelectedIndex(1));
        get(frame, "/one");
        get(frame, "/pic.png");
        // Added last, but its start time of 1 is earlier than the proxied requests, so the table,
        // ordered by start time, must show it in row 0.
        Transaction early = new Transaction();
        early.setProtocol("http");
        early.setHost("example.org");
        early.setPort(-1);
        early.setMethod("POST");
        early.setPath("/early");
        early.setStartTime(1);
        frame.getSession().addTransaction(early);
        JTable table = (JTable) frame.sequenceNav.getComponent();
        waitFor(() -> table.getRowCount() == 3, "three rows");
        onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++)
                names.add(table.getModel().getColumnName(c));
            assertEquals(List.of(" ", "RC", "Mthd", "Host", "Path", "Duration", "Size", "Status", "Info"), names);
            // Column -1 of the model returns the row's transaction itself. The numbered columns
            // follow the header list above: 1 RC, 2 Mthd, 3 Host, 4 Path, 8 Info.
            assertSame(early, table.getModel().getValueAt(0, -1));
            assertEquals("example.org", table.getModel().getValueAt(0, 3));
            assertEquals("/one", table.getModel().getValueAt(1, 4));
            assertEquals("200", table.getModel().getValueAt(1, 1));
            assertEquals("GET", table.getModel().getValueAt(1, 2));
            assertEquals("127.0.0.1:" + originPort, table.getModel().getValueAt(2, 3));
            // The origin serves a 2 by 3 pixel PNG for /pic.png, so its Info cell reads 2x3.
            assertEquals("2x3", table.getModel().getValueAt(2, 8));
            // The table is made five rows tall and right-clicked at the height of row 4, below its
            // three rows. This must clear the selection and leave the frame with no selected node.
            table.setSize(table.getWidth(), table.getRowHeight() * 5);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    5, table.getRowHeight() * 4, 1, true, MouseEvent.BUTTON3));
            assertEquals(0, table.getSelectedRowCount());
            assertNull(frame.getSelectedModelNode());
        });
        onEdt(() -> ui().setSessionNavSequenceLayout(0));
        // Switching the layout back to 0 replaces the table with a tree inside the same navigator.
        assertTrue(frame.sequenceNav.getComponent() instanceof JTree);
    }

    @Test
    void sequenceTableSortsByAColumnAndSelectsTheRowsTransaction() throws Exception {
        onEdt(() -> ui().setSessionNavSequenceLayout(1));
        try {
            SessionFrame frame = newSession();
            onEdt(() -> frame.navTabs.setSelectedIndex(1));
            Transaction proxied = get(frame, "/late");
            Transaction early = new Transaction();
            early.setHost("example.org");
            early.setPort(-1);
            early.setPath("/early");
            early.setStartTime(1);
            frame.getSession().addTransaction(early);
            JTable table = (JTable) frame.sequenceNav.getComponent();
            waitFor(() -> table.getRowCount() == 2, "two rows");
            onEdt(() -> {
                // what a click on the Host header does
                table.getRowSorter().toggleSortOrder(3);
                // The column index is converted because the view order of columns can differ from
                // the model's.
                assertEquals("127.0.0.1:" + originPort, table.getValueAt(0, table.convertColumnIndexToView(3)));
                // View row 1 is now the early transaction, so selection must be mapped from view
                // to model. selectValue must map back the other way and select view row 0 for the
                // proxied transaction.
                table.setRowSelectionInterval(1, 1);
                assertEquals(List.of(early), frame.sequenceNav.getSelectedValues());
                assertSame(early, frame.getSelectedModelNode());
                frame.sequenceNav.selectValue(proxied);
                assertEquals(0, table.getSelectedRow());
            });
        } finally {
            onEdt(() -> ui().setSessionNavSequenceLayout(0));
        }
    }

    @Test
    void sequenceFilterMatchesTextOrRegexAndMarksBadExpression() throws Exception {
        onEdt(() -> ui().setSessionNavSequenceLayout(1));
        try {
            sequenceFilter();
        } finally {
            onEdt(() -> ui().setBooleanProperty("sequence.filterRegex", false));
            onEdt(() -> ui().setSessionNavSequenceLayout(0));
        }
    }

    private static void sequenceFilter() throws Exception {
        onEdt(() -> ui().setBooleanProperty("sequence.filterRegex", false));
        SessionFrame frame = newSession();
        onEdt(() -> frame.navTabs.setSelectedIndex(1));
        get(frame, "/alpha");
        get(frame, "/beta");
        JTable table = (JTable) frame.sequenceNav.getComponent();
        waitFor(() -> table.getRowCount() == 2, "two rows");

        // Plain-text matching ignores case here, since ALPHA keeps only /alpha.
        onEdt(() -> frame.sequenceKeywordFilter.setText("ALPHA"));
        waitFor(() -> table.getRowCount() == 1 && "/alpha".equals(table.getModel().getValueAt(0, 4)), "text filter");
        // With regex off, al.ha|beta is matched as literal text and so matches neither path.
        onEdt(() -> frame.sequenceKeywordFilter.setText("al.ha|beta"));
        waitFor(() -> table.getRowCount() == 0, "regex text taken literally");

        // Turning regex on re-applies the same text as a pattern, which matches both /alpha and
        // /beta.
        onEdt(() -> ui().setBooleanProperty("sequence.filterRegex", true));
        waitFor(() -> table.getRowCount() == 2, "regex filter");
        // An invalid pattern shows the help label quoting the text and leaves both rows listed
        // instead of filtering them out. Emptying the field hides the label again.
        onEdt(() -> frame.sequenceKeywordFilter.setText("be(ta"));
        waitFor(() -> frame.sequenceHelp.isVisible(), "bad expression marked");
        assertTrue(frame.sequenceHelp.getText().contains("be(ta"));
        assertEquals(2, table.getRowCount());

        onEdt(() -> frame.sequenceKeywordFilter.setText(""));
        waitFor(() -> !frame.sequenceHelp.isVisible() && table.getRowCount() == 2, "filter cleared");
    }

    @Test
    void autoScrollSelectsNewestTransactionWhileRecording() throws Exception {
        onEdt(() -> ui().setAutoScroll(true));
        try {
            SessionFrame frame = newSession();
            onEdt(() -> frame.navTabs.setSelectedIndex(1));
            get(frame, "/first");
            Transaction second = get(frame, "/second");
            // With auto-scroll on, each new transaction becomes the sequence selection, so the
            // newest, /second, is selected and shown in the transaction view.
            waitFor(() -> List.of(second).equals(frame.sequenceNav.getSelectedValues()), "newest selected");
            assertSame(frame.transactionViewPanel, frame.getCurrentViewPanel());

            onEdt(() -> ui().setAutoScroll(false));
            // After auto-scroll is turned off, /third is listed in the sequence tree but the
            // selection stays on /second.
            Transaction third = get(frame, "/third");
            waitFor(() -> rowOf((JTree) frame.sequenceNav.getComponent(), third) != -1, "third listed");
            assertEquals(List.of(second), frame.sequenceNav.getSelectedValues());
        } finally {
            onEdt(() -> ui().setAutoScroll(false));
        }
    }

    @Test
    void doubleClickSwitchesTabKeepingSelectionAndDeleteRemovesNodes() throws Exception {
        SessionFrame frame = newSession();
        Transaction t = get(frame, "/x/y");
        JTree structure = (JTree) frame.activeNavigator().getComponent();
        waitFor(() -> rowOf(structure, t) != -1, "transaction row");
        // A double-click on a transaction in Structure switches to the Sequence tab, index 1, and
        // keeps the same transaction selected there. A double-click in Sequence switches back to
        // tab 0.
        onEdt(() -> mouse(structure, rowOf(structure, t), MouseEvent.MOUSE_CLICKED, 2, false));
        assertEquals(1, frame.navTabs.getSelectedIndex());
        assertEquals(List.of(t), frame.activeNavigator().getSelectedValues());

        JTree sequence = (JTree) frame.sequenceNav.getComponent();
        onEdt(() -> mouse(sequence, rowOf(sequence, t), MouseEvent.MOUSE_CLICKED, 2, false));
        assertEquals(0, frame.navTabs.getSelectedIndex());
        assertEquals(List.of(t), frame.activeNavigator().getSelectedValues());

        // t is /x/y, so its parent is the path x/. Deleting x/ must detach both x/ and t from the
        // model and remove their rows from both navigators.
        Path x = (Path) t.getParent();
        onEdt(() -> {
            structure.setSelectionRow(rowOf(structure, x));
            // The Delete key is sent as a KEY_RELEASED event straight to the tree, and the model
            // checks that follow run right after it.
            structure.dispatchEvent(new KeyEvent(structure, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        });
        assertNull(x.getParent());
        assertNull(t.getParent());
        Host host = (Host) frame.getSession().getChildren().get(0);
        assertFalse(host.getChildren().contains(x));
        waitFor(() -> rowOf(structure, t) == -1 && sequence.getRowCount() == 0, "rows removed");
    }
}
