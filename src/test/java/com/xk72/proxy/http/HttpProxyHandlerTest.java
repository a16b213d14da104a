package com.xk72.proxy.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.ProxyServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpProxyHandlerTest {

    private HttpServer origin;
    private ProxyServer proxy;
    private final BlockingQueue<ProxyEvent> done = new LinkedBlockingQueue<>();
    private final Map<ProxyEvent, List<Integer>> stages = Collections.synchronizedMap(new WeakHashMap<>());

    @BeforeEach
    void start() throws Exception {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            // "/chunked" answers without a length, so the response is chunked
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        proxy = new ProxyServer();
        proxy.addListener(new ProxyAdapter() {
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
    }

    private HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection)new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getListenPort())));
    }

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
        ProxyEvent e = done.poll(5, TimeUnit.SECONDS);
        assertEquals(ProxyEvent.STATUS_COMPLETE, e.getStatus(), "transaction failed: " + e.getException());
        List<Integer> s = new ArrayList<>(stages.get(e));
        List<Integer> sorted = new ArrayList<>(s);
        Collections.sort(sorted);
        assertEquals(sorted, s, "stages out of order");
        assertTrue(s.containsAll(List.of(0, 5, 10, 20, 40, 50, 60, 70, 80)), s.toString());
        return e;
    }

    @Test
    void getAndPostThroughProxyWithKeepAliveAndChunking() throws Exception {
        assertEquals("GET /a?x=1 ", send("/a?x=1", null, false));
        ProxyEvent get = completed();
        assertEquals("GET", get.getMethod());
        assertEquals("/a?x=1", get.getFile());
        assertEquals(200, ((HttpFields)get.getResponseHeader()).getStatus());

        assertEquals("POST /chunked hello body", send("/chunked", "hello body", true));
        ProxyEvent post = completed();
        assertTrue(stages.get(post).contains(30));
        assertEquals("chunked", post.getRequestHeader().getField("Transfer-Encoding"));
        assertEquals("chunked", post.getResponseHeader().getField("Transfer-Encoding"));

        assertEquals("POST /b 12345", send("/b", "12345", false));
        ProxyEvent fixed = completed();
        assertEquals(5, fixed.getRequestSize());
        // the client kept one connection to the proxy for all three
        assertEquals(get.getClientPort(), post.getClientPort());
        assertEquals(get.getClientPort(), fixed.getClientPort());
    }

    @Test
    void unknownHostAnswersErrorPage() throws Exception {
        HttpURLConnection c = open("http://no-such-host.invalid/");
        assertEquals(503, c.getResponseCode());
        String page = new String(c.getErrorStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(page.contains("Unknown Host"), page);
        assertEquals(ProxyEvent.STATUS_EXCEPTION, done.poll(5, TimeUnit.SECONDS).getStatus());
    }
}
