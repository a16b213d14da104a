/*
 * Defines the Reverse Proxies tool, which, like Port Forwarding, installs no filter and instead
 * owns a ReverseProxyRunner rebuilt on each update(). update() stops any existing runner,
 * reporting an IOException through the context, and when the tool is active it creates a runner
 * from this tool and starts it. Each ReverseProxy row holds a local address and port, a
 * destination host and port, and flags for rewriting redirects and preserving the Host header. The
 * table shows ports and host, while the form edits every property.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.BeanFormPanel;
import com.xk72.charles.tools.gui.RulesSettingsPanel;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reverse Proxies: each rule listens on a local port and forwards to a host and port, recording
 * the traffic. The listeners are (re)started on every update while the tool is enabled.
 */
public class ReverseProxiesTool extends AbstractFilterTool {

    /**
     * Null while the tool is inactive; otherwise the runner started by the latest update().
     */
    private ReverseProxyRunner runner;

    public ReverseProxiesTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.ReverseProxies.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new ReverseProxiesConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return null;
    }

    /**
     * A typed view of the configuration for package code; the runner is given this tool, not the
     * configuration.
     */
    ReverseProxiesConfiguration getReverseProxiesConfiguration() {
        return (ReverseProxiesConfiguration) getConfiguration();
    }

    public void update() {
        super.update();
        if (runner != null) {
            try {
                // An IOException from stop is passed to ctx.error, and the runner is cleared
                // regardless.
                runner.stop();
            } catch (IOException e) {
                ctx.error(e);
            }
            runner = null;
        }
        if (isActive()) {
            // A fresh runner is built and started only when the tool is active, after any previous
            // one was stopped above.
            runner = new ReverseProxyRunner(this);
            runner.start();
        }
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), getReverseProxiesConfiguration());
    }

    public static class ReverseProxiesConfiguration extends AbstractEnabledToolConfiguration {

        private List reverseProxies = new ArrayList();

        public List getReverseProxies() {
            return reverseProxies;
        }

        public void setReverseProxies(List reverseProxies) {
            this.reverseProxies = reverseProxies;
        }

        public static class ReverseProxy implements Serializable {
            /**
             * New rows start enabled, with redirect rewriting on and Host-header preservation off.
             */
            private boolean enabled = true;
            private String sourceAddress;
            /**
             * sourcePort is an Integer and can be null when unset; toString then prints "null" for
             * it.
             */
            private Integer sourcePort;
            private String destHost;
            private int destPort;
            private boolean rewriteRedirects = true;
            private boolean preserveHostHeader;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            /** Null binds every local address. */
            public String getSourceAddress() {
                return sourceAddress;
            }

            public void setSourceAddress(String sourceAddress) {
                this.sourceAddress = sourceAddress;
            }

            public Integer getSourcePort() {
                return sourcePort;
            }

            public void setSourcePort(Integer sourcePort) {
                this.sourcePort = sourcePort;
            }

            public String getDestHost() {
                return destHost;
            }

            public void setDestHost(String destHost) {
                this.destHost = destHost;
            }

            /** 0 for the default, 80. */
            public int getDestPort() {
                return destPort;
            }

            public void setDestPort(int destPort) {
                this.destPort = destPort;
            }

            /**
             * Example: a destPort of 0 or any negative value gives 80, while 8443 stays 8443.
             */
            public int getDestPortOrDefault() {
                return destPort > 0 ? destPort : 80;
            }

            public boolean isRewriteRedirects() {
                return rewriteRedirects;
            }

            public void setRewriteRedirects(boolean rewriteRedirects) {
                this.rewriteRedirects = rewriteRedirects;
            }

            public boolean isPreserveHostHeader() {
                return preserveHostHeader;
            }

            public void setPreserveHostHeader(boolean preserveHostHeader) {
                this.preserveHostHeader = preserveHostHeader;
            }

            /**
             * The default is applied to the destination: no address, port 8080, host app and
             * destPort 0 give "*:8080 -> app:80".
             */
            public String toString() {
                return (sourceAddress != null ? sourceAddress : "*") + ":" + sourcePort + " -> " + destHost + ":" + getDestPortOrDefault();
            }
        }
    }

    static class MySettingsPanel extends RulesSettingsPanel {

        MySettingsPanel(CharlesContext ctx, String title, ReverseProxiesConfiguration configuration) {
            // The last column is bound to the destPort property, which holds 0 when unset rather
            // than the 80 it falls back to.
            super(ctx, title, "ReverseProxies", configuration, configuration.getReverseProxies(), ReverseProxiesConfiguration.ReverseProxy.class,
                    new String[] {"", "Local Port", "Remote Host", "Remote Port"}, new String[] {"enabled", "sourcePort", "destHost", "destPort"});
            init();
        }

        protected AbstractSettingsFormPanel createForm() {
            // The form covers all seven properties, including sourceAddress as a plain field with
            // no checkbox.
            return new BeanFormPanel(ctx, "Edit Reverse Proxy", this, ReverseProxiesConfiguration.ReverseProxy.class,
                    new String[] {"Local Address", "Local Port", "Remote Host", "Remote Port", "Rewrite redirects", "Preserve Host header", "Enabled"},
                    new String[] {"sourceAddress", "sourcePort", "destHost", "destPort", "rewriteRedirects", "preserveHostHeader", "enabled"});
        }
    }

}
