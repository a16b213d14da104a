/*
 * Writes a session as CSV. collect gathers every transaction under the session node and sorts them
 * by start time. export then prints a fixed header and one twelve-field row per transaction, each
 * line ending in CRLF. TraceExporter reuses collect to get the same order.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionStartTimeComparator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One CSV row per transaction of the session, in start-time order, after a header row.
 */
public class CsvExporter implements Exporter {
    /**
     * Column order must match the row array built in export: twelve names for twelve values.
     */
    private static final String HEADER = "URL,Status,Response Code,Method,Content-Type,Client Address,Remote Address,Start,End,Duration (ms),Request Size,Response Size";

    private final Session session;

    public CsvExporter(Session session) {
        this.session = session;
    }

    /**
     * Package-private and static so other exporters can share the ordering; it sorts the
     * collector's list in place and returns it.
     */
    static List collect(Session session) {
        TransactionCollector tc = new TransactionCollector();
        tc.collectNodes(new ModelNode[] { session });
        List transactions = tc.getCollected();
        Collections.sort(transactions, new TransactionStartTimeComparator());
        return transactions;
    }

    public void export(File file) throws IOException {
        // Writes UTF-8 and throws if the file cannot be created or opened.
        PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8);
        try {
            out.print(HEADER + "\r\n");
            for (Iterator i = collect(session).iterator(); i.hasNext(); ) {
                Transaction t = (Transaction) i.next();
                // The first cell is the transaction itself, written through its toString. A null
                // source, such as a missing response header or address, becomes an empty cell.
                // Duration is end minus start, so a start of 1500 and an end of 1720 give 220.
                Object[] row = { t, Transaction.statusName(t.getStatus()), Integer.valueOf(t.getResponseStatus()), t.getMethod(),
                        t.getResponseHeader() != null ? t.getResponseHeader().getField("Content-Type") : null,
                        t.getClientAddress() != null ? t.getClientAddress().getHostAddress() : null,
                        t.getRemoteAddress() != null ? t.getRemoteAddress().getHostAddress() : null,
                        Long.valueOf(t.getStartTime()), Long.valueOf(t.getEndTime()), Long.valueOf(t.getEndTime() - t.getStartTime()),
                        Long.valueOf(t.getTotalRequestSize()), Long.valueOf(t.getTotalResponseSize()) };
                for (int j = 0; j < row.length; j++) {
                    // The separator goes only before cells after the first, so no row has a
                    // trailing comma.
                    out.print((j > 0 ? "," : "") + quote(row[j]));
                }
                out.print("\r\n");
            }
        } finally {
            out.close();
        }
        // PrintWriter swallows IOExceptions, so a write failure shows only through checkError,
        // which still reports after close; this turns such a failure into an IOException.
        if (out.checkError()) {
            throw new IOException("Failed to write " + file);
        }
    }

    /**
     * Quotes a value only when it holds a comma, a double quote, CR or LF, and doubles any inner
     * quotes, so a"b,c becomes "a""b,c"; null becomes an empty cell.
     */
    private static String quote(Object value) {
        if (value == null) {
            return "";
        }
        String s = value.toString();
        if (s.indexOf(',') != -1 || s.indexOf('"') != -1 || s.indexOf('\n') != -1 || s.indexOf('\r') != -1) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }
}
