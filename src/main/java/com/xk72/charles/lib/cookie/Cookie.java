package com.xk72.charles.lib.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One cookie of a Set-Cookie header: "name=value" followed by its attributes, each kept as
 * written (so format gives back what parse read, apart from spacing).
 */
public class Cookie {
    /** "name=value" first, then attributes such as "Path=/" or "HttpOnly". */
    private final List parts = new ArrayList();

    /**
     * Parses a Set-Cookie header value, which may hold several cookies separated by commas. The
     * comma inside an Expires date does not separate cookies.
     */
    public static List parse(String header) {
        // An empty header gives one cookie with no parts. Every segment goes to the current
        // cookie.
        List cookies = new ArrayList();
        Cookie cookie = null;
        String[] segments = header.split(";");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i].trim();
            // For "expires=Wed, 09 Jun ..." the search starts after the date's comma. With no
            // comma, indexOf gives -1 and the search starts at 0.
            int from = segment.regionMatches(true, 0, "expires=", 0, 8) ? segment.indexOf(',') + 1 : 0;
            int comma = segment.indexOf(',', from);
            if (cookie == null) {
                cookie = new Cookie();
                cookies.add(cookie);
            }
            // Splits at the comma. "a=1; Path=/, b=2" gives "a=1; Path=/" and "b=2". A comma at
            // index 0 is not treated as a split.
            if (comma > 0) {
                cookie.parts.add(segment.substring(0, comma).trim());
                cookie = new Cookie();
                cookies.add(cookie);
                segment = segment.substring(comma + 1).trim();
            }
            // Empty segments, as from a trailing ';', are not stored.
            if (segment.length() > 0) {
                cookie.parts.add(segment);
            }
        }
        return cookies;
    }

    public static String format(List cookies) {
        StringBuffer buf = new StringBuffer();
        for (Iterator i = cookies.iterator(); i.hasNext(); ) {
            Cookie cookie = (Cookie) i.next();
            for (int j = 0; j < cookie.parts.size(); j++) {
                // Parts are joined with "; " and cookies with ", ", the separators parse splits
                // on.
                buf.append(j > 0 ? "; " : "").append(cookie.parts.get(j));
            }
            if (i.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    private int indexOf(String attribute) {
        // Starts at 1 so the name=value part is never taken for an attribute, even for a cookie
        // named "Path".
        for (int i = 1; i < parts.size(); i++) {
            String part = (String) parts.get(i);
            // The name is matched without case and must be followed by '='. Flags such as
            // "HttpOnly" never match.
            if (part.regionMatches(true, 0, attribute + "=", 0, attribute.length() + 1)) {
                return i;
            }
        }
        return -1;
    }

    private String get(String attribute) {
        int i = indexOf(attribute);
        // Example: "path= /x" gives "/x".
        return i == -1 ? null : ((String) parts.get(i)).substring(attribute.length() + 1).trim();
    }

    private void set(String attribute, String value) {
        int i = indexOf(attribute);
        String part = attribute + "=" + value;
        if (i == -1) {
            // A new attribute goes at the end. An existing one is replaced in place with this
            // spelling of the name.
            parts.add(part);
        } else {
            parts.set(i, part);
        }
    }

    public String getPath() {
        return get("Path");
    }

    public void setPath(String path) {
        set("Path", path);
    }

    public String getDomain() {
        return get("Domain");
    }

    public void setDomain(String domain) {
        set("Domain", domain);
    }
}
