package com.xk72.charles.model;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: a started CharlesContext (configuration in a temporary folder, HTTP port free)
 * recording into a new session, and an origin server on 127.0.0.1 answering "got " + request body.
 */
public final class ProxyRecording implements AutoCloseable {
    public final CharlesContext ctx;
    public final Session recording = new Session();
    public final AtomicInteger hits = new AtomicInteger();
    public final String base;
    private final HttpServer origin;

    public ProxyRecording(File dir) throws IOException {
        // The configuration file sits in the temporary folder, so the user's own settings are
        // neither read nor changed.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        ctx = new CharlesContext() {
        };
        ctx.init();
        // Port 0 lets the system choose an unused port. The socket is closed at once so the proxy
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            ctx.getConfiguration().getProxyConfiguration().setPort(s.getLocalPort());
        }
        CharlesContext.setInstance(ctx);
        ctx.start();
        // A fresh session keeps each test's transactions apart.
        ctx.getProxyManager().setRecordingSession(recording);
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", x -> {
            hits.incrementAndGet();
            // Echoes the body as US-ASCII. For example, "x=1" is answered with "got x=1" and
            // Content-Length 7.
            byte[] body = ("got " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
            x.getResponseHeaders().add("Content-Type", "text/plain");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        origin.start();
        base = "http://127.0.0.1:" + origin.getAddress().getPort();
    }

    /** Sends a request for base + path through the proxy (a POST when body is not null). */
    public String send(String path, String body) throws IOException {
        // Connects to the proxy, not the origin. The absolute URL in the request line makes it a
        // proxy request.
        try (Socket s = new Socket("127.0.0.1", ctx.getProxyManager().getActiveHTTPPort())) {
            s.setSoTimeout(10000);
            String head = (body == null ? "GET " : "POST ") + base + path + " HTTP/1.1\r\nHost: " + base.substring(7) + "\r\nConnection: close\r\n";
            // body.length() counts characters, which equals the byte count only for single-byte
            // ISO-8859-1 text.
            s.getOutputStream().write((head + (body == null ? "\r\n" : "Content-Length: " + body.length() + "\r\n\r\n" + body)).getBytes(StandardCharsets.ISO_8859_1));
            // the proxy may keep the connection open, so the body is read by its Content-Length
            InputStream in = s.getInputStream();
            StringBuilder answer = new StringBuilder();
            // Reads one byte at a time up to the blank line, so no body byte is taken before the
            // length is known.
            for (int c; !answer.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                answer.append((char) c);
            }
            Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(answer);
            // Without a Content-Length the body is read until the connection closes.
            return answer + new String(m.find() ? in.readNBytes(Integer.parseInt(m.group(1))) : in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The session's transactions, in start order, once n of them are complete (waits up to 10 s). */
    public static List<Transaction> complete(Session session, int n) throws InterruptedException {
        // Polls every 50 ms. At i == 200 (about 10 s) it returns whatever it has, finished or not,
        // and the caller's size check catches that.
        for (int i = 0; ; i++) {
            TransactionCollector c = new TransactionCollector();
            c.collectNode(session);
            List<Transaction> all = c.getCollected();
            all.sort(new TransactionStartTimeComparator());
            if (all.size() >= n && all.stream().allMatch(t -> t.getStatus() >= ProxyEvent.STATUS_COMPLETE) || i == 200) return all;
            Thread.sleep(50);
        }
    }

    public void close() {
        // Only the origin server is stopped; the context keeps running.
        origin.stop(0);
    }
}
