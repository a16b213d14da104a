/*
 * Integration tests that run a local HTTPS origin with a freshly generated self-signed certificate
 * and drive several proxy servers against it over real loopback sockets. The setup writes the key
 * and certificate to a temporary PKCS12 file and installs that file as the JVM-wide default trust
 * store. It then starts the origin and records the DER bytes of the certificate the origin
 * presents. Each test starts a proxy through record, which queues its finished and failed
 * transaction events, and reaches the origin through that proxy with a client built by tls. The
 * client compares the certificate it sees with the recorded one. The static origin and originCert
 * are shared by every test and are set once before any test runs.
 */
package com.xk72.proxy.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.reverse.ReverseProxyServer;
import com.xk72.proxy.server.ProxyServer;
import com.xk72.proxy.socks.SocksProxyServer;
import com.xk72.proxy.ssl.server.SslProxyServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SslHttpProxyHandlerTest {

    /**
     * Listens on an ephemeral port, so tests read the real port through getAddress().getPort()
     * rather than a constant.
     */
    private static HttpsServer origin;
    /**
     * DER encoding of the certificate seen on a direct connection. Tests compare against it to
     * tell a relayed handshake (same bytes) from one the proxy answered itself (different bytes).
     */
    private static byte[] originCert;
    /**
     * One password protects the key entry and the PKCS12 file, and is also given to the trust
     * store property, so all three must stay equal.
     */
    private static final char[] PASSWORD = "secret".toCharArray();

    /**
     * Runs once before all tests. It builds the key pair and certificate, publishes the trust
     * store, starts the origin and captures its certificate, in that order, since the capture
     * needs a running server.
     */
    @BeforeAll
    static void startOrigin() throws Exception {
        // a self-signed server certificate, which the proxy's own TLS client is made to trust
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // An X.509 v1 certificate carries no extensions, so the name localhost appears only in the
        // subject CN.
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        // Issuer and subject are the same name, so the certificate is self-signed by the key in
        // the next lines.
        generator.setIssuerDN(new X500Principal("CN=localhost"));
        generator.setSubjectDN(new X500Principal("CN=localhost"));
        // 86400000 ms is 24 hours, so the certificate is valid from a day before to a day after
        // the start and stays current for the whole run.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSA");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty keystore; setKeyEntry on a keystore that was never
        // loaded throws KeyStoreException.
        store.load(null, null);
        // The chain is just the one self-signed certificate, generated and signed on the spot with
        // the private key.
        store.setKeyEntry("server", keys.getPrivate(), PASSWORD, new Certificate[] { generator.generate(keys.getPrivate()) });
        File trust = File.createTempFile("trust", ".p12");
        trust.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trust)) {
            store.store(out, PASSWORD);
        }
        // These properties affect the whole JVM and take effect only if set before the default
        // SSLContext is first created, so this setup must run before anything initialises it.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers mean the origin uses the defaults and does not ask the client for a
        // certificate.
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free ephemeral port; a backlog of 0 leaves the queue length to the system
        // default.
        origin = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        // Echoes the request URI in the body so each test can tell which request reached the
        // origin. For example, GET /plain yields "secret /plain", 13 bytes; ISO-8859-1 keeps the
        // byte count equal to the character count for the declared length.
        origin.createContext("/", ex -> {
            byte[] body = ("secret " + ex.getRequestURI()).getBytes(StandardCharsets.ISO_8859_1);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        // A direct TLS connection with no proxy in between, so the captured certificate is the one
        // the origin really serves.
        try (SSLSocket direct = tls(new Socket("127.0.0.1", origin.getAddress().getPort()))) {
            originCert = direct.getSession().getPeerCertificates()[0].getEncoded();
        }
    }

    @AfterAll
    static void stopOrigin() {
        origin.stop(0);
    }

    /**
     * Layers TLS over an already connected socket, using TrustAllManager as the only trust manager
     * rather than the JVM trust store. This lets the caller inspect whichever certificate the peer
     * sends.
     */
    private static SSLSocket tls(Socket plain) throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] { new TrustAllManager() }, null);
        // Names the peer as localhost on the origin's port. autoClose true means closing the
        // returned socket also closes plain.
        SSLSocket s = (SSLSocket)trustAll.getSocketFactory().createSocket(plain, "localhost", origin.getAddress().getPort(), true);
        // An explicit handshake makes the session and peer certificates available as soon as this
        // returns; otherwise the handshake would wait for the first read or write.
        s.startHandshake();
        return s;
    }

    /** CONNECTs through the proxy, then GETs /path over TLS; returns the server certificate seen. */
    private static X509Certificate get(ProxyServer proxy, String path) throws Exception {
        // Opens a plain socket to the proxy, asks it to tunnel to the origin, then runs TLS and
        // one HTTP request over that same socket.
        Socket plain = new Socket("127.0.0.1", proxy.getListenPort());
        // Uses the name localhost, which matches the certificate CN. The empty line ends the
        // request with no headers.
        plain.getOutputStream().write(("CONNECT localhost:" + origin.getAddress().getPort() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        LineInputStream in = new LineInputStream(plain.getInputStream());
        // The reply must be a 200 status line followed at once by a blank line. Anything more
        // would be left in front of the TLS handshake that follows on the same stream.
        assertTrue(in.readLine().contains(" 200 "));
        assertEquals("", in.readLine());
        try (SSLSocket s = tls(plain)) {
            // HTTP/1.0 makes the origin close after one response, so readAllBytes returns at end
            // of stream instead of waiting on a kept-alive connection.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            String response = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            // Checks both the status and the echoed path, proving this exact request was served by
            // the origin.
            assertTrue(response.startsWith("HTTP/1.1 200") && response.endsWith("secret " + path), response);
            return (X509Certificate)s.getSession().getPeerCertificates()[0];
        }
    }

    /**
     * The listener is added before listen, so no event of the test can be missed. Completed and
     * failed transactions go into one queue, and callers tell them apart with getStatus.
     */
    private static BlockingQueue<ProxyEvent> record(ProxyServer proxy) throws Exception {
        BlockingQueue<ProxyEvent> done = new LinkedBlockingQueue<>();
        proxy.addListener(new ProxyAdapter() {
            public void transactionComplete(ProxyEvent e) { done.add(e); }
            public void transactionException(ProxyEvent e) { done.add(e); }
        });
        proxy.listen(new InetSocketAddress("127.0.0.1", 0));
        return done;
    }

    /**
     * A plain ProxyServer should relay the TLS bytes untouched: the client sees the origin's own
     * certificate, and the recorded event is the CONNECT itself with complete status.
     */
    @Test
    void tunnelWithoutInterceptionReachesServer() throws Exception {
        ProxyServer proxy = new ProxyServer();
        BlockingQueue<ProxyEvent> done = record(proxy);
        try {
            assertTrue(Arrays.equals(originCert, get(proxy, "/plain").getEncoded()));
            // poll returns null after 5 seconds without an event, which then fails on getMethod
            // with a NullPointerException rather than an assertion message.
            ProxyEvent connect = done.poll(5, TimeUnit.SECONDS);
            assertEquals("CONNECT", connect.getMethod());
            assertEquals(ProxyEvent.STATUS_COMPLETE, connect.getStatus());
        } finally {
            // Stopping in finally releases the listening port even when an assertion fails.
            proxy.stop();
        }
    }

    /**
     * With interception on, the client should get a different certificate that keeps the subject
     * CN=localhost and is issued under the subject of the keyAlias certificate in the /keystore
     * resource. The first event queued is expected to be the decrypted inner GET, with protocol
     * https and the path including its query.
     */
    @Test
    void interceptionForgesCertificateAndRecordsDecryptedRequest() throws Exception {
        SslProxyServer proxy = new SslProxyServer();
        proxy.setSslInterceptEnabled(true);
        BlockingQueue<ProxyEvent> done = record(proxy);
        try {
            X509Certificate cert = get(proxy, "/inside?q=1");
            assertFalse(Arrays.equals(originCert, cert.getEncoded()));
            assertEquals("CN=localhost", cert.getSubjectX500Principal().getName());
            KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
            ca.load(SslContexts.class.getResourceAsStream("/keystore"), SslContexts.keystorePassword);
            assertEquals(((X509Certificate)ca.getCertificate(SslContexts.keyAlias)).getSubjectX500Principal(), cert.getIssuerX500Principal());
            ProxyEvent inner = done.poll(5, TimeUnit.SECONDS);
            // Passing the event's exception as the message shows the cause if the transaction did
            // not complete.
            assertEquals(ProxyEvent.STATUS_COMPLETE, inner.getStatus(), String.valueOf(inner.getException()));
            assertEquals("https", inner.getProtocol());
            assertEquals("/inside?q=1", inner.getFile());
            assertEquals(200, ((HttpFields)inner.getResponseHeader()).getStatus());
        } finally {
            proxy.stop();
        }
    }

    @Test
    void interceptionRefusesServerWhoseCertificateNamesAnotherHost() throws Exception {
        SslProxyServer proxy = new SslProxyServer();
        proxy.setSslInterceptEnabled(true);
        BlockingQueue<ProxyEvent> done = record(proxy);
        try (Socket plain = new Socket("127.0.0.1", proxy.getListenPort())) {
            // the origin's certificate names localhost, not 127.0.0.1
            plain.getOutputStream().write(("CONNECT 127.0.0.1:" + origin.getAddress().getPort() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            ProxyEvent connect = done.poll(5, TimeUnit.SECONDS);
            assertNotNull(connect);
            assertEquals(ProxyEvent.STATUS_EXCEPTION, connect.getStatus());
        } finally {
            proxy.stop();
        }
    }

    /**
     * The reverse proxy is given the origin's host and port, and the client starts TLS at once
     * with no CONNECT. Seeing the origin's exact certificate shows the bytes are relayed rather
     * than intercepted.
     */
    @Test
    void reverseProxyTunnelsAClientThatStartsWithTls() throws Exception {
        ReverseProxyServer reverse = new ReverseProxyServer();
        reverse.setHost("localhost");
        reverse.setPort(origin.getAddress().getPort());
        // The event queue is not used here; record is called only to register the listener and
        // start listening.
        record(reverse);
        Socket plain = new Socket("127.0.0.1", reverse.getListenPort());
        // A 10-second read timeout makes a stalled relay fail with SocketTimeoutException instead
        // of hanging the test.
        plain.setSoTimeout(10000);
        try (SSLSocket s = tls(plain)) {
            assertTrue(Arrays.equals(originCert, s.getSession().getPeerCertificates()[0].getEncoded()));
            s.getOutputStream().write("GET /direct HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            String response = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(response.endsWith("secret /direct"), response);
        } finally {
            reverse.stop();
        }
    }

    /**
     * The origin's port is declared transparent for the SOCKS proxy, and the client speaks TLS
     * straight through the tunnel. The test expects the recorded event to be a CONNECT with a
     * start time above zero.
     */
    @Test
    void socksTunnelOfAClientThatStartsWithTlsHasItsStartTime() throws Exception {
        SocksProxyServer socks = new SocksProxyServer();
        socks.setTransparentHttpPorts(new int[] { origin.getAddress().getPort() });
        BlockingQueue<ProxyEvent> done = record(socks);
        // Creates an unconnected socket that goes through SOCKS. The connect call that follows
        // performs the SOCKS negotiation to the origin's address.
        Socket plain = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socks.getListenPort())));
        plain.connect(new InetSocketAddress("127.0.0.1", origin.getAddress().getPort()));
        try (SSLSocket s = tls(plain)) {
            s.getOutputStream().write("GET /socks HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).endsWith("secret /socks"));
            ProxyEvent connect = done.poll(5, TimeUnit.SECONDS);
            assertEquals("CONNECT", connect.getMethod());
            assertTrue(connect.getStartTime() > 0);
        } finally {
            socks.stop();
        }
    }
}
