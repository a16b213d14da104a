/*
 * Saves response bodies to disk. When a response header arrives for an event the tool is active
 * for, the filter asks for the body to be buffered and decoded, and marks the event with an
 * attribute keyed by itself. When the full response arrives, the marker is removed and the body is
 * written under savePath. Only marked events with a buffer are written, and only once update() has
 * set a save path.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each response body of a matching transaction under the save path, as host/path (with
 * the query), a path ending in "/" as its index.html.
 */
final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter {

    private MirrorTool tool;
    private String savePath;

    MirrorFilter(MirrorTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
        savePath = ((MirrorTool$MirrorConfiguration) configuration).getSavePath();
    }

    public void receivedResponseHeader(ProxyEvent e) {
        if (tool.isActiveFor(e)) {
            e.setBufferResponseBody();
            e.setWantResponseBodyDecoded();
            e.setAttribute(this, Boolean.TRUE);
        }
    }

    public void receivedResponse(ProxyEvent e) {
        // Skips events never marked in receivedResponseHeader, responses with no buffered body,
        // and any time no save path is configured.
        if (e.getAttribute(this) == null || e.getReceivingBuffer() == null || savePath == null) {
            return;
        }
        e.removeAttribute(this);
        // Example: host example.com, port 8080 with default 80, and file /a/b?q=1 give
        // example.com:8080/a/b?q=1. A port of -1, or the default port, adds nothing.
        String name = e.getHost() + (e.getPort() != -1 && e.getPort() != e.getDefaultPort() ? ":" + e.getPort() : "") + e.getFile();
        if (name.endsWith("/")) {
            name = name + "index.html";
        }
        // The name passes through MirrorTool.toSafeFileName before it is resolved under savePath.
        // The parent directories are then created so that nested paths can be written.
        File file = new File(savePath, MirrorTool.toSafeFileName(name, true));
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // The write is bounded by getReceivingBufferLength, not by the size of the array.
                out.write(e.getReceivingBuffer(), 0, e.getReceivingBufferLength());
            } finally {
                out.close();
            }
        } catch (IOException x) {
            // A write failure is only printed to standard error, and the response is left as it
            // was.
            System.err.println("Mirror failed to write " + file + ": " + x);
        }
    }

    public int getOrder() {
        return 200;
    }

}
