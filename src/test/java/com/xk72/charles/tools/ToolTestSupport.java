/*
 * Shared base for the tool tests: start builds and starts a context, origin starts the local HTTP
 * server, tool finds a loaded tool, the get overloads send raw HTTP/1.1 requests over a socket,
 * and recorded polls the recording session until enough transactions are complete. start must run
 * before the single-argument get and before recorded, since both use the context it stores. origin
 * must run before a test reads lastRequest. The origin server is stopped after each test, and each
 * call to start replaces the stored context without stopping the earlier one.
 */
package com.xk72.charles.tools;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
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
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Starts a context as the program does (tools from init.properties), with its configuration file
 * in a temporary folder and the proxy on a free port, and an origin server on 127.0.0.1 that
 * answers "hello PATH?QUERY X-Added" with caching headers and remembers the last request headers.
 */
public abstract class ToolTestSupport {
    @TempDir
    public File dir;
    public HttpServer origin;
    public volatile Headers lastRequest;
    private CharlesContext ctx;

    public CharlesContext start() throws IOException {
        // Set before init so the new context's configuration file lives in the per-test temporary
        // folder.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        CharlesContext c = new CharlesContext() {
        };
        c.init();
        // A port free at this moment, set before start so the proxy listens there rather than on
        // its configured port.
        c.getConfiguration().getProxyConfiguration().setPort(freePort());
        CharlesContext.setInstance(c);
        c.start();
        // Every test starts with an empty recording session.
        c.getProxyManager().setRecordingSession(new Session());
        ctx = c;
        return c;
    }

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port; the socket is closed again on
        // return.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The loaded tool of that class. */
    public static <T> T tool(CharlesContext ctx, Class<T> type) {
        for (Object t : ctx.getAllTools()) {
            // Returns the first tool that is an instance of the class, subclasses included.
            if (type.isInstance(t)) return type.cast(t);
        }
        throw new AssertionError("tool not loaded: " + type);
    }

    public int origin() throws IOException {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", x -> {
            // Written on the server's thread and read by the test thread, which is why the field
            // is volatile.
            lastRequest = x.getRequestHeaders();
            String query = x.getRequestURI().getRawQuery();
            // getFirst yields null when the request has no X-Added header, and that appears as the
            // text "null"; the raw query keeps its percent-encoding.
            byte[] body = ("hello " + x.getRequestURI().getPath() + (query != null ? "?" + query : "") + " " + x.getRequestHeaders().getFirst("X-Added")).getBytes(StandardCharsets.ISO_8859_1);
            x.getResponseHeaders().add("ETag", "\"1\"");
            x.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2001 00:00:00 GMT");
            x.getResponseHeaders().add("Content-Type", "text/plain");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        origin.start();
        return origin.getAddress().getPort();
    }

    @AfterEach
    public void stopOrigin() {
        if (origin != null) origin.stop(0);
    }

    /** Sends a GET with the extra header lines to the port and returns head, blank line and body. */
    public static String get(int port, String target, String host, String headers) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write(("GET " + target + " HTTP/1.1\r\nHost: " + host + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            StringBuilder answer = new StringBuilder();
            int length = -1;
            boolean chunked = false;
            // Reads header lines up to the blank line, noting Content-Length and chunked
            // Transfer-Encoding.
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                answer.append(line).append("\r\n");
                String lower = line.toLowerCase();
                if (lower.startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) chunked = true;
            }
            answer.append("\r\n");
            if (chunked) {
                // Each chunk size is in hex, so "1a" means 26 bytes; after the data, readLine
                // consumes the trailing CRLF, and a size of 0 ends the body.
                for (int n; (n = Integer.parseInt(readLine(in).trim(), 16)) > 0; readLine(in)) {
                    answer.append(new String(in.readNBytes(n), StandardCharsets.ISO_8859_1));
                }
            } else {
                // Without a length, the body runs to the end of the stream, which Connection:
                // close makes finite.
                answer.append(new String(length >= 0 ? in.readNBytes(length) : in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            return answer.toString();
        } catch (IOException e) {
            // Refused connections, timeouts after 10 s and other I/O errors all come back as an
            // empty string.
            return "";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        // Drops carriage returns, so both CRLF and a bare LF end a line.
        for (int c; (c = in.read()) != '\n'; ) {
            // Returns null only at end of stream with nothing read; a last line without a newline
            // is still returned.
            if (c == -1) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** A GET of the absolute URL through the proxy. */
    public String get(String url, String headers) throws IOException {
        // Proxy form: the absolute URL is the request target, and its authority, the host plus any
        // port, becomes the Host header.
        return get(ctx.getProxyManager().getActiveHTTPPort(), url, new java.net.URL(url).getAuthority(), headers);
    }

    /** The recorded transactions once n of them are complete (waits up to 5 s). */
    public List<Transaction> recorded(int n) throws InterruptedException {
        for (int i = 0; ; i++) {
            TransactionCollector c = new TransactionCollector();
            c.collectNode(ctx.getProxyManager().getRecordingSession());
            List<Transaction> all = c.getCollected();
            // Gives up after 100 polls of 50 ms, about 5 s, and returns whatever it has so that
            // the caller's assertions report the shortfall.
            if (all.size() >= n && all.stream().allMatch(t -> t.getStatus() >= ProxyEvent.STATUS_COMPLETE) || i == 100) return all;
            Thread.sleep(50);
        }
    }
}
