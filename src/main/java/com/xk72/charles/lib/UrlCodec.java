/*
 * Converts one form value in UTF-8. decode turns '+' into a space and throws
 * IllegalArgumentException on malformed percent escapes.
 */
package com.xk72.charles.lib;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * application/x-www-form-urlencoded coding of one value, in UTF-8.
 */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
