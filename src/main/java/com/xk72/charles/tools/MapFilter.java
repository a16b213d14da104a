/*
 * Sends requests that match a configured source pattern to that mapping's destination, then
 * rewrites the returned cookies so they fit the original site. update builds parallel lists of
 * usable mappings and their source patterns. receivedRequestURL finds a matching index and changes
 * the event's protocol, host, port and path. It also stores the original host, the original path
 * and the chosen mapping as event attributes. The later header callbacks read those attributes:
 * the request Host header is set to the destination, and each Set-Cookie has its path and domain
 * mapped back. Events without the mapping attribute pass through the header callbacks unchanged.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.UrlPatterns;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.tools.MapTool.MapConfiguration;
import com.xk72.charles.tools.MapTool.MapConfiguration.MapMapping;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * Event attribute keys that keep the host and path from before mapping, which rewriteCookie
     * reads in the response stage.
     */
    private static final String ORIG_HOST_KEY = "MapFilter.ORIG_HOST";
    private static final String ORIG_PATH_KEY = "MapFilter.ORIG_PATH";

    /**
     * Usable mappings in the same order as sources, so an index matched against sources picks the
     * matching entry here.
     */
    private List mappings;
    private String name;
    private String path;
    private String[] sources;

    public synchronized void update(Configuration configuration) {
        MapConfiguration mapConfiguration = (MapConfiguration)configuration;

        List newMappings = new ArrayList();
        List mappingSources = new ArrayList();
        for (Iterator i = mapConfiguration.getMappings().iterator(); i.hasNext(); ) {
            MapMapping mapping = (MapMapping)i.next();
            // Only enabled mappings with a non-empty source and destination are kept; the rest are
            // left out of both lists.
            if (mapping.isEnabled() && (mapping.getSource() != null) && (mapping.getSource().length() > 0) && (mapping.getDest() != null) && (mapping.getDest().length() > 0) ) {
                mappingSources.add(mapping.getSource());
                newMappings.add(mapping);
            }
        }
        // The new list is built first and assigned whole, so a request never sees a partly filled
        // list. Sources are swapped under the same lock, which requests take to read both.
        mappings = newMappings;
        sources = new String[mappingSources.size()];
        sources = (String[])mappingSources.toArray(sources);
    }

    public void receivedRequestURL(ProxyEvent event) {
        List mappings;
        String[] sources;
        // Both references are read together under the lock, so an index found in sources is valid
        // for mappings from the same update.
        synchronized (this) {
            mappings = this.mappings;
            sources = this.sources;
        }
        // A result of -1 means no source pattern matched this protocol, host, port and path, and
        // the event is left as it was.
        int index = UrlPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources);
        if (index != -1) {
            MapMapping mapping = (MapMapping)mappings.get(index);
            String dest = mapping.getDest();
            String destProtocol = UrlPatterns.getProtocol(dest);
            String destHostPort = UrlPatterns.getHostPort(dest);

            // The original host, without its port, so the cookie domain can be restored later.
            event.setAttribute(ORIG_HOST_KEY, event.getHost());
            event.setAttribute(ORIG_PATH_KEY, event.getPath());

            if (destProtocol != null) {
                event.setProtocol(destProtocol);
                // The default port follows the new protocol: 80 for http and 443 for https. Any
                // other protocol keeps the previous default.
                if (destProtocol.equalsIgnoreCase("http")) {
                    event.setDefaultPort(80);
                } else if (destProtocol.equalsIgnoreCase("https")) {
                    event.setDefaultPort(443);
                }
            }

            if (destHostPort != null) {
                // A destination host of example.com:8080 sets host example.com and port 8080. A
                // port that isn't a number is printed and the old port kept, but the host has
                // already been changed.
                int i = destHostPort.indexOf(':');
                if (i != -1) {
                    event.setHost(destHostPort.substring(0, i));
                    try {
                        event.setPort(Integer.parseInt(destHostPort.substring(i + 1)));
                    }
                    catch (NumberFormatException x) {
                        System.err.println("Invalid new port in: " + destHostPort);
                    }
                } else {
                    event.setHost(destHostPort);
                    // With no explicit port, the port is reset to the protocol default only when
                    // the destination names a protocol. Otherwise the request's original port is
                    // kept.
                    if (destProtocol != null) {
                        event.setPort(event.getDefaultPort());
                    }
                }
            }

            // The part of the request path left after the source pattern's fixed part is appended
            // to the destination's path prefix. A null remainder appends nothing.
            String destPathPrefix = UrlPatterns.getPathPrefix(dest, true);
            if (destPathPrefix != null) {
                String source = mapping.getSource();
                String remainder = UrlPatterns.extractRemainder(source, UrlPatterns.isPrefixPattern(source), event.getPath());
                event.setPath(destPathPrefix + (remainder != null ? remainder : ""));
            }

            // The mapping is stored under this filter as the key, so the header callbacks can tell
            // which mapping applied to this event.
            event.setAttribute(this, mapping);
        }
    }

    public void receivedRequestHeader(ProxyEvent event) {
        MapMapping mapping = (MapMapping)event.getAttribute(this);
        if (mapping != null) {
            ContentEncoding header = event.getRequestHeader();
            if (header != null) {
                // The Host header is replaced with the destination's host and port, so it agrees
                // with the rewritten connection target.
                String hostHeader = UrlPatterns.getHostPort(mapping.getDest());
                if (hostHeader != null) {
                    header.removeField("Host");
                    header.addField("Host", hostHeader);
                }
            }
        }
    }

    public void receivedResponseHeader(ProxyEvent event) {
        MapMapping mapping = (MapMapping)event.getAttribute(this);
        if (mapping != null) {
            ContentEncoding header = event.getResponseHeader();
            if (header != null) {
                String[] setCookies = header.getFieldValues("Set-Cookie");
                if (setCookies != null) {
                    // Every Set-Cookie field is removed first. Each original value is then
                    // re-added as one field after its cookies are rewritten, keeping the original
                    // order.
                    header.removeField("Set-Cookie");
                    for (int i = 0; i < setCookies.length; i++) {
                        List cookies = Cookie.parse(setCookies[i]);
                        for (Iterator j = cookies.iterator(); j.hasNext(); ) {
                            Cookie cookie = (Cookie)j.next();
                            rewriteCookie(cookie, mapping, event);
                        }
                        header.addField("Set-Cookie", Cookie.format(cookies));
                    }
                }
            }
        }
    }

    /**
     * Maps a cookie set by the destination back onto the original site. A path under the
     * destination's parent directory moves under the parent of the originally matched path. Any
     * domain becomes the original host.
     */
    private void rewriteCookie(Cookie cookie, MapMapping mapping, ProxyEvent event) {
        if (cookie.getPath() != null) {
            String cookiePath = cookie.getPath();

            // If the cookie path starts with the parent of the mapping dest path, swap that prefix
            // for the parent of the path matched by the mapping source.
            String destPath = getParentPath(UrlPatterns.getPath(mapping.getDest()));
            // Example: the destination path /v2/app/index has parent /v2/app. If the matched
            // source path's parent is /old, a cookie path of /v2/app/x becomes /old/x. Cookie
            // paths outside /v2/app are left alone.
            if (cookiePath.startsWith(destPath)) {
                String originalSourcePath = (String)event.getAttribute(ORIG_PATH_KEY);
                String mappingLoc = getParentPath(UrlPatterns.getMatchedPath(mapping.getSource(), originalSourcePath));
                cookie.setPath(mappingLoc + cookiePath.substring(destPath.length()));
            }
        }
        if (cookie.getDomain() != null) {
            // Any cookie domain is replaced by the original host.
            cookie.setDomain((String)event.getAttribute(ORIG_HOST_KEY));
        }
    }

    /**
     * Keeps everything before the last slash. For example, /a/b/c gives /a/b, /a gives /, and a
     * path with no slash gives an empty string.
     */
    private static String getParentPath(String path) {
        String parentPath = path;
        int i = parentPath.lastIndexOf('/');
        if (i > 0) {
            parentPath = parentPath.substring(0, i);
        } else if (i == 0) {
            parentPath = "/";
        } else {
            parentPath = "";
        }

        return parentPath;
    }

    public int getOrder() {
        return 10;
    }

}
