/*
 * Drives ProxyManager through a running context and a local origin server, with each test changing
 * one setting and watching its effect on real traffic. The tests cover host ignoring and the
 * transaction cap, the client access list, bandwidth throttling, forwarding through an upstream
 * proxy, and a reconfigure that cannot bind its new port. Settings are edited on the context's
 * configuration objects. Some tests then push them to the manager with applyAccessControlSettings,
 * applyExternalProxySettings, setThrottling or reconfigure.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProxyManagerTest extends ProxyTestSupport {

    @Test
    void ignoredHostIsNotRecordedAndOldestGoBeyondMaximum() throws Exception {
        CharlesContext ctx = start();
        RecordingConfiguration rc = ctx.getConfiguration().getRecordingConfiguration();
        rc.getIgnoreHosts().add(new DefaultLocationPattern("localhost"));
        // With a cap of 2 and three recorded requests /r1 to /r3, the oldest one, /r1, is dropped,
        // and /r2 and /r3 remain.
        rc.setMaxTransactions(2);
        int proxy = ctx.getProxyManager().getActiveHTTPPort();
        int port = origin();

        assertTrue(get(proxy, "http://localhost:" + port + "/ignored").endsWith("hello"));
        for (int i = 1; i <= 3; i++) {
            get(proxy, "http://127.0.0.1:" + port + "/r" + i);
        }
        Session session = ctx.getProxyManager().getRecordingSession();
        List<Transaction> all = complete(session, 2);
        assertEquals(2, all.size());
        assertEquals(1, session.size());
        assertEquals("127.0.0.1", ((Host) session.getChildren().get(0)).getHostName());
        // Sorting makes the check independent of the order in which the collector returns
        // transactions.
        assertEquals(List.of("/r2", "/r3"), all.stream().map(Transaction::getPath).sorted().toList());
    }

    @Test
    void clientOutsideTheAccessListIsRefused() throws Exception {
        CharlesContext ctx = start();
        int proxy = ctx.getProxyManager().getActiveHTTPPort();
        InetAddress own = null;
        // Takes the last non-loopback IPv4 address of any interface, and the test is skipped when
        // there is none.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(ni.getInetAddresses()))
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) own = a;
        Assumptions.assumeTrue(own != null, "no non-loopback address to connect from");
        int port = origin();
        String url = "http://127.0.0.1:" + port + "/x";

        // A refused client gets either a failed connection or no body, and getFrom turns an
        // IOException into an empty string, so both count as refused.
        assertFalse(getFrom(own, proxy, url).contains("hello"));
        ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().add(new IPRange(own.getHostAddress()));
        // The added range takes effect through applyAccessControlSettings on the same running
        // listener, and the retry is then answered.
        ctx.getProxyManager().applyAccessControlSettings();
        assertTrue(getFrom(own, proxy, url).endsWith("hello"));
    }

    /** A GET through the proxy, connecting to it at the given local address. */
    static String getFrom(InetAddress address, int proxyPort, String url) throws IOException {
        // Connecting to the proxy at the machine's non-loopback address makes the client appear to
        // come from that address rather than from loopback.
        try (Socket s = new Socket(address, proxyPort)) {
            return get(s, url);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    void throttlingSlowsTransfers() throws Exception {
        CharlesContext ctx = start();
        ThrottlingConfiguration$ThrottleSetting s = new ThrottlingConfiguration$ThrottleSetting();
        s.setBandwidthDown(256); // 32 KiB/s
        s.setLatency(0);
        // configure only stores the setting, and throttling stays off until setThrottling(true)
        // below, so the first timed transfer runs at full speed.
        ctx.getConfiguration().getThrottlingConfiguration().configure(s);
        int proxy = ctx.getProxyManager().getActiveHTTPPort();
        String url = "http://127.0.0.1:" + origin() + "/big";

        get(proxy, url); // warms up
        long t0 = System.nanoTime();
        // The body after the blank line must be the full 32 KiB, and ISO-8859-1 maps each byte to
        // one char, so the string length equals the byte count.
        assertEquals(32 * 1024, get(proxy, url).split("\r\n\r\n", 2)[1].length());
        long plain = System.nanoTime() - t0;
        ctx.getProxyManager().setThrottling(true);
        t0 = System.nanoTime();
        assertEquals(32 * 1024, get(proxy, url).split("\r\n\r\n", 2)[1].length());
        long throttled = System.nanoTime() - t0;
        // At 32 KiB/s the 32 KiB body takes about a second, so the throttled time must exceed half
        // a second and also four times the plain time.
        assertTrue(throttled > 4 * plain && throttled > 500_000_000L, plain + " / " + throttled);
    }

    @Test
    void upstreamProxyCarriesTheTraffic() throws Exception {
        CharlesContext ctx = start();
        // A one-shot upstream proxy on loopback: its thread accepts a single connection, keeps the
        // request line, skips headers up to the blank line, and answers with the 8-byte body
        // "upstream".
        try (ServerSocket upstream = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String[] firstLine = new String[1];
            Thread t = new Thread(() -> {
                try (Socket c = upstream.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                    firstLine[0] = in.readLine();
                    while (!in.readLine().isEmpty()) { }
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nupstream".getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            t.start();
            ExternalProxyConfiguration epc = ctx.getConfiguration().getExternalProxyConfiguration();
            ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl http = epc.getConfiguration("http");
            // The http entry is switched on and pointed at the fake upstream, the feature is
            // enabled, and applyExternalProxySettings pushes this to the running manager.
            http.setActive(true);
            http.setHost("127.0.0.1");
            http.setPort(upstream.getLocalPort());
            epc.setEnabled(true);
            ctx.getProxyManager().applyExternalProxySettings();

            // Names in the .invalid domain never resolve, so only the upstream can produce this
            // answer.
            String answer = get(ctx.getProxyManager().getActiveHTTPPort(), "http://origin.invalid/via");
            // Joining the thread makes its write to firstLine visible here before it is checked.
            t.join(5000);
            assertTrue(answer.endsWith("upstream"), answer);
            // The upstream must receive the full URL in the request line, the form sent to a
            // proxy.
            assertEquals("GET http://origin.invalid/via HTTP/1.1", firstLine[0]);
        }
    }

    @Test
    void reconfigureReportsAPortInUseAndKeepsTheListener() throws Exception {
        CharlesContext ctx = start();
        int before = ctx.getProxyManager().getActiveHTTPPort();
        // The socket is held open so the port stays taken while reconfigure tries it; reconfigure
        // must report false, and the old listener must keep its port.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ctx.getConfiguration().getProxyConfiguration().setPort(taken.getLocalPort());
            assertFalse(ctx.getProxyManager().reconfigure());
        }
        assertEquals(before, ctx.getProxyManager().getActiveHTTPPort());
    }
}
