package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.util.List;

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
            assertEquals(2, ProxyRecording.complete(session, 2).size());
            File file = new File(dir, "saved.chls");
            session.save(file);
            assertFalse(session.isDirty());

            Session loaded = Session.load(file);
            assertEquals(session.getWhenCreated(), loaded.getWhenCreated());
            List<Transaction> all = ProxyRecording.complete(loaded, 2);
            assertEquals(2, all.size());
            Host host = (Host) loaded.getChildren().get(0);
            assertEquals(p.base, host.toString());
            Transaction one = all.get(0);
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
}
