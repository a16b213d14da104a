/*
 * Checks that a request matching a breakpoint is held until the Execute action runs, while other
 * requests pass at once. The held GET runs on another thread while the test polls for the tool's
 * breakpoint frame. The test then drives the Execute listener on the Swing event thread.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.ToolTestSupport;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class BreakpointsToolTest extends ToolTestSupport {

    @Test
    void matchingRequestWaitsUntilExecuted() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        BreakpointsTool tool = tool(ctx, BreakpointsTool.class);
        BreakpointsTool.BreakpointsConfiguration.Breakpoint bp = new BreakpointsTool.BreakpointsConfiguration.Breakpoint();
        bp.setPattern("127.0.0.1:" + port + "/held");
        bp.setResponse(false);
        ((BreakpointsTool.BreakpointsConfiguration) tool.getConfiguration()).getBreakpoints().add(bp);
        tool.activate(true);

        assertTrue(get("http://127.0.0.1:" + port + "/free", "").contains("hello /free"));
        // Exceptions become the result text, so a failure shows up in the final contains
        // assertion.
        CompletableFuture<String> held = CompletableFuture.supplyAsync(() -> {
            try {
                return get("http://127.0.0.1:" + port + "/held", "");
            } catch (Exception e) {
                return e.toString();
            }
        });
        BreakpointsFrame[] frame = new BreakpointsFrame[1];
        for (int i = 0; i < 100 && frame[0] == null; i++) {
            Thread.sleep(50);
            // The frame field is read on the event dispatch thread, and polling stops after 100
            // tries of 50 ms.
            SwingUtilities.invokeAndWait(() -> frame[0] = tool.frame);
        }
        assertNotNull(frame[0]);
        // Gives the request time to complete if it were not being held.
        Thread.sleep(300);
        assertFalse(held.isDone());

        // the Execute button
        SwingUtilities.invokeAndWait(() -> new ExecuteActionListener(frame[0].requestBreakpointViewPanel).actionPerformed(null));
        assertTrue(held.get(10, TimeUnit.SECONDS).contains("hello /held"));
    }
}
