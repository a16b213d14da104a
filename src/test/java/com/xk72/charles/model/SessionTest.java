/*
 * Checks a recorded session through save and load, the empty-body string getters, and that a large
 * body leaves no temporary body file open. The two proxy tests record real traffic through
 * ProxyRecording into its session and wait with ProxyRecording.complete before inspecting it. The
 * last test compares the set of open charles_body files, read from /proc/self/fd, before and after
 * one large POST.
 */
package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionTest {
    @TempDir
    File dir;

    @Test
    void recordedSessionSavedToAFileLoadsBackWithItsTransactions() throws Exception {
        try (ProxyRecording p = new ProxyRecording(dir)) {
            p.send("/a/b/one?x=1", null);
            p.send("/a/two", "x=1");
            Session session = p.recording;
            // Saving before both transactions are complete could store one still in progress, so
            // the test first waits for two finished ones.
            assertEquals(2, ProxyRecording.complete(session, 2).size());
            File file = new File(dir, "saved.chls");
            session.save(file);
            // A successful save is expected to clear the dirty flag.
            assertFalse(session.isDirty());

            Session loaded = Session.load(file);
            assertEquals(session.getWhenCreated(), loaded.getWhenCreated());
            // Loaded transactions are already complete, so this returns at once, sorted by start
            // time: index 0 is the GET and index 1 the POST.
            List<Transaction> all = ProxyRecording.complete(loaded, 2);
            assertEquals(2, all.size());
            Host host = (Host) loaded.getChildren().get(0);
            assertEquals(p.base, host.toString());
            Transaction one = all.get(0);
            // The parent node of the first transaction is its path without the last segment, so
            // /a/b/one sits under /a/b.
            Path b = (Path) one.getParent();
            assertEquals("/a/b", b.getFullPathName());
            assertSame(host, b.getHost());
            assertEquals("x=1", one.getQuery());
            assertEquals("GET", one.getMethod());
            Transaction two = all.get(1);
            assertEquals("x=1", new String(two.getRequestBody()));
            assertEquals("got x=1", two.getDecodedResponseBodyAsString());
            assertEquals(200, two.getResponseStatus());
            assertEquals("text/plain", ((HttpFields) two.getResponseHeader()).getField("Content-Type"));
        }
    }

    @Test
    void bodiesAsStringAreEmptyWithoutABody() {
        Transaction t = new Transaction();
        assertEquals("", t.getDecodedRequestBodyAsString());
        assertEquals("", t.getDecodedResponseBodyAsString());
    }

    @Test
    void bodiesLargerThanMemoryLeaveNoTempFileOpen() throws Exception {
        try (ProxyRecording p = new ProxyRecording(dir)) {
            Set<String> before = openBodyFiles();
            // 204800 bytes of x, which the origin echoes back as 204804 bytes with the "got "
            // prefix.
            String body = "x".repeat(200 * 1024);
            p.send("/big", body);
            Transaction t = ProxyRecording.complete(p.recording, 1).get(0);
            assertEquals("got " + body, t.getDecodedResponseBodyAsString());
            assertEquals(before, openBodyFiles());
        }
    }

    /** The temp body files this process has open, read from /proc/self/fd. */
    private static Set<String> openBodyFiles() {
        Set<String> open = new HashSet<>();
        // Each entry is a symbolic link from a descriptor number to what it refers to, and only
        // targets containing charles_body are kept.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                if (target.contains("charles_body")) open.add(target);
            } catch (IOException e) {
                // closed while listing
            }
        }
        return open;
    }
}
