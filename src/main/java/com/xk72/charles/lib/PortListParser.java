/*
 * Splits text into tokens on commas, spaces, tabs and line breaks, checks tokens as port numbers,
 * and joins lists back with ", ". formatList output parses back into the same tokens whenever no
 * element holds a separator.
 */
package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lists typed as text separated by commas, spaces or newlines.
 */
public final class PortListParser {
    private static final String SEPARATORS = ", \t\r\n";

    private PortListParser() {
    }

    /**
     * Throws NumberFormatException naming the first entry that is not a port number.
     */
    public static int[] parsePorts(String text) throws NumberFormatException {
        List list = parseList(text);
        int[] ports = new int[list.size()];
        for (int i = 0; i < ports.length; i++) {
            String s = (String) list.get(i);
            // A non-numeric entry throws from parseInt with that method's own message; only the
            // range check below builds the "Not a port number" message.
            ports[i] = Integer.parseInt(s);
            // Port 0 is rejected; "80, 8080" yields {80, 8080}, and duplicates are kept in order.
            if (ports[i] < 1 || ports[i] > 65535) {
                throw new NumberFormatException("Not a port number: " + s);
            }
        }
        return ports;
    }

    public static List parseList(String text) {
        List list = new ArrayList();
        if (text != null) {
            // StringTokenizer skips runs of separators, so "80,, 443\n" gives two entries and no
            // empty ones; null text gives an empty list.
            for (StringTokenizer st = new StringTokenizer(text, SEPARATORS); st.hasMoreTokens(); ) {
                list.add(st.nextToken());
            }
        }
        return list;
    }

    public static String formatList(List list) {
        StringBuffer buf = new StringBuffer();
        if (list != null) {
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                // Each element is appended through its string form, so a null element becomes
                // "null".
                buf.append(i.next());
                if (i.hasNext()) {
                    buf.append(", ");
                }
            }
        }
        return buf.toString();
    }
}
