/*
 * Each test starts a proxy-backed ViewTestSupport in a JUnit temporary folder, sends one POST
 * through the proxy, waits for the recorded transaction, then runs popup-menu actions on it
 * directly. Actions that open a modal window are started with invokeLater, the window's component
 * is found by polling the showing windows, and its controls are set on the event thread. Results
 * are checked against the origin's received log, the recording session, the system clipboard and a
 * saved file.
 */
package com.xk72.charles.gui.transaction.actions;

import static com.xk72.charles.gui.transaction.ViewTestSupport.find;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.gui.transaction.ViewTestSupport;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions of the transaction popup menus, on a request recorded through the proxy.
 */
class TransactionActionsTest {
    /**
     * A new folder per test holds the configuration and the saved body file.
     */
    @TempDir
    File dir;

    /** The first component of the type in a showing window (waits up to 10 s). */
    private static <T extends Component> T awaitShowing(Class<T> type) throws Exception {
        // 200 rounds of 50 ms; hidden windows are skipped, and the always-true predicate takes the
        // first match in depth-first order.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, c -> true) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void repeatAndAdvancedRepeatSendTheRequestAgain() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.proxy(dir)) {
            s.send("POST", "/r", "text/plain", "x=1");
            Transaction t = ViewTestSupport.complete(s.recording, 1).get(0);

            // A null event is passed; the repeat lands in the same recording session, so two
            // transactions are awaited.
            new RepeatAction(t).actionPerformed(null);
            assertEquals(2, ViewTestSupport.complete(s.recording, 2).size());

            // invokeLater keeps the modal option pane from blocking this thread, which then finds
            // and fills the pane.
            SwingUtilities.invokeLater(() -> new AdvancedRepeatAction(t).actionPerformed(null));
            JOptionPane pane = awaitShowing(JOptionPane.class);
            SwingUtilities.invokeAndWait(() -> {
                // iterations 4, concurrency 2
                find(pane, JSpinner.class, sp -> true).setValue(4);
                // The first spinner already holds 4, so matching the value 1 picks the other
                // spinner.
                find(pane, JSpinner.class, sp -> sp.getValue().equals(1)).setValue(2);
                // Setting the pane's value to OK_OPTION acts as pressing OK.
                pane.setValue(JOptionPane.OK_OPTION);
            });
            // One original, one repeat and four advanced repeats make 6, each reaching the origin
            // unchanged.
            List<Transaction> all = ViewTestSupport.complete(s.recording, 6);
            assertEquals(6, all.size());
            assertEquals(6, s.received.size());
            assertTrue(s.received.stream().allMatch(r -> r.equals("POST /r|null|x=1")), s.received.toString());
        }
    }

    @Test
    void copyUrlCopyResponseAndSaveBody() throws Exception {
        try (ViewTestSupport s = ViewTestSupport.proxy(dir)) {
            s.send("POST", "/dir/r?q=1", "text/plain", "x=1");
            Transaction t = ViewTestSupport.complete(s.recording, 1).get(0);

            new CopyURLAction(t).actionPerformed(null);
            assertEquals(s.url("/dir/r?q=1"), clipboard());
            // The transaction's parent is cast to Path; its URL is the folder "/dir/", without the
            // file and query.
            new CopyURLAction((com.xk72.charles.model.Path) t.getParent()).actionPerformed(null);
            assertEquals(s.url("/dir/"), clipboard());
            new CopyToClipboardAction.Response(t).actionPerformed(null);
            assertEquals("got x=1", clipboard());

            File target = new File(dir, "body.txt");
            SwingUtilities.invokeLater(() -> new SaveBodyAction.Response(t).actionPerformed(null));
            JFileChooser chooser = awaitShowing(JFileChooser.class);
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(target);
                chooser.approveSelection();
            });
            // Waits up to 5 s for the file; the empty invokeAndWait then lets event-thread work
            // queued earlier finish before the file is read.
            for (int i = 0; i < 100 && !target.exists(); i++) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("got x=1", new String(Files.readAllBytes(target.toPath()), StandardCharsets.ISO_8859_1));
        }
    }
}
