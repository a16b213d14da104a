/*
 * Exercises the SOCKS side on loopback, first with SocksClient against a hand-run server that
 * answers with another version. The other two tests reach a SocksProxyServer through the JDK's
 * SOCKS Proxy support. A port set as transparent HTTP must have its requests parsed and reported
 * as transactions. Any other port must have its bytes relayed unchanged to an echo server. Each
 * test gets a listening SocksProxyServer from start() and stops it in stop().
 */
package com.xk72.proxy.socks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SocksProxyServerTest {

    private final SocksProxyServer socks = new SocksProxyServer();
    /**
     * JDK proxy descriptor for the SOCKS server; connections opened with it do the SOCKS handshake
     * themselves.
     */
    private Proxy proxy;

    @BeforeEach
    void start() throws Exception {
        socks.listen(new InetSocketAddress("127.0.0.1", 0));
        proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socks.getListenPort()));
    }

    @AfterEach
    void stop() throws Exception {
        socks.stop();
    }

    @Test
    void clientClosesItsSocketWhenTheProxyAnswersAnotherVersion() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocksClient client = new SocksClient(server.getInetAddress(), server.getLocalPort());
            // connect runs on another thread because it blocks on the handshake answered below;
            // its IOException is wrapped so the future completes exceptionally.
            CompletableFuture<?> connect = CompletableFuture.runAsync(() -> {
                try {
                    client.connect("http", "localhost", 80);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            try (Socket s = server.accept()) {
                // The timeout turns a client that never closes into a failure instead of a hang.
                s.setSoTimeout(5000);
                // Answers with version byte 4, which the client must reject, so get() throws.
                s.getOutputStream().write(new byte[] { 4, 0 });
                assertThrows(ExecutionException.class, connect::get);
                // Reads past up to 3 bytes the client sent; the next read must then hit end of
                // stream, showing the client closed its socket.
                s.getInputStream().readNBytes(3);
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    @Test
    void socks5ConnectionToTransparentHttpPortIsHandledAsHttp() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] body = ("seen " + ex.getRequestURI()).getBytes(StandardCharsets.ISO_8859_1);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        BlockingQueue<ProxyEvent> done = new LinkedBlockingQueue<>();
        socks.addListener(new ProxyAdapter() {
            public void transactionComplete(ProxyEvent e) { done.add(e); }
        });
        // Only connections to the origin's port are handled as HTTP; other ports are relayed.
        socks.setTransparentHttpPorts(new int[] { origin.getAddress().getPort() });
        try {
            HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/via-socks").openConnection(proxy);
            assertEquals("seen /via-socks", new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
            ProxyEvent e = done.poll(5, TimeUnit.SECONDS);
            // The event carries the request's path and the origin's port, showing the request was
            // parsed as HTTP.
            assertEquals("/via-socks", e.getPath());
            assertEquals(origin.getAddress().getPort(), e.getPort());
        } finally {
            origin.stop(0);
        }
    }

    @Test
    void socks5ConnectionToOtherPortIsRelayed() throws Exception {
        // An echo server on a port not marked as HTTP, so the SOCKS server must relay bytes as
        // they are.
        try (ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    s.getOutputStream().write(("echo " + line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            t.start();
            try (Socket s = new Socket(proxy)) {
                // Connecting through the SOCKS descriptor makes the socket do the SOCKS handshake
                // before any data.
                s.connect(new InetSocketAddress("127.0.0.1", echo.getLocalPort()));
                // Auto-flush sends the line at once; the echo thread answers after reading exactly
                // one line.
                new PrintWriter(s.getOutputStream(), true).println("ping");
                assertEquals("echo ping", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
        }
    }
}
