/*
 * Writes each transaction as raw bytes, in the order given by CsvExporter.collect: the request
 * head and body, then the response head and body. All output goes through one buffered stream,
 * which is closed in finally.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * HTTP trace: each transaction's request and response as sent on the wire (head, then body), in
 * start-time order.
 */
public class TraceExporter implements Exporter {
    private final Session session;

    public TraceExporter(Session session) {
        this.session = session;
    }

    public void export(File file) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            for (Iterator i = CsvExporter.collect(session).iterator(); i.hasNext(); ) {
                Transaction t = (Transaction) i.next();
                // A missing head is skipped instead of failing, so the body that follows is
                // written on its own.
                if (t.getRequestHeader() != null) {
                    out.write(t.getRequestHeader().toByteArray());
                }
                write(out, t.getRequestBody());
                if (t.getResponseHeader() != null) {
                    out.write(t.getResponseHeader().toByteArray());
                }
                write(out, t.getResponseBody());
            }
        } finally {
            out.close();
        }
    }

    /**
     * A null body writes nothing, not even the line end; otherwise CRLF follows the body so the
     * next head starts on a new line. getBytes uses the platform charset, which encodes these two
     * characters as the same two bytes in ASCII-based charsets.
     */
    private static void write(OutputStream out, byte[] body) throws IOException {
        if (body != null) {
            out.write(body);
            out.write("\r\n".getBytes());
        }
    }
}
