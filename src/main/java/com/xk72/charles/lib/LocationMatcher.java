package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches a location against LocationPatterns. A pattern without protocol, port or path matches
 * any; a pattern path also covers everything below it ("/a" matches "/a/b.html"). A null path asks
 * about the whole host, which only patterns without a path (or with "*" or "/*") cover.
 */
public final class LocationMatcher {
    private LocationMatcher() {
    }

    public static boolean matches(String protocol, String host, int port, String path, List patterns) {
        return !findMatches(protocol, host, port, path, patterns).isEmpty();
    }

    /**
     * Returns the enabled patterns of the list that match, in list order.
     */
    public static Collection findMatches(String protocol, String host, int port, String path, List patterns) {
        List found = new ArrayList();
        for (Iterator i = patterns.iterator(); i.hasNext(); ) {
            LocationPattern p = (LocationPattern) i.next();
            // Null entries, disabled patterns and patterns with no text are skipped.
            if (p != null && p.isEnabled() && p.getPattern() != null && matches(p.getPattern(), protocol, host, port, path, true)) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * With subtree set, a pattern path also matches the paths below it.
     */
    static boolean matches(String pattern, String protocol, String host, int port, String path, boolean subtree) {
        String patternProtocol = UrlPatterns.getProtocol(pattern);
        // A null protocol fails whenever the pattern names one, since equalsIgnoreCase(null) is
        // false.
        if (patternProtocol != null && !patternProtocol.equalsIgnoreCase(protocol)) {
            return false;
        }
        String hostPort = UrlPatterns.getHostPort(pattern);
        if (hostPort != null) {
            String patternHost = hostPort;
            // Splits at the last ':'. The port must be "*" or the exact decimal text, so "080"
            // does not match 80.
            int colon = hostPort.lastIndexOf(':');
            if (colon != -1) {
                patternHost = hostPort.substring(0, colon);
                String patternPort = hostPort.substring(colon + 1);
                if (!patternPort.equals("*") && !patternPort.equals(String.valueOf(port))) {
                    return false;
                }
            }
            // The host must match in full, ignoring case. A null host fails only when the pattern
            // names a host.
            if (host == null || !wildcard(patternHost, "", true).matcher(host).matches()) {
                return false;
            }
        }
        String patternPath = UrlPatterns.getPath(pattern);
        if (patternPath.length() == 0 || patternPath.equals("/*")) {
            return true;
        }
        // With subtree, "/a" matches "/a" and "/a/b.html" but not "/ab". A null path fails against
        // any other pattern path.
        return path != null && wildcard(patternPath, subtree ? "(/.*)?" : "", false).matcher(path).matches();
    }

    /**
     * Turns a wildcard text into a regex: '*' is any run of characters, '?' any one character; the
     * suffix is appended as regex.
     */
    static Pattern wildcard(String text, String suffix, boolean ignoreCase) {
        // Literal runs are quoted, so '.' and other regex characters match only themselves.
        // Example: "*.test" becomes ".*" followed by a quoted ".test".
        StringBuffer re = new StringBuffer();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*' || c == '?') {
                if (i > start) {
                    re.append(Pattern.quote(text.substring(start, i)));
                }
                // '*' may match the empty string and may cross '/'.
                re.append(c == '*' ? ".*" : ".");
                start = i + 1;
            }
        }
        if (start < text.length()) {
            re.append(Pattern.quote(text.substring(start)));
        }
        re.append(suffix);
        return Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
    }
}
