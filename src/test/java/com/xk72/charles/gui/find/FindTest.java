/*
 * Records requests through the running proxy into a new session and drives Edit > Find against it.
 * It checks the rows of the Search Results dialog and the message shown when nothing matches. A
 * local HTTP server answers three paths with fixed bodies and an X-Note header, and record fills
 * the shared session with /a and /b before any test runs. find fills in and submits the Find
 * dialog, rows reads the results table back as "URL Where" strings, and request waits until a
 * recorded transaction is complete. One test calls HitSearcher directly on transactions built in
 * memory.
 */
package com.xk72.charles.gui.find;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import static com.xk72.charles.gui.settings.SettingsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Edit > Find on a session recorded through the proxy, and the results dialog.
 */
class FindTest {

    static HttpServer origin;
    static SessionFrame session;

    @BeforeAll
    static void record() throws Exception {
        start();
        // Port 0 lets the system pick a free port; url and request read the real one back through
        // getAddress.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // The bodies are set up for whole-word and case checks. /a has a capital Fox at
            // characters 16 to 18, and /b has fox only inside foxes. Every other path, such as /c,
            // gets one fox here, with fox at characters 4 to 6.
            byte[] body = (path.equals("/a") ? "The quick brown Fox jumps" : path.equals("/b") ? "concatenate foxes" : "one fox here")
                    .getBytes(StandardCharsets.US_ASCII);
            // Only /b carries fox in a response header, which the Response Header search relies
            // on.
            x.getResponseHeaders().set("X-Note", path.equals("/b") ? "fox" : "none");
            // Sends the exact body length as Content-Length rather than using chunked encoding.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        origin.start();
        // The new session becomes the selected internal frame, and request finds the proxied
        // transactions in that session.
        onEdt(() -> item("File", "New Session").doClick());
        session = (SessionFrame) frame.getSelectedFrame();
        // Only /a and /b are recorded up front, and /c is added by the whole-words test. The other
        // assertions hold whether or not /c is present, since one fox here has no capital Fox and
        // its X-Note is none.
        request("/a");
        request("/b");
    }

    @AfterAll
    static void stopOrigin() {
        origin.stop(0);
    }

    /**
     * Sends the request through the proxy's HTTP port, then polls the session every 50 ms, up to
     * 100 times (about 5 seconds). It looks for a transaction whose file equals path and whose
     * status has reached STATUS_COMPLETE. A new collector is made on each pass so it sees
     * transactions added since the previous pass.
     */
    static Transaction request(String path) throws Exception {
        get(ctx.getProxyManager().getActiveHTTPPort(), "http://127.0.0.1:" + origin.getAddress().getPort() + path);
        for (int i = 0; i < 100; i++) {
            TransactionCollector c = new TransactionCollector();
            c.collectNode(session.getSession());
            for (Transaction t : (List<Transaction>) c.getCollected())
                if (path.equals(t.getFile()) && t.getStatus() >= ProxyEvent.STATUS_COMPLETE)
                    return t;
            Thread.sleep(50);
        }
        // Reached only when no complete transaction for the path appeared within the polling
        // window.
        throw new AssertionError("no transaction for " + path);
    }

    /** Fills in Edit > Find and presses Find. */
    static void find(String text, boolean caseSensitive, boolean wholeWords, String... where) throws Exception {
        onEdt(() -> item("Edit", "Find").doClick());
        JDialog d = dialog("Find");
        // The first text field takes the search text. Each of the four where boxes is set and is
        // ticked only when named in where, so an unnamed part is cleared rather than left as it
        // was.
        onEdt(() -> {
            all(d, javax.swing.JTextField.class).get(0).setText(text);
            tick(d, "Case sensitive", caseSensitive);
            tick(d, "Whole words only", wholeWords);
            for (String part : new String[]{"Request Header", "Request Body", "Response Header", "Response Body"})
                tick(d, part, List.of(where).contains(part));
        });
        // Find is clicked through clickLater rather than onEdt, and callers then wait for the
        // dialog it brings up.
        clickLater(button(d, "Find"));
    }

    /** The rows of the results table: URL and Where. */
    static List<String> rows(JDialog results) {
        JTable t = all(results, JTable.class).get(0);
        List<String> rows = new ArrayList<>();
        // Column 0 is the URL and column 1 the Where text with its character range, for example a
        // URL followed by Response Body (16,19).
        for (int i = 0; i < t.getRowCount(); i++)
            rows.add(t.getValueAt(i, 0) + " " + t.getValueAt(i, 1));
        return rows;
    }

    static String url(String path) {
        return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
    }

    @Test
    void wholeWordsListTheHitsAndSearchAgainAndDoubleClickShowIt() throws Exception {
        // Case-insensitive whole words in response bodies only. /a matches on Fox at 16 to 19 (end
        // exclusive), while /b's foxes is not a whole word.
        find("fox", false, true, "Response Body");
        JDialog results = dialog("Search Results");
        assertEquals(List.of(url("/a") + " Response Body (16,19)"), rows(results));

        // Recorded after the first search, so only Search Again can pick it up. Its fox at 4 to 7
        // is listed ahead of the /a hit.
        Transaction c = request("/c");
        onEdt(() -> button(results, "Search Again").doClick());
        assertEquals(List.of(url("/c") + " Response Body (4,7)", url("/a") + " Response Body (16,19)"), rows(results));

        JTable t = all(results, JTable.class).get(0);
        // A double click (click count 2) at 5,5 lands on the first row, the /c hit, and must
        // select that transaction in the session.
        onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        assertSame(c, session.getSelectedModelNode());
        close(results, "Close");
    }

    @Test
    void caseAndWhereToLookNarrowTheHits() throws Exception {
        // Case sensitive across all four parts, so only the capital Fox in /a's body matches. The
        // lowercase fox in /b's header and its foxes body no longer count.
        find("Fox", true, false, "Request Header", "Request Body", "Response Header", "Response Body");
        JDialog results = dialog("Search Results");
        assertEquals(List.of(url("/a") + " Response Body (16,19)"), rows(results));
        close(results, "Close");

        // Response headers only, ignoring case, so the single hit is /b's X-Note: fox. Only the
        // prefix is compared because the range depends on where that header falls in the header
        // text.
        find("fox", false, false, "Response Header");
        JDialog headers = dialog("Search Results");
        assertEquals(1, rows(headers).size());
        assertTrue(rows(headers).get(0).startsWith(url("/b") + " Response Header ("), rows(headers).toString());
        close(headers, "Close");
    }

    @Test
    void hitsOfATransactionUnderATransactionAreListedOnce() {
        // Built in memory with no proxy: only the child holds fox. A search started from the
        // parent must report that hit exactly once.
        Transaction parent = new Transaction();
        Transaction child = new Transaction();
        child.setResponseBody("a fox".getBytes(StandardCharsets.US_ASCII));
        parent.addChild(child);
        SearchOptions options = new SearchOptions();
        options.setText("fox");
        options.setWhere(8);
        assertEquals(1, new HitSearcher(options, parent).search().size());
    }

    @Test
    void noResultAndEmptyTextSaySo() throws Exception {
        // zebra appears nowhere in the recorded data, and the empty string gives no search text at
        // all. Both must end in the same message.
        for (String text : new String[] {"zebra", ""}) {
            find(text, false, false, "Request Header", "Request Body", "Response Header", "Response Body");
            AtomicReference<JDialog> message = new AtomicReference<>();
            // Polls for any showing dialog that contains a JOptionPane, which is the message box
            // that reports no results.
            waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty())
                        message.set((JDialog) w);
                return message.get() != null;
            }, "message");
            assertEquals("No results found.", message(message.get()));
            close(message.get(), "OK");
        }
    }
}
