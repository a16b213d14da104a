/*
 * Checks that Cookie.parse reads a Set-Cookie value holding two cookies, and that Cookie.format
 * writes them back after their path and domain are edited.
 */
package com.xk72.charles.lib.cookie;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class CookieTest {

    @Test
    void setCookieHeaderWithTwoCookiesAndAnExpiresDate() {
        // The comma inside the Expires date must not split a cookie; only the comma before b=2
        // does.
        List cookies = Cookie.parse("a=1; Expires=Wed, 09 Jun 2021 10:18:14 GMT; path=/v2/x, b=2; Domain=b.example");
        assertEquals(2, cookies.size());
        Cookie a = (Cookie) cookies.get(0);
        assertEquals("/v2/x", a.getPath());
        assertNull(a.getDomain());
        a.setPath("/app/x");
        ((Cookie) cookies.get(1)).setDomain("a.example");
        // Written back, the lower-case path attribute becomes Path, while the other attributes
        // keep their text.
        assertEquals("a=1; Expires=Wed, 09 Jun 2021 10:18:14 GMT; Path=/app/x, b=2; Domain=a.example", Cookie.format(cookies));
    }
}
