/*
 * Shared by the proxy tests. start builds and starts a context whose configuration file is in a
 * JUnit temporary folder, origin runs a small HTTP server, get speaks raw HTTP to the proxy, and
 * complete polls a session until its transactions finish. Requests go over plain sockets, so the
 * exact bytes of the head and the body can be checked.
 */
package com.xk72.charles;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;


/**
 * Starts a context, an origin server on 127.0.0.1, and talks to the proxy.
 */
abstract class ProxyTestSupport {
    /**
     * A new folder for each test, where the configuration files are written.
     */
    @TempDir
    File dir;
    HttpServer origin;
    /**
     * Holds the last message the context passed to status.
     */
    String status;

    /** Starts a context whose configuration file is in the temporary folder, on a free port. */
    CharlesContext start() throws IOException {
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        // The anonymous subclass overrides status to keep each message for assertions.
        CharlesContext ctx = new CharlesContext() {
            public void status(String s) {
                status = s;
            }
        };
        ctx.init();
        // Port 0 lets the system pick a free port, and the socket is closed at the end of the
        // block, before start binds the proxy to that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ctx.getConfiguration().getProxyConfiguration().setPort(s.getLocalPort());
        }
        CharlesContext.setInstance(ctx);
        ctx.start();
        return ctx;
    }

    /** An HTTP server on 127.0.0.1 answering "hello" or, for /big, 32 KiB. */
    int origin() throws IOException {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", x -> {
            // /big gets 32 KiB of zero bytes, which the throttling test times, and any other path
            // gets "hello".
            byte[] body = x.getRequestURI().getPath().equals("/big") ? new byte[32 * 1024] : "hello".getBytes(StandardCharsets.US_ASCII);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        origin.start();
        return origin.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        // origin is null when a test never started a server.
        if (origin != null) origin.stop(0);
    }

    /** Sends a GET for the URL to the proxy and returns the answer: head, blank line and body. */
    static String get(int proxyPort, String url) throws IOException {
        try (Socket s = new Socket("127.0.0.1", proxyPort)) {
            return get(s, url);
        }
    }

    static String get(Socket s, String url) throws IOException {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        // The request line carries the full URL, the form a proxy expects. Connection: close makes
        // the far end close the stream after one answer.
        out.write(("GET " + url + " HTTP/1.1\r\nHost: " + new URL(url).getAuthority() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = s.getInputStream();
        StringBuilder head = new StringBuilder();
        int length = -1;
        for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
            head.append(line).append("\r\n");
            // "content-length:" is 15 characters long, so for "Content-Length: 5" substring(15)
            // gives " 5" and trim gives 5.
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        // Without a Content-Length, the body runs until the connection closes, which Connection:
        // close brings about.
        byte[] body = length >= 0 ? in.readNBytes(length) : in.readAllBytes();
        // The result is the head lines, a blank line and then the body, so callers split on the
        // first "\r\n\r\n" to get the body.
        return head + "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        // Reads one byte at a time so that nothing past the head is buffered away from the body
        // read that follows; '\r' is dropped and '\n' ends the line.
        for (int c; (c = in.read()) != '\n'; ) {
            // At end of stream a partial line is still returned, and null is returned only when no
            // byte was read.
            if (c == -1) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** The session's transactions once n of them are complete (waits up to 5 s). */
    static List<Transaction> complete(Session session, int n) throws InterruptedException {
        for (int i = 0; ; i++) {
            // A new collector is used on each pass, since the session keeps changing while the
            // proxy works.
            TransactionCollector c = new TransactionCollector();
            c.collectNode(session);
            List<Transaction> all = c.getCollected();
            // && binds tighter than ||, so this returns once at least n transactions are all
            // complete, or on pass 100 (about 5 s at 50 ms each) with whatever is there.
            if (all.size() >= n && all.stream().allMatch(t -> t.getStatus() >= ProxyEvent.STATUS_COMPLETE) || i == 100) return all;
            Thread.sleep(50);
        }
    }

}
