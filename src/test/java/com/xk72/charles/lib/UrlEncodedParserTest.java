/*
 * Checks that UrlEncodedParser splits a query or form string into name and value rows, decodes
 * with the given charset or with UTF-8 when none is given, and encodes the rows back after an
 * edit.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UrlEncodedParserTest {

    private static String row(UrlEncodedParser p, int i) {
        UrlEncodedRow r = (UrlEncodedRow) p.getRows().get(i);
        return r.getName() + "=" + r.getValue();
    }

    @Test
    void parsesEditsAndReencodesInTheCharset() {
        UrlEncodedParser p = new UrlEncodedParser("a=1&b=x+y%21&flag&&e=%E2%82%AC", null);
        // The empty segment between the two ampersands makes no row, so five segments give four
        // rows.
        assertEquals(4, p.getRows().size());
        assertEquals("b=x y!", row(p, 1));
        // A name without an equals sign has a null value.
        assertEquals("flag=null", row(p, 2));
        assertEquals("e=\u20ac", row(p, 3));
        ((UrlEncodedRow) p.getRows().get(0)).setValue("1&2");
        // The edited & is encoded as %26, flag is written back without an equals sign, and the
        // empty segment stays gone.
        assertEquals("a=1%262&b=x+y%21&flag&e=%E2%82%AC", p.toString());

        // With ISO-8859-1 the single byte %E9 decodes to é.
        assertEquals("n=\u00e9", row(new UrlEncodedParser("n=%E9", "ISO-8859-1"), 0));
        // text that does not decode is kept as typed
        assertEquals("n=%zz", row(new UrlEncodedParser("n=%zz", null), 0));
    }
}
