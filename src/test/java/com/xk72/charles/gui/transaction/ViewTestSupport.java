/*
 * Builds a Charles context whose configuration file sits in the given folder and makes it the
 * current instance. In proxy mode it also picks a free port, starts the proxy, records into a
 * fresh session, and starts a local HttpServer that logs each request in received and answers "got
 * " plus the body. Tests call send to push a raw HTTP/1.1 request through the proxy to that
 * origin, complete to poll the session until the transactions finish, and close to stop the
 * origin. The static helpers build a finished transaction without any network, and search Swing
 * trees.
 */
package com.xk72.charles.gui.transaction;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTabbedPane;

/**
 * A context with its configuration in a temporary folder, optionally with the proxy running and an
 * origin server on 127.0.0.1 that records what reaches it; helpers to find Swing components.
 */
public class ViewTestSupport implements AutoCloseable {
    public final CharlesContext ctx;
    /**
     * Null unless built with proxy, like origin; url and send both read origin, so they need proxy
     * mode.
     */
    public Session recording;
    public HttpServer origin;
    /** Each request the origin saw: "METHOD URI|X-Edited header|body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private ViewTestSupport(File dir, boolean proxy) throws Exception {
        // The configuration path is set before the context is created and initialised, and the
        // context then replaces the global instance.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        ctx = new CharlesContext() {};
        ctx.init();
        CharlesContext.setInstance(ctx);
        if (proxy) {
            // Binding port 0 lets the system choose a free port; the socket closes at the end of
            // the block, before the proxy is started on that number.
            try (ServerSocket s = new ServerSocket(0)) {
                ctx.getConfiguration().getProxyConfiguration().setPort(s.getLocalPort());
            }
            // Starts only after setPort, so the proxy listens on the port just chosen.
            ctx.start();
            recording = new Session();
            ctx.getProxyManager().setRecordingSession(recording);
            // Port 0 picks a free port, and backlog 0 uses the system default.
            origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            origin.createContext("/", x -> {
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                // A POST of "x=1" to /r with no X-Edited header is logged as "POST /r|null|x=1",
                // because getFirst gives null and concatenation prints it.
                received.add(x.getRequestMethod() + " " + x.getRequestURI() + "|" + x.getRequestHeaders().getFirst("X-Edited") + "|" + body);
                byte[] answer = ("got " + body).getBytes(StandardCharsets.ISO_8859_1);
                x.getResponseHeaders().add("Content-Type", "text/plain");
                // A fixed length makes the server send a Content-Length; for body "x=1" the answer
                // "got x=1" is 7 bytes.
                x.sendResponseHeaders(200, answer.length);
                x.getResponseBody().write(answer);
                x.close();
            });
            origin.start();
        }
    }

    public static ViewTestSupport context(File dir) throws Exception {
        return new ViewTestSupport(dir, false);
    }

    public static ViewTestSupport proxy(File dir) throws Exception {
        return new ViewTestSupport(dir, true);
    }

    /**
     * Stops the origin at once with no grace delay; a context built without proxy has no origin,
     * so nothing happens.
     */
    public void close() {
        if (origin != null) {
            origin.stop(0);
        }
    }

    public String url(String file) {
        return "http://127.0.0.1:" + origin.getAddress().getPort() + file;
    }

    /** Sends a request for the origin URL through the proxy and returns the whole answer. */
    public String send(String method, String file, String contentType, String body) throws Exception {
        int port = ctx.getConfiguration().getProxyConfiguration().getPort();
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            // The request line carries the absolute URL, as a request to a proxy does; Connection:
            // close asks for one answer per socket.
            String head = method + " " + url(file) + " HTTP/1.1\r\nHost: 127.0.0.1:" + origin.getAddress().getPort() + "\r\nConnection: close\r\n";
            if (body != null) {
                // Content-Length counts chars, which equals the byte count only because ISO-8859-1
                // writes each char up to U+00FF as one byte.
                head += "Content-Type: " + contentType + "\r\nContent-Length: " + body.length() + "\r\n";
            }
            OutputStream out = s.getOutputStream();
            out.write((head + "\r\n" + (body != null ? body : "")).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // The answer ends after Content-Length bytes of body, whether or not the proxy closes.
            InputStream in = s.getInputStream();
            StringBuilder answer = new StringBuilder();
            int length = -1;
            // Reads header lines until the blank one, keeping each with CRLF; substring(15) skips
            // the 15 characters of "content-length:", so "Content-Length: 7" yields 7.
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                answer.append(line).append("\r\n");
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            // Without a Content-Length the body runs to end of stream; readNBytes returns fewer
            // bytes if the stream ends early.
            byte[] content = length >= 0 ? in.readNBytes(length) : in.readAllBytes();
            return answer + "\r\n" + new String(content, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Reads byte by byte up to LF and drops every CR; at end of stream it returns what it has, so
     * an empty result also ends the header loop.
     */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c != -1; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The session's transactions once at least n are complete (waits up to 10 s). */
    public static List<Transaction> complete(Session session, int n) throws InterruptedException {
        // Polls every 50 ms; && binds tighter than ||, so at i == 200 (about 10 s) the list is
        // returned as it stands, even if short or unfinished.
        for (int i = 0; ; i++) {
            TransactionCollector c = new TransactionCollector();
            c.collectNode(session);
            List<Transaction> all = c.getCollected();
            if (all.size() >= n && all.stream().allMatch(t -> t.getStatus() >= 80) || i == 200) {
                return all;
            }
            Thread.sleep(50);
        }
    }

    /** A completed GET of http://127.0.0.1/FILE answered with the given type and body. */
    public static Transaction transaction(String file, String contentType, byte[] body) throws Exception {
        Transaction t = new Transaction();
        t.setProtocol("http");
        t.setHost("127.0.0.1");
        t.setPort(-1);
        t.setMethod("GET");
        t.setFile(file);
        t.setProtocolVersion("HTTP/1.1");
        t.setRequestHeader(HttpFields.parse("GET " + file + " HTTP/1.1\nHost: 127.0.0.1\n"));
        t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: " + contentType + "\nContent-Length: " + body.length + "\n"));
        t.setResponseBody(body);
        t.setResponseSize(body.length);
        t.setStartTime(1000);
        t.setResponseTime(1100);
        t.setEndTime(1300);
        // Status 80 is the lowest value complete treats as finished.
        t.setStatus(80);
        return t;
    }

    /** The first component below root (root included) of the type that passes the test. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // Depth-first, root before its children and children in order; returns null when nothing
        // matches.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    public static void select(JTabbedPane tabs, String title) {
        tabs.setSelectedIndex(tabs.indexOfTab(title));
    }
}
