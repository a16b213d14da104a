package com.xk72.charles.lib;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * URL path helpers.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * Percent-decodes a URL path in UTF-8; unlike form decoding, '+' stays '+'.
     */
    public static String decode(String path) {
        // '+' is escaped first so that it survives, e.g. "a+b%20c" gives "a+b c". A malformed '%'
        // escape throws IllegalArgumentException.
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
