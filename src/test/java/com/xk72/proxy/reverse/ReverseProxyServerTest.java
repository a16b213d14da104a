/*
 * Runs a ReverseProxyServer on a loopback port that forwards to a local JDK HttpServer. The first
 * test checks that requests reach the target with the target's Host header and that redirects to
 * the target come back pointing at the local port. The second stops and restarts listening on one
 * fixed address many times, which needs each stop to free the port.
 */
package com.xk72.proxy.reverse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ReverseProxyServerTest {

    @Test
    void forwardsLocalPortToTargetRewritingHostAndRedirects() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int originPort = origin.getAddress().getPort();
        origin.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/old")) {
                // /old redirects to an absolute URL on the origin itself, which the rewrite must
                // turn into the local address.
                ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + originPort + "/new");
                // Length -1 sends the 302 with no body.
                ex.sendResponseHeaders(302, -1);
            } else {
                // Echoes URI and Host, so the test sees the path and query kept and Host set to
                // the target rather than the local port.
                byte[] body = (ex.getRequestURI() + " host=" + ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.ISO_8859_1);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        origin.start();
        ReverseProxyServer reverse = new ReverseProxyServer();
        reverse.setHost("127.0.0.1");
        reverse.setPort(originPort);
        reverse.setRewriteRedirects(true);
        reverse.listen(new InetSocketAddress("127.0.0.1", 0));
        String local = "127.0.0.1:" + reverse.getListenPort();
        try {
            HttpURLConnection c = (HttpURLConnection)new URL("http://" + local + "/page?a=1").openConnection();
            assertEquals("/page?a=1 host=127.0.0.1:" + originPort, new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));

            HttpURLConnection r = (HttpURLConnection)new URL("http://" + local + "/old").openConnection();
            // Redirects are not followed, so the Location header can be read as the proxy sent it.
            r.setInstanceFollowRedirects(false);
            assertEquals(302, r.getResponseCode());
            assertEquals("http://" + local + "/new", r.getHeaderField("Location"));
        } finally {
            reverse.stop();
            origin.stop(0);
        }
    }

    @Test
    void stopLetsGoOfThePortSoTheSameRuleStartsAgain() throws Exception {
        ReverseProxyServer reverse = new ReverseProxyServer();
        reverse.listen(new InetSocketAddress("127.0.0.1", 0));
        // Keeps the port first handed out, so every listen below binds the same address.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", reverse.getListenPort());
        // Any stop that left the port bound would make the next listen fail.
        for (int i = 0; i < 20; i++) {
            reverse.stop();
            reverse.listen(address);
        }
        reverse.stop();
    }
}
