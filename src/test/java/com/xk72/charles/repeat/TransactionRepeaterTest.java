/*
 * Repeats recorded transactions through the running proxy in two ways. TransactionRepeater repeats
 * one transaction and records the copy back into the recording session. SessionRepeater uses a
 * repeat count and a thread count and records into a separate session. The origin's hit counter
 * from ProxyRecording confirms how many requests actually reached it.
 */
package com.xk72.charles.repeat;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ProxyRecording;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionRepeaterTest {
    @TempDir
    File dir;

    /**
     * Decodes with the platform default charset, and gives null when the transaction has no
     * response body.
     */
    private static String body(Transaction t) {
        return t.getResponseBody() != null ? new String(t.getResponseBody()) : null;
    }

    @Test
    void repeatAndAdvancedRepeatSendRecordedTransactionsAgain() throws Exception {
        try (ProxyRecording p = new ProxyRecording(dir)) {
            p.send("/a/one", null);
            p.send("/a/two", "x=1");
            List<Transaction> recorded = ProxyRecording.complete(p.recording, 2);
            assertEquals(2, recorded.size());

            // a single repeat is recorded again into the recording session, marked for selection
            new TransactionRepeater(new ModelNode[] { recorded.get(1) }).repeatAll();
            List<Transaction> afterRepeat = ProxyRecording.complete(p.recording, 3);
            assertEquals(3, afterRepeat.size());
            // Sorted by start time, the repeat started last, so it is at index 2.
            Transaction again = afterRepeat.get(2);
            assertEquals("/a/two", again.getPath());
            assertEquals("got x=1", body(again));
            assertEquals(Boolean.TRUE, again.getProperty(ProxyManager.SELECT_PROPERTY));

            // advanced: both three times, two at a time, recorded into another session
            Session target = new Session();
            SessionRepeater advanced = new SessionRepeater(new ModelNode[] { recorded.get(0), recorded.get(1) });
            advanced.setSession(target);
            advanced.setRepeatCount(3);
            advanced.setThreadCount(2);
            advanced.repeatAll();
            // Two transactions repeated three times each give six in the target session.
            List<Transaction> repeated = ProxyRecording.complete(target, 6);
            assertEquals(6, repeated.size());
            // Only the three repeats of the POST echo "got x=1"; the three GETs of /a/one get "got
            // " followed by an empty body.
            assertEquals(3, repeated.stream().filter(t -> "got x=1".equals(body(t))).count());
            // The advanced repeat leaves the recording session at its three transactions.
            assertEquals(3, ProxyRecording.complete(p.recording, 3).size());
            // 2 originals + 1 single repeat + 6 advanced repeats = 9 requests at the origin.
            assertEquals(9, p.hits.get());
        }
    }
}
