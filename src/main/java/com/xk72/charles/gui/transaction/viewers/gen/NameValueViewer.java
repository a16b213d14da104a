/*
 * One class serves four tables. The kind given to the constructor selects the tab name from NAMES
 * and decides the flags, the limit, accepts and how setContent fills the rows. Each setContent
 * builds a new read-only model for the one JTable. Only the HEADERS kind answers find, and
 * highlight maps a hit's offset in the header text to a row by counting newlines.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.lib.UrlEncodedRow;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.http.HttpFields;

import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A name/value table of the header fields, the query string, the cookies or the url-encoded form
 * body.
 */
public final class NameValueViewer extends AbstractScrollViewer {
    /**
     * kind must be one of these four values; getName indexes NAMES with it, so any other value
     * throws.
     */
    public static final int HEADERS = 0, QUERY = 1, COOKIES = 2, FORM = 3;
    private static final String[] NAMES = {"Headers", "Query String", "Cookies", "Form"};

    private final int kind;
    private final JTable table = new JTable();

    public NameValueViewer(int kind) {
        this.kind = kind;
        TableUtils.configureTable(table, true);
    }

    public String getName() {
        return NAMES[kind];
    }

    public int getFlags() {
        // Only the form reads the body; the other three kinds read header-level data.
        return kind == FORM ? BODY_FLAG : HEADER_FLAG;
    }

    /**
     * The headers win the header side; the form wins over the plain text of its body.
     */
    public int getLimit() {
        return kind == HEADERS ? 200 : kind == FORM ? 100 : 0;
    }

    public boolean accepts(Transaction transaction, int flags) {
        ContentEncoding header = selectHeader(transaction, flags);
        switch (kind) {
            case QUERY:
                // A query string exists only on requests, so the response side is never offered.
                return (flags & REQUEST_FLAG) != 0 && transaction.getQuery() != null;
            case COOKIES:
                // Cookies travel in Cookie on the request side and in Set-Cookie on the response
                // side.
                return header != null && header.getField((flags & REQUEST_FLAG) != 0 ? "Cookie" : "Set-Cookie") != null;
            case FORM:
                String type = BodyCodec.getContentType(header);
                return hasBody(transaction, flags)
                        && ("application/x-www-form-urlencoded".equals(type) || "application/x-www-urlencoded".equals(type));
            default:
                // HEADERS: any message that has a header.
                return header != null;
        }
    }

    public void setContent(Transaction transaction, int flags) {
        ContentEncoding header = selectHeader(transaction, flags);
        // Overriding isCellEditable makes every cell read-only while rows can still be added.
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Value"}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        if (kind == HEADERS && header != null) {
            for (int i = 0; i < header.getFieldCount(); i++) {
                model.addRow(new Object[]{header.getFieldName(i), header.getFieldValue(i)});
            }
        } else if (kind == COOKIES && header != null) {
            String[] values = header.getFieldValues((flags & REQUEST_FLAG) != 0 ? "Cookie" : "Set-Cookie");
            // A missing field gives a null array, which produces no rows.
            for (int i = 0; values != null && i < values.length; i++) {
                // A Cookie header holds several name=value pairs; a Set-Cookie header one cookie
                // followed by its attributes, which stay in the value.
                String[] cookies = (flags & REQUEST_FLAG) != 0 ? values[i].split(";") : new String[]{values[i]};
                for (int j = 0; j < cookies.length; j++) {
                    // Splits at the first '=', so "a=b=c" yields name "a" and value "b=c"; a part
                    // without '=' becomes a name with an empty value. For example, "x=1; y=2" on a
                    // request becomes the rows x/1 and y/2 after trimming.
                    int eq = cookies[j].indexOf('=');
                    model.addRow(eq == -1 ? new Object[]{cookies[j].trim(), ""}
                            : new Object[]{cookies[j].substring(0, eq).trim(), cookies[j].substring(eq + 1).trim()});
                }
            }
        } else if (kind == QUERY || kind == FORM) {
            // The query string is taken from the transaction directly, while the form text is
            // decoded from the body using its header.
            String text = kind == QUERY ? transaction.getQuery() : BodyCodec.decodeBody(header, getBody(transaction, flags));
            // Passes the header's charset when there is a header, and null otherwise.
            UrlEncodedParser parser = new UrlEncodedParser(text, header != null ? BodyCodec.getCharset(header) : null);
            for (Iterator iter = parser.getRows().iterator(); iter.hasNext();) {
                UrlEncodedRow row = (UrlEncodedRow) iter.next();
                model.addRow(new Object[]{row.getName(), row.getValue()});
            }
        }
        table.setModel(model);
        setView(table);
    }

    /**
     * The headers table takes hits in the request or response header.
     */
    public Integer find(SearchHit hit) {
        // Returns 1 only for hits in the request header (where 1) or the response header (where
        // 4); otherwise returns null.
        return kind == HEADERS && (hit.getWhere() == 1 || hit.getWhere() == 4) ? Integer.valueOf(1) : null;
    }

    /**
     * Selects the field on the hit's line of the header text; line 0 of an HTTP header is its
     * first line, which has no row.
     */
    public void highlight(SearchHit hit) {
        // A where value of 1 reads the request header, and any other value reads the response
        // header.
        ContentEncoding header = hit.getWhere() == 1 ? hit.getTransaction().getRequestHeader() : hit.getTransaction().getResponseHeader();
        String text = header.toString();
        int line = 0;
        for (int i = 0; i < hit.getStart() && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        int row = header instanceof HttpFields ? line - 1 : line;
        // Lines outside the table, such as the first line of an HTTP header, select nothing.
        if (row >= 0 && row < table.getRowCount()) {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }
}
