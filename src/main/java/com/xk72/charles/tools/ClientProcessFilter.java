/*
 * Proxy listener for the client process tool. For each request that the tool is active for and
 * that has a client local address, it finds the program that opened the connection in a way that
 * depends on the platform, and adds its name to the transaction notes. update takes no settings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.nativesupport.NativeLibrary;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Notes on each matching transaction the local program that opened its connection: through
 * netstat on Windows, lsof elsewhere.
 */
final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter {

    private ClientProcessTool tool;

    ClientProcessFilter(ClientProcessTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
    }

    public void receivedRequestURL(ProxyEvent e) {
        if (!tool.isActiveFor(e) || e.getClientLocalAddress() == null) {
            return;
        }
        String name = NativeLibrary.isWindows() ? ClientProcessTool.findClientProcessViaNetstat(e) : ClientProcessTool.findClientProcessViaLsof(e);
        if (name != null) {
            e.addToListAttribute("transaction.notes", "Client Process: " + name);
        }
    }

    public int getOrder() {
        return 100;
    }

}
