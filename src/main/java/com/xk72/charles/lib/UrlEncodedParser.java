/*
 * Parses a query string into ordered UrlEncodedRow objects at construction and encodes them back
 * in toString, using the same charset in both directions. Pairs are split at '&' and each pair at
 * its first '=', so a value may itself contain '='.
 */
package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a query string or form body into editable rows; toString() encodes the rows again.
 */
public class UrlEncodedParser {
    private final List rows = new ArrayList();
    private final String charset;

    /**
     * charset null means UTF-8. Text that does not decode is kept as it is.
     */
    public UrlEncodedParser(String query, String charset) {
        this.charset = charset != null ? charset : "UTF-8";
        if (query == null) {
            return;
        }
        // Empty pairs, as in "a=1&&b", are skipped; "a=1&b&c=" gives the rows (a, "1"), (b, null)
        // and (c, "").
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0) {
                continue;
            }
            UrlEncodedRow row = new UrlEncodedRow();
            int eq = pairs[i].indexOf('=');
            row.setName(decode(eq == -1 ? pairs[i] : pairs[i].substring(0, eq)));
            row.setValue(eq == -1 ? null : decode(pairs[i].substring(eq + 1)));
            rows.add(row);
        }
    }

    private String decode(String s) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private String encode(String s) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The live list of UrlEncodedRow.
     */
    public List getRows() {
        // Edits to the returned list or to its rows change what toString produces.
        return rows;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            UrlEncodedRow row = (UrlEncodedRow) rows.get(i);
            if (buf.length() > 0) {
                buf.append('&');
            }
            // A null name is written as an empty name. A null value gets no '=', while "" keeps
            // "c=". Escapes are re-encoded, so "a+b" decodes to "a b" and encodes back to "a+b".
            buf.append(encode(row.getName() != null ? row.getName() : ""));
            if (row.getValue() != null) {
                buf.append('=').append(encode(row.getValue()));
            }
        }
        return buf.toString();
    }
}
