/*
 * Checks location and URL map pattern matching. LocationMatcher tests a protocol, host, port and
 * path against DefaultLocationPattern objects, while UrlPatterns matches against plain pattern
 * strings and splits a path into its matched part and the remainder.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocationMatcherTest {

    /**
     * Wraps each text in an enabled DefaultLocationPattern, keeping argument order in the returned
     * list.
     */
    private static List patterns(String... p) {
        LocationPattern[] list = new LocationPattern[p.length];
        for (int i = 0; i < p.length; i++) {
            list[i] = new DefaultLocationPattern(p[i]);
        }
        return Arrays.asList(list);
    }

    @Test
    void locationPatternsMatchProtocolHostPortAndPathSubtree() {
        // A pattern path covers its subtree, so /a/b matches /a/b/c.html.
        assertTrue(LocationMatcher.matches("http", "www.example.com", 80, "/a/b/c.html", patterns("http://www.example.com/a/b")));
        // /a/bc.html only shares characters with /a/b; it is not below it.
        assertFalse(LocationMatcher.matches("http", "www.example.com", 80, "/a/bc.html", patterns("www.example.com/a/b")));
        assertFalse(LocationMatcher.matches("https", "www.example.com", 443, "/", patterns("http://www.example.com")));
        assertFalse(LocationMatcher.matches("http", "www.example.com", 80, "/", patterns("www.example.com:8080")));
        // The host comparison ignores case, and the wildcard stands for the leading label.
        assertTrue(LocationMatcher.matches("http", "IMG.Example.com", 8080, "/x", patterns("*.example.com:8080")));
        // a null path asks about the whole host: only a pattern without a path covers it
        assertTrue(LocationMatcher.matches("http", "h", 80, null, patterns("http://h")));
        assertFalse(LocationMatcher.matches("http", "h", 80, null, patterns("http://h/a")));
        // disabled patterns match nothing; findMatches returns only the matching ones
        assertFalse(LocationMatcher.matches("http", "h", 80, "/", Arrays.asList(new DefaultLocationPattern("h", false))));
        List both = patterns("h/a/*", "other", "h");
        // findMatches keeps the list order and drops other, which names a different host.
        assertEquals(Arrays.asList(both.get(0), both.get(2)), LocationMatcher.findMatches("http", "h", 80, "/a/x", both));
    }

    @Test
    void mapPatternsMatchExactlyAndSplitOffTheRemainder() {
        String[] sources = { "http://h/app", "h/app/*" };
        // The wildcard entry, index 1, covers the deeper path; the exact entry at index 0 does
        // not.
        assertEquals(1, UrlPatterns.findMatch("http", "h", 80, "/app/x/y.html", sources));
        assertEquals(0, UrlPatterns.findMatch("http", "h", 80, "/app", sources));
        assertEquals(-1, UrlPatterns.findMatch("http", "other", 80, "/app", sources));
        // The remainder is the part after the matched /app/ prefix, without a leading slash.
        assertEquals("x/y.html", UrlPatterns.extractRemainder("h/app/*", true, "/app/x/y.html"));
        assertNull(UrlPatterns.extractRemainder("h/app/*", false, "/app/x/y.html"));
        assertEquals("/app/", UrlPatterns.getMatchedPath("h/app/*", "/app/x/y.html"));
        // The path prefix runs up to the wildcard; a pattern without a path gives null.
        assertEquals("/v2/", UrlPatterns.getPathPrefix("https://b:8443/v2/*", true));
        assertNull(UrlPatterns.getPathPrefix("https://b:8443", true));
        // getHostPort drops the scheme and the path.
        assertEquals("b:8443", UrlPatterns.getHostPort("https://b:8443/v2/*"));
    }
}
