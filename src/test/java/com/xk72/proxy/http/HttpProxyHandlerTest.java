/*
 * Runs a real ProxyServer on a loopback port in front of either a JDK HttpServer origin or a
 * hand-written socket origin, and checks proxied HTTP traffic end to end. A listener records each
 * ProxyEvent's status at every callback and queues each finished or failed transaction, so
 * completed() can wait for the next one and check that its stages arrived in rising order. Clients
 * are either HttpURLConnection through an HTTP Proxy, which can reuse one connection, or
 * exchange(), which writes raw request text and reads until the proxy closes. Each test gets fresh
 * servers from start() and stop().
 */
package com.xk72.proxy.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.server.ProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpProxyHandlerTest {

    private HttpServer origin;
    private ProxyServer proxy;
    private ServerSocket raw;
    /**
     * Filled by transactionComplete and transactionException in completion order; tests poll it to
     * wait for each transaction.
     */
    private final BlockingQueue<ProxyEvent> done = new LinkedBlockingQueue<>();
    /**
     * Status values per event in callback order; weak keys let events drop out once no test holds
     * them, and the synchronized wrappers matter because callbacks may run on proxy threads.
     */
    private final Map<ProxyEvent, List<Integer>> stages = Collections.synchronizedMap(new WeakHashMap<>());

    @BeforeEach
    void start() throws Exception {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            // Echoes method, URI and body so the test sees exactly what the proxy forwarded; for
            // example, POST /b with body 12345 answers "POST /b 12345".
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            // "/chunked" answers without a length, so the response is chunked
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        proxy = new ProxyServer();
        proxy.addListener(new ProxyAdapter() {
            // Stores the status the event has at this callback; completed() later checks that
            // these values only rise.
            void stage(ProxyEvent e) { stages.computeIfAbsent(e, k -> Collections.synchronizedList(new ArrayList<>())).add(e.getStatus()); }
            public void transactionConnect(ProxyEvent e) { stage(e); }
            public void receivedRequestAddress(ProxyEvent e) { stage(e); }
            public void receivedRequestURL(ProxyEvent e) { stage(e); }
            public void receivedRequestHeader(ProxyEvent e) { stage(e); }
            public void receivingRequestBody(ProxyEvent e) { stage(e); }
            public void receivedRequest(ProxyEvent e) { stage(e); }
            public void receivedResponseHeader(ProxyEvent e) { stage(e); }
            public void receivingResponseBody(ProxyEvent e) { stage(e); }
            public void receivedResponse(ProxyEvent e) { stage(e); }
            public void transactionComplete(ProxyEvent e) { stage(e); done.add(e); }
            public void transactionException(ProxyEvent e) { stage(e); done.add(e); }
        });
        proxy.listen(new InetSocketAddress("127.0.0.1", 0));
    }

    @AfterEach
    void stop() throws Exception {
        proxy.stop();
        origin.stop(0);
        if (raw != null) raw.close();
    }

    /** An origin on 127.0.0.1 that answers each request with the reply given for its method and path. */
    private String rawOrigin(Map<String, String> replies) throws Exception {
        // Backlog 5 and one accept loop, so connections are served one at a time; the socket is
        // kept in raw so stop() can close it, which ends the thread.
        raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = raw.accept()) {
                        LineInputStream in = new LineInputStream(s.getInputStream());
                        for (String line; (line = in.readLine()) != null; ) {
                            // Looks up the reply by the request line minus its last word, so "GET
                            // / HTTP/1.1" gives "GET /"; a line with no entry leaves reply null,
                            // the write throws and the loop ends.
                            String reply = replies.get(line.substring(0, line.lastIndexOf(' ')));
                            // Skips the request headers up to the blank line; bodies are never
                            // read, so only bodyless requests fit this origin.
                            while (!in.readLine().isEmpty()) { }
                            s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                        }
                    }
                }
            } catch (Exception e) {
                // the server socket is closed after the test
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + raw.getLocalPort() + "/";
    }

    /** Sends the requests on one connection to the proxy and returns all it answers until it closes. */
    private String exchange(String requests) throws Exception {
        // Reads until the proxy closes, so the last request must ask for a close
        // (Proxy-Connection: close or HTTP/1.0), or the 5-second timeout fails the read.
        try (Socket s = new Socket("127.0.0.1", proxy.getListenPort())) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(requests.getBytes(StandardCharsets.ISO_8859_1));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private String gzipOrigin() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write("plain text".getBytes(StandardCharsets.ISO_8859_1));
        }
        // HEAD and GET share this header with the compressed length, but only GET carries the gzip
        // bytes; ISO-8859-1 maps each byte to one char, so the body survives the String round
        // trip.
        String head = "HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: " + body.size() + "\r\n\r\n";
        return rawOrigin(Map.of("HEAD /", head, "GET /", head + body.toString(StandardCharsets.ISO_8859_1)));
    }

    private HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection)new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getListenPort())));
    }

    /**
     * A null body sends a GET; otherwise setDoOutput turns it into a POST, sent in 4-byte chunks
     * or with a fixed length. Returns the origin's echo.
     */
    private String send(String path, String body, boolean chunked) throws Exception {
        HttpURLConnection c = open("http://127.0.0.1:" + origin.getAddress().getPort() + path);
        if (body != null) {
            c.setDoOutput(true);
            if (chunked) {
                c.setChunkedStreamingMode(4);
            } else {
                c.setFixedLengthStreamingMode(body.length());
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private ProxyEvent completed() throws InterruptedException {
        // If nothing arrives within 5 seconds, e is null and the status check throws, failing the
        // test.
        ProxyEvent e = done.poll(5, TimeUnit.SECONDS);
        assertEquals(ProxyEvent.STATUS_COMPLETE, e.getStatus(), "transaction failed: " + e.getException());
        List<Integer> s = new ArrayList<>(stages.get(e));
        List<Integer> sorted = new ArrayList<>(s);
        Collections.sort(sorted);
        assertEquals(sorted, s, "stages out of order");
        // All these status values must appear; 30 is not among them and is checked separately,
        // only for the POST.
        assertTrue(s.containsAll(List.of(0, 5, 10, 20, 40, 50, 60, 70, 80)), s.toString());
        return e;
    }

    @Test
    void getAndPostThroughProxyWithKeepAliveAndChunking() throws Exception {
        // With no body the echo ends in a trailing space.
        assertEquals("GET /a?x=1 ", send("/a?x=1", null, false));
        ProxyEvent get = completed();
        assertEquals("GET", get.getMethod());
        assertEquals("/a?x=1", get.getFile());
        assertEquals(200, ((HttpFields)get.getResponseHeader()).getStatus());

        // /chunked is answered without a length, so this POST is chunked in both directions
        // through the proxy.
        assertEquals("POST /chunked hello body", send("/chunked", "hello body", true));
        ProxyEvent post = completed();
        assertTrue(stages.get(post).contains(30));
        assertEquals("chunked", post.getRequestHeader().getField("Transfer-Encoding"));
        assertEquals("chunked", post.getResponseHeader().getField("Transfer-Encoding"));

        assertEquals("POST /b 12345", send("/b", "12345", false));
        ProxyEvent fixed = completed();
        // The request size counts only the body: 5 bytes for 12345.
        assertEquals(5, fixed.getRequestSize());
        // the client kept one connection to the proxy for all three
        assertEquals(get.getClientPort(), post.getClientPort());
        assertEquals(get.getClientPort(), fixed.getClientPort());
    }

    @Test
    void headAnswerDeclaringChunkedHasNoBody() throws Exception {
        String url = rawOrigin(Map.of("HEAD /", "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n",
                "GET /", "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nnext"));
        // The HEAD answer declares chunked but carries no body, so the GET's "next" must follow
        // its headers directly and no chunk terminator may appear anywhere.
        String answer = exchange("HEAD " + url + " HTTP/1.1\r\n\r\nGET " + url + " HTTP/1.1\r\nProxy-Connection: close\r\n\r\n");
        assertTrue(answer.endsWith("\r\n\r\nnext"), answer);
        assertFalse(answer.contains("\r\n0\r\n"), answer);
    }

    @Test
    void http10ClientGetsDecodedBodyWithoutChunks() throws Exception {
        // HTTP/1.0 with no keep-alive header, so exchange returns once the proxy closes; the gzip
        // body must arrive decoded to plain text with no chunked framing.
        String answer = exchange("GET " + gzipOrigin() + " HTTP/1.0\r\n\r\n");
        assertTrue(answer.endsWith("\r\n\r\nplain text") && !answer.contains("chunked"), answer);
    }

    @Test
    void http10ClientGetsHeadOfGzipBody() throws Exception {
        String answer = exchange("HEAD " + gzipOrigin() + " HTTP/1.0\r\n\r\n");
        // The answer must end right after its headers, with no body.
        assertTrue(answer.startsWith("HTTP/1.1 200 OK\r\n") && answer.endsWith("\r\n\r\n"), answer);
    }

    @Test
    void unknownHostAnswersErrorPage() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so the proxy's host lookup
        // fails.
        HttpURLConnection c = open("http://no-such-host.invalid/");
        assertEquals(503, c.getResponseCode());
        String page = new String(c.getErrorStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(page.contains("Unknown Host"), page);
        // The failed transaction reaches the queue through transactionException.
        assertEquals(ProxyEvent.STATUS_EXCEPTION, done.poll(5, TimeUnit.SECONDS).getStatus());
    }
}
