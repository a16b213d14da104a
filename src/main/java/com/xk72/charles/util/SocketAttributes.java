package com.xk72.charles.util;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Attributes tagged onto a socket this program opens to its own proxy. The proxy reads them from
 * the socket it accepted, the other end of the same connection; sockets are held weakly.
 */
public final class SocketAttributes {
    /**
     * Socket does not override equals, so keys match by identity. A socket no longer referenced
     * drops out along with its attributes.
     */
    private static final Map sockets = new WeakHashMap();

    private SocketAttributes() {
    }

    public static synchronized void setAttribute(Socket socket, String name, Object value) {
        Map attributes = (Map) sockets.get(socket);
        if (attributes == null) {
            attributes = new HashMap();
            sockets.put(socket, attributes);
        }
        attributes.put(name, value);
    }

    /**
     * Looks on the socket itself, or on the tagged socket at the other end of its connection.
     */
    public static synchronized Object getAttribute(Socket socket, String name) {
        // This is a linear scan because an accepted socket is never a key itself. It is found by
        // its ports and address instead.
        for (Iterator i = sockets.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            Socket tagged = (Socket) entry.getKey();
            // Example: a socket tagged with local port 51000 and remote port 8888 matches an
            // accepted socket whose remote port is 51000 and local port is 8888.
            if (tagged == socket || (tagged.getLocalPort() == socket.getPort() && tagged.getPort() == socket.getLocalPort()
                    && tagged.getLocalAddress().equals(socket.getInetAddress()))) {
                return ((Map) entry.getValue()).get(name);
            }
        }
        // Also null when no tagged socket matches, just as for a name that was never set.
        return null;
    }
}
