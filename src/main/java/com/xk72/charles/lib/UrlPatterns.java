package com.xk72.charles.lib;

import java.util.regex.Matcher;

/**
 * Helpers for the URL patterns of Map Remote and Map Local: "[protocol://]host[:port][/path]".
 * A path ending in '*' is a prefix pattern; the part of a request path the '*' matched is its
 * remainder.
 */
public final class UrlPatterns {
    private UrlPatterns() {
    }

    /**
     * Returns the index of the first source that matches exactly (no subtree), or -1.
     */
    public static int findMatch(String protocol, String host, int port, String path, String[] sources) {
        for (int i = 0; i < sources.length; i++) {
            // Without subtree, "host/a" does not match "/a/b". Only wildcards reach deeper paths.
            // Earlier sources win.
            if (LocationMatcher.matches(sources[i], protocol, host, port, path, false)) {
                return i;
            }
        }
        return -1;
    }

    public static String getProtocol(String url) {
        int i = url.indexOf("://");
        return i == -1 ? null : url.substring(0, i);
    }

    private static String afterProtocol(String url) {
        int i = url.indexOf("://");
        // "+ 3" skips the "://".
        return i == -1 ? url : url.substring(i + 3);
    }

    /**
     * "host[:port]", or null when the url has none.
     */
    public static String getHostPort(String url) {
        String rest = afterProtocol(url);
        int i = rest.indexOf('/');
        String hostPort = i == -1 ? rest : rest.substring(0, i);
        return hostPort.length() == 0 ? null : hostPort;
    }

    /**
     * The path from its first '/', or "" when the url has none.
     */
    public static String getPath(String url) {
        String rest = afterProtocol(url);
        int i = rest.indexOf('/');
        // Keeps the leading '/': "h/a/b" gives "/a/b".
        return i == -1 ? "" : rest.substring(i);
    }

    /**
     * The path, without a trailing '*' when stripWildcard is set; null when the url has none.
     */
    public static String getPathPrefix(String url, boolean stripWildcard) {
        String path = getPath(url);
        if (path.length() == 0) {
            return null;
        }
        // Only one trailing '*' is removed.
        return stripWildcard && path.endsWith("*") ? path.substring(0, path.length() - 1) : path;
    }

    public static boolean isPrefixPattern(String pattern) {
        return getPath(pattern).endsWith("*");
    }

    /**
     * The part of path after what the pattern's path (without its trailing '*') matches; the whole
     * path for a pattern without a path. Null when prefix is false or the path does not match.
     */
    public static String extractRemainder(String pattern, boolean prefix, String path) {
        if (!prefix || path == null) {
            return null;
        }
        String patternPath = getPath(pattern);
        if (patternPath.endsWith("*")) {
            patternPath = patternPath.substring(0, patternPath.length() - 1);
        }
        Matcher m = LocationMatcher.wildcard(patternPath, "(.*)", false).matcher(path);
        return m.matches() ? m.group(1) : null;
    }

    /**
     * The part of path the pattern matched before its remainder, e.g. "/app/" for "host/app/*"
     * and "/app/x".
     */
    public static String getMatchedPath(String pattern, String path) {
        String remainder = extractRemainder(pattern, true, path);
        // The remainder is always a suffix of path, so the subtraction is valid. With no match the
        // whole path is returned.
        return remainder == null ? path : path.substring(0, path.length() - remainder.length());
    }
}
