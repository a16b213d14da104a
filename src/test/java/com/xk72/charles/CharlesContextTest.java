/*
 * Covers CharlesContext from start-up to saved settings. One test starts a context with the shared
 * support class and sends a GET through its HTTP listener to a local origin. It then checks where
 * the transaction lands in the recording session's host and path tree. A second test saves a
 * changed configuration to the file named by the charles.config property and reads it back with a
 * new context, and a third expects default values when init cannot read the file.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CharlesContextTest extends ProxyTestSupport {

    @Test
    void startRecordsRequestUnderHostAndPath() throws Exception {
        // start() records every status message in the status field, so after start it holds the
        // latest one.
        CharlesContext ctx = start();
        assertEquals("Ready", status);
        int port = origin();
        String answer = get(ctx.getProxyManager().getActiveHTTPPort(), "http://127.0.0.1:" + port + "/a/b.txt?q=1");
        assertTrue(answer.startsWith("HTTP/1.1 200") && answer.endsWith("hello"), answer);

        Session session = ctx.getProxyManager().getRecordingSession();
        // Waits until one transaction is complete, so that the response status and body read below
        // are filled in.
        List<Transaction> all = complete(session, 1);
        assertEquals(1, all.size());
        Transaction t = all.get(0);
        Host host = (Host) session.getChildren().get(0);
        assertEquals("127.0.0.1", host.getHostName());
        assertEquals(port, host.getPort());
        // For /a/b.txt?q=1 the transaction's parent is the /a node, so the last segment and the
        // query stay with the transaction rather than in the tree.
        Path a = (Path) t.getParent();
        assertEquals("/a", a.getFullPathName());
        assertSame(host, a.getHost());
        assertEquals("GET", t.getMethod());
        assertEquals(200, t.getResponseStatus());
        assertEquals("hello", new String(t.getResponseBody(), StandardCharsets.US_ASCII));
        // Recording a transaction marks the session as changed.
        assertTrue(session.isDirty());
    }

    @Test
    void savedSettingsAreReadBackByANewContext() throws Exception {
        // The file is in a subfolder that does not exist yet, so the read-back below only passes
        // if saving creates it.
        System.setProperty("charles.config", new File(dir, "sub/charles.config").getPath());
        CharlesContext first = new CharlesContext();
        first.init();
        CharlesConfiguration c = first.getConfiguration();
        // Each setting below is a different kind of value: a number, an int array, a pattern list,
        // an IP range, a UI property, a throttle preset and a per-protocol upstream proxy.
        c.getProxyConfiguration().setPort(18123);
        c.getProxyConfiguration().setSocksTransparentHTTPProxyPorts(new int[] {81, 82});
        c.getRecordingConfiguration().setMaxTransactions(7);
        c.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationPattern("*.example.com", false));
        c.getAccessControlConfiguration().getIpRanges().add(new IPRange("10.0.0.0/8"));
        c.getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 5);
        ThrottlingConfiguration$ThrottlePreset preset = new ThrottlingConfiguration$ThrottlePreset();
        preset.setName("Mine");
        preset.setBandwidthDown(99);
        c.getThrottlingConfiguration().getCustomPresets().add(preset);
        ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl upstream = new ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl();
        upstream.setHost("up.example");
        upstream.setPort(3128);
        c.getExternalProxyConfiguration().setConfiguration("http", upstream);
        c.getExternalProxyConfiguration().setEnabled(true);
        first.saveConfig();

        CharlesContext second = new CharlesContext();
        second.init();
        CharlesConfiguration r = second.getConfiguration();
        // The new context must build its own configuration from the file, not share the first
        // one's object.
        assertNotSame(c, r);
        assertEquals(18123, r.getProxyConfiguration().getPort());
        assertArrayEquals(new int[] {81, 82}, r.getProxyConfiguration().getSocksTransparentHTTPProxyPorts());
        assertEquals(7, r.getRecordingConfiguration().getMaxTransactions());
        assertEquals(new DefaultLocationPattern("*.example.com", false), r.getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().get(0));
        assertEquals("10.0.0.0/8", r.getAccessControlConfiguration().getIpRanges().get(0).toString());
        assertEquals(5, r.getUserInterfaceConfiguration().getIntProperty("sequence.maxTransactions", 0));
        ThrottlingConfiguration$ThrottlePreset readPreset = (ThrottlingConfiguration$ThrottlePreset) r.getThrottlingConfiguration().getCustomPresets().get(0);
        assertEquals("Mine", readPreset.getName());
        // contentEquals compares the preset's settings, so the bandwidth of 99 must survive along
        // with the name.
        assertTrue(readPreset.contentEquals(preset));
        assertTrue(r.getExternalProxyConfiguration().isEnabled());
        assertEquals("up.example", r.getExternalProxyConfiguration().getConfiguration("http").getHost());
        assertEquals(3128, r.getExternalProxyConfiguration().getConfiguration("http").getPort());
    }

    @Test
    void unreadableConfigurationFileGivesDefaults() throws Exception {
        File file = new File(dir, "charles.config");
        // The text names a class that does not exist, and its closing tag is cut short, so init
        // cannot read it.
        java.nio.file.Files.writeString(file.toPath(), "<java><object class=\"no.such.Class\"></java");
        System.setProperty("charles.config", file.getPath());
        CharlesContext ctx = new CharlesContext();
        ctx.init();
        assertEquals(8888, ctx.getConfiguration().getProxyConfiguration().getPort());
    }
}
