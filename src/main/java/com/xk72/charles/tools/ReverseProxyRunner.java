/*
 * Runs one reverse proxy server per usable rule in the tool's configuration and keeps those
 * servers in step with proxy-wide settings. start binds a server for each enabled rule that has a
 * source port and destination host, then registers this runner with the proxy manager. stop
 * unregisters the runner first, then stops every server and empties the list. Throttling, external
 * proxy and SSL decryption changes are pushed to each running server. A rule whose port fails to
 * bind is reported in a dialog and skipped, so the other rules still start.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ProxyService;
import com.xk72.charles.ProxyServerConfigurer;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.tools.ReverseProxiesTool.ReverseProxiesConfiguration.ReverseProxy;
import com.xk72.proxy.reverse.ReverseProxyServer;
import com.xk72.proxy.server.ProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

final class ReverseProxyRunner implements ProxyService {

    /**
     * Servers that bound successfully. The list is empty before start and after stop, which is
     * what isActive reports.
     */
    private List servers;
    private ReverseProxiesTool tool;

    ReverseProxyRunner(ReverseProxiesTool tool) {
        this.tool = tool;
        this.servers = new ArrayList();
    }

    public boolean isActive() {
        boolean active;
        if (!servers.isEmpty()) {
            active = true;
        }
        else {
            active = false;
        }
        return active;
    }

    public void start() {
        List list = tool.getReverseProxiesConfiguration().getReverseProxies();
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            ReverseProxy reverseProxy = (ReverseProxy)i.next();
            if ( (reverseProxy != null) && reverseProxy.isEnabled() && (reverseProxy.getSourcePort() != null) && (reverseProxy.getDestHost() != null) ) {
                ReverseProxyServer server = new ReverseProxyServer();
                server.setHost(reverseProxy.getDestHost());
                // getDestPortOrDefault supplies a port when the rule doesn't give one.
                server.setPort(reverseProxy.getDestPortOrDefault());
                server.setRewriteRedirects(reverseProxy.isRewriteRedirects());
                server.setPreserveHost(reverseProxy.isPreserveHostHeader());
                // SSL interception starts from the current proxy setting; setDecryptSSL changes it
                // later.
                server.setSslInterceptEnabled(tool.ctx.getConfiguration().getProxyConfiguration().isDecryptSSL());
                server.setConfiguration(tool.ctx.getProxyManager());

                server.setConnectionContext(tool.ctx.getProxyManager().getConnectionContext());

                try {
                    InetSocketAddress bindAddress;
                    // With no source address, the server binds the port on all local addresses.
                    if (reverseProxy.getSourceAddress() != null) {
                        bindAddress = new InetSocketAddress(reverseProxy.getSourceAddress(), reverseProxy.getSourcePort().intValue());
                    } else {
                        bindAddress = new InetSocketAddress(reverseProxy.getSourcePort().intValue());
                    }
                    server.listen(bindAddress);

                    // A server is added only after listen succeeds, so a failed rule is never
                    // stopped or reconfigured later.
                    servers.add(server);
                }
                catch (IOException x) {
                    JOptionPane.showMessageDialog(
                            DialogParents.getParentComponent(),
                            "Failed to start reverse proxy rule:\n" + reverseProxy + "\n\n" + x.getMessage(),
                            "Reverse Proxies",
                            JOptionPane.ERROR_MESSAGE);
                    x.printStackTrace();
                }
            }
        }
        // The runner registers even when no server started, and isActive then reports false.
        tool.ctx.getProxyManager().addProxyService(this);
    }

    public void stop() throws IOException {
        // The runner unregisters first, then stops each server. An IOException from one stop ends
        // the loop, so later servers keep running and the list isn't cleared.
        tool.ctx.getProxyManager().removeProxyService(this);
        for (int i = 0; i < servers.size(); i++) {
            ProxyServer server = (ProxyServer)servers.get(i);
            server.stop();
        }
        servers.clear();
    }

    public void applyThrottling(ThrottlingConfiguration throttling) {
        // A null configuration turns throttling off. Otherwise the settings are applied and
        // throttling is turned on for every server.
        if (throttling != null) {
            for (int i = 0; i < servers.size(); i++) {
                ProxyServer server = (ProxyServer)servers.get(i);
                ProxyServerConfigurer.applyThrottling(server, throttling);
                server.setThrottled(true);
            }
        } else {
            for (int i = 0; i < servers.size(); i++) {
                ProxyServer server = (ProxyServer)servers.get(i);
                server.setThrottled(false);
            }
        }
    }

    public void applyExternalProxy(ExternalProxyConfiguration config) {
        for (int i = 0; i < servers.size(); i++) {
            ProxyServer server = (ProxyServer)servers.get(i);
            ProxyServerConfigurer.applyExternalProxy(server, config);
        }
    }

    public void setDecryptSSL(boolean decryptSSL) {
        for (int i = 0; i < servers.size(); i++) {
            // The cast holds because start only adds ReverseProxyServer instances.
            ReverseProxyServer server = (ReverseProxyServer)servers.get(i);
            server.setSslInterceptEnabled(decryptSSL);
        }
    }

    public void setTimeout(int timeout) {
        // No-op.
    }

    public int getPriority() {
        return -1;
    }

    public boolean isReusable() {
        return true;
    }

}
