/*
 * Serves requests from local files instead of the network. update keeps parallel lists of usable
 * mappings and their source patterns. For each request URL, findMappedFile matches the request
 * against the sources and resolves the mapping's destination to a file: either the destination
 * itself or a file beneath a destination directory. When a file is found, a local server is
 * started for it, with TLS for https requests. The event is then pointed at the loopback address
 * and that server's port.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.PathUtils;
import com.xk72.charles.lib.UrlPatterns;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * Enabled mappings with a source and destination, index-aligned with sources.
     */
    private List mappings;
    private String[] sources;

    public synchronized void update(Configuration configuration) {
        MapLocalConfiguration mapLocalConfiguration = (MapLocalConfiguration)configuration;

        mappings = new ArrayList();
        List mappingSources = new ArrayList();
        for (Iterator i = mapLocalConfiguration.getMappings().iterator(); i.hasNext(); ) {
            MapLocalMapping mapping = (MapLocalMapping)i.next();
            if (mapping.isEnabled() && (mapping.getSource() != null) && (mapping.getSource().length() > 0) && (mapping.getDest() != null) && (mapping.getDest().length() > 0) ) {
                mappingSources.add(mapping.getSource());
                mappings.add(mapping);
            }
        }
        sources = new String[mappingSources.size()];
        sources = (String[])mappingSources.toArray(sources);
    }

    private File findMappedFile(ProxyEvent event) throws IOException {
        File mappedFile = null;
        // both taken under the lock that update holds, so they come from the same update
        List mappings;
        String[] sources;
        synchronized (this) {
            mappings = this.mappings;
            sources = this.sources;
        }

        int index = UrlPatterns.findMatch(event.getProtocol(), event.getHost(), event.getPortOrDefault(), event.getPath(), sources);
        if (index != -1) {
            MapLocalMapping mapping = (MapLocalMapping)mappings.get(index);

            String source = mapping.getSource();
            String dest = mapping.getDest();
            boolean caseSensitive = mapping.isCaseSensitive();

            File root = new File(dest);
            // A destination that is a plain file is served for every matching request. A directory
            // is combined with the rest of the request path.
            if (root.exists()) {
                if (! root.isDirectory()) {
                    mappedFile = root;
                } else {
                    String rest = UrlPatterns.extractRemainder(source, true, event.getPath());
                    // The remainder after the source prefix is decoded by PathUtils and given a
                    // leading slash. A null remainder resolves to the root directory itself, which
                    // the isFile check then rejects.
                    String relativePath = "/" + (rest != null ? PathUtils.decode(rest) : "");

                    File f = new File(root, relativePath);
                    if (f.exists() && f.isFile()) {
                        // The canonical path must stay under the root. A remainder with ..
                        // segments or links that lead outside the directory is logged and not
                        // served.
                        if (! isWithinRoot(root, f)) {
                            System.out.println("Map Local requested file is outside the destination so not serving: " + f);
                        } else if (! caseSensitive) {
                            mappedFile = f;
                        } else if (isCaseExactPath(root, f)) {
                            mappedFile = f;
                        } else {
                            System.out.println("Map Local requested file doesn't exist case-sensitive so not serving: " + f);
                        }
                    } else {
                        System.out.println("Map Local requested file doesn't exist so not serving: " + f);
                    }
                }
            } else {
                System.out.println("Map Local destination doesn't exist: " + dest);
            }
        }

        return mappedFile;
    }

    public void receivedRequestURL(ProxyEvent event) throws ProxyException {
        try {
            LocalFileServer server = null;

            File mappedFile = findMappedFile(event);
            if (mappedFile != null) {
                // An https request gets a server that wraps its sockets in TLS, so the client's
                // encrypted request can be answered locally.
                if (event.getProtocol().equals("https")) {
                    server = new MapLocalSslServer(mappedFile);
                } else {
                    server = new LocalFileServer(mappedFile);
                }
                // getByName(null) gives the loopback address, so the connection goes to the local
                // server instead of the requested host.
                event.setRemoteAddress(InetAddress.getByName(null));
                event.setRemotePort(server.getPort());
            }
        }
        catch (IOException x) {
            throw new ProxyException(x);
        }
    }

    /**
     * Adds a trailing separator to the root's canonical path before the prefix test, so a sibling
     * such as /data/rootx doesn't count as inside /data/root.
     */
    private static boolean isWithinRoot(File root, File f) throws IOException {
        String rootPath = root.getCanonicalPath();
        if (! rootPath.endsWith(File.separator)) {
            rootPath = rootPath + File.separator;
        }
        return f.getCanonicalPath().startsWith(rootPath);
    }

    /**
     * Walks from the file up to the root, comparing each name as given with the name of its
     * canonical file. On a case-insensitive file system, a request for Index.html that resolves to
     * index.html fails at the first step. Reaching a null parent without meeting the root returns
     * true.
     */
    private static boolean isCaseExactPath(File root, File f) throws IOException {
        boolean isCaseExactPath = true;

        while ( (f != null) && (! f.equals(root)) ) {
            String fileName = f.getName();
            String canonicalFileName = f.getCanonicalFile().getName();
            if (! fileName.equals(canonicalFileName)) {
                isCaseExactPath = false;
                break;
            }
            f = f.getParentFile();
        }

        return isCaseExactPath;
    }

    /**
     * Order value, just after DnsSpoofingFilter's 70.
     */
    public int getOrder() {
        return 72;
    }

}
