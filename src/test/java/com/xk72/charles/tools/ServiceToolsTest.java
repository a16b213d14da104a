/*
 * Covers tools that open their own listeners or run on a timer, and checks that tool settings
 * written to the configuration file are read by a new context. The listener tests send requests
 * straight to a free local port instead of the proxy port, using the port form of get. The
 * autosave test runs the timer task once by hand.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tools that run listeners or timers, and tool settings across a restart.
 */
class ServiceToolsTest extends ToolTestSupport {

    @Test
    void reverseProxyForwardsALocalPortAndRecords() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        // The port the tool will listen on; the origin port is the forwarding target.
        int local = freePort();
        ReverseProxiesTool tool = tool(ctx, ReverseProxiesTool.class);
        ReverseProxiesTool.ReverseProxiesConfiguration.ReverseProxy rp = new ReverseProxiesTool.ReverseProxiesConfiguration.ReverseProxy();
        rp.setSourcePort(local);
        rp.setDestHost("127.0.0.1");
        rp.setDestPort(port);
        tool.getReverseProxiesConfiguration().getReverseProxies().add(rp);
        tool.activate(true);

        // Host names the local listener, as a client of the reverse proxy would send it.
        String answer = get(local, "/rp?x=1", "127.0.0.1:" + local, "");
        assertTrue(answer.contains("hello /rp?x=1"), answer);
        // The recorded path leaves out the query, which the origin still received.
        assertEquals("/rp", recorded(1).get(0).getPath());

        tool.activate(false);
        // With the listener closed, the connection fails or yields nothing, and get returns an
        // empty string in either case.
        assertEquals("", get(local, "/rp", "127.0.0.1:" + local, ""));
    }

    @Test
    void portForwardingForwardsALocalPort() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        int local = freePort();
        PortForwardingTool tool = tool(ctx, PortForwardingTool.class);
        PortForwardingTool.PortForwardingConfiguration.PortForward f = new PortForwardingTool.PortForwardingConfiguration.PortForward();
        f.setSourcePort(local);
        f.setDestHost("127.0.0.1");
        f.setDestPort(port);
        ((PortForwardingTool.PortForwardingConfiguration) tool.getConfiguration()).getForwards().add(f);
        tool.activate(true);

        assertTrue(get(local, "/pf", "127.0.0.1", "").contains("hello /pf"));
        // OK in the dialog restarts the forwards on the same ports; a closed listener may still
        // take one more connection, so each restart is asked twice.
        for (int i = 0; i < 10; i++) {
            tool.update();
            get(local, "/pf", "127.0.0.1", "");
            assertTrue(get(local, "/pf", "127.0.0.1", "").contains("hello /pf"));
        }
    }

    @Test
    void autoSaveSavesTheRecordingSessionIntoTheFolder() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        File folder = new File(dir, "saves");
        folder.mkdir();
        AutoSaveTool tool = tool(ctx, AutoSaveTool.class);
        ((AutoSaveTool.AutoSaveConfiguration) tool.getConfiguration()).setDirectory(folder.getPath());
        tool.activate(true);
        get("http://127.0.0.1:" + port + "/saved", "");
        // Waits until the transaction is complete so that the save includes it.
        recorded(1);

        // what the tool's timer runs at each interval
        new AutoSaveTask(tool).run();
        File[] saved = folder.listFiles();
        // One run writes exactly one file into the folder.
        assertEquals(1, saved.length);
        TransactionCollector c = new TransactionCollector();
        c.collectNode(Session.load(saved[0]));
        assertEquals("/saved", ((Transaction) c.getCollected().get(0)).getPath());
    }

    @Test
    void toolSettingsSurviveARestart() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        MapTool tool = tool(ctx, MapTool.class);
        MapTool.MapConfiguration.MapMapping m = new MapTool.MapConfiguration.MapMapping();
        m.setSource("http://saved.invalid/");
        m.setDest("http://127.0.0.1:" + port + "/restored");
        ((MapTool.MapConfiguration) tool.getConfiguration()).getMappings().add(m);
        tool.activate(true);
        // The first context stops recording; it is left running.
        ctx.getProxyManager().setRecordingSession(null);

        // The new context reads the same configuration file from dir and replaces the context that
        // get sends through, so the answer can only be /restored if the mapping was saved.
        start();
        assertTrue(get("http://saved.invalid/", "").contains("hello /restored"));
    }
}
