/*
 * Records two requests with ProxyRecording, then writes the session with CsvExporter and
 * TraceExporter and checks the layout and order of both files.
 */
package com.xk72.charles.export;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.model.ProxyRecording;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExporterTest {
    @TempDir
    File dir;

    @Test
    void csvAndTraceFilesOfARecordedSession() throws Exception {
        try (ProxyRecording p = new ProxyRecording(dir)) {
            p.send("/x/first", null);
            p.send("/later", "a=1");
            // Waits for both transactions, so that their status and response columns are filled
            // in.
            ProxyRecording.complete(p.recording, 2);

            File csv = new File(dir, "s.csv");
            new CsvExporter(p.recording).export(csv);
            List<String> rows = Files.readAllLines(csv.toPath());
            // A header row plus one row per transaction, in the order the requests were sent.
            assertEquals(3, rows.size());
            assertTrue(rows.get(0).startsWith("URL,Status,Response Code,Method,Content-Type,"), rows.get(0));
            assertTrue(rows.get(1).startsWith(p.base + "/x/first,Complete,200,GET,text/plain,"), rows.get(1));
            assertTrue(rows.get(2).startsWith(p.base + "/later,Complete,200,POST,"), rows.get(2));

            File trace = new File(dir, "s.trace");
            new TraceExporter(p.recording).export(trace);
            String text = new String(Files.readAllBytes(trace.toPath()));
            int first = text.indexOf("/x/first HTTP/1.1\r\n");
            int later = text.indexOf("/later HTTP/1.1\r\n");
            assertTrue(first >= 0 && first < later, text);
            // The first response must appear before the second request, so each request is
            // followed by its own response.
            assertTrue(text.indexOf("HTTP/1.1 200 OK\r\n", first) < later, text);
            // The second request's body a=1 follows its blank line, and the file ends with that
            // request's response body.
            assertTrue(text.substring(later).contains("\r\n\r\na=1\r\n"), text);
            assertTrue(text.endsWith("\r\n\r\ngot a=1\r\n"), text);
        }
    }
}
