/*
 * Runs a ProxyServer on a loopback port in front of a JDK HttpServer that answers every path with
 * 32 KiB of zero bytes, and drives it through HttpURLConnection. The tests cover the paused state
 * after stop, routing through a second ProxyServer set up as the external proxy for HTTP and HTTPS
 * with localhost bypassed, and throttling. fetch() opens a new connection per call and returns its
 * time, which the throttling test compares.
 */
package com.xk72.proxy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.ExternalProxyRegistry;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProxyServerTest {

    private HttpServer origin;
    /**
     * One per test instance; start() makes it listen and stop() stops it after each test.
     */
    private final ProxyServer proxy = new ProxyServer();

    @BeforeEach
    void start() throws Exception {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] body = new byte[32 * 1024];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        proxy.listen(new InetSocketAddress("127.0.0.1", 0));
    }

    @AfterEach
    void stop() throws Exception {
        proxy.stop();
        origin.stop(0);
    }

    /** Fetches the host's page through the proxy on a new connection; returns the milliseconds taken. */
    private long fetch(String host) throws Exception {
        long start = System.nanoTime();
        HttpURLConnection c = (HttpURLConnection)new URL("http://" + host + ":" + origin.getAddress().getPort() + "/").openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getListenPort())));
        // Asks the proxy to close after the answer, so each fetch uses a new connection.
        c.setRequestProperty("Proxy-Connection", "close");
        assertEquals(200, c.getResponseCode());
        assertEquals(32 * 1024, c.getInputStream().readAllBytes().length);
        return (System.nanoTime() - start) / 1000000L;
    }

    @Test
    void pausedOnlyWhenNotListening() throws Exception {
        assertFalse(proxy.isPaused());
        proxy.stop();
        assertTrue(proxy.isPaused());
    }

    @Test
    void upstreamProxyUsedExceptForBypassedHost() throws Exception {
        ProxyServer upstream = new ProxyServer();
        List<String> seen = new CopyOnWriteArrayList<>();
        upstream.addListener(new ProxyAdapter() {
            public void transactionComplete(ProxyEvent e) { seen.add(e.getHost()); }
        });
        upstream.listen(new InetSocketAddress("127.0.0.1", 0));
        try {
            MutableExternalProxyConfigurationImpl http = new MutableExternalProxyConfigurationImpl();
            http.setActive(true);
            http.setHost("127.0.0.1");
            http.setPort(upstream.getListenPort());
            ExternalProxyRegistry registry = new ExternalProxyRegistry();
            // The same upstream serves plain HTTP requests and CONNECT tunnels.
            registry.setConfigsByName(Map.of("http", http, "https", http));
            // Hosts in this list bypass the upstream proxy.
            registry.setConfigList(List.of("localhost"));
            proxy.setConfiguration(registry);

            // This fetch goes through upstream; the localhost fetch goes direct, so upstream never
            // sees localhost.
            fetch("127.0.0.1");
            fetch("localhost");
            // a tunnel is opened through the upstream proxy with its own CONNECT
            try (Socket s = new Socket("127.0.0.1", proxy.getListenPort())) {
                s.getOutputStream().write(("CONNECT 127.0.0.1:" + origin.getAddress().getPort() + " HTTP/1.1\r\n\r\nGET / HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                String response = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                // The proxy's own "Connection established" answer is followed directly by the
                // origin's answer to the tunnelled GET.
                assertTrue(response.startsWith("HTTP/1.0 200 Connection established\r\n\r\nHTTP/1.1 200 "), response);
            }
            // Gives upstream time to report the tunnel's completion before the list is checked.
            Thread.sleep(200);
            // Exactly two entries, the first fetch and the tunnel; a localhost entry would mean
            // the bypass was not applied.
            assertEquals(List.of("127.0.0.1", "127.0.0.1"), seen);
        } finally {
            upstream.stop();
        }
    }

    @Test
    void throttlingSlowsTransfer() throws Exception {
        // 256 kbit/s moves the 32 KiB body in about a second
        proxy.setThrottle(null, 256, 256, 100, 100, 0, 1500);
        proxy.setThrottled(true);
        long throttled = fetch("127.0.0.1");
        proxy.setThrottled(false);
        long plain = fetch("127.0.0.1");
        // 32 KiB is 262144 bits, about one second at 256 kbit/s, so the throttled fetch must take
        // at least 900 ms and over three times the unthrottled one.
        assertTrue(throttled > 3 * plain && throttled >= 900, plain + " ms vs " + throttled + " ms");
    }
}
