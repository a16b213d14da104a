package com.xk72.charles.config;

import java.io.Serializable;

/**
 * How the proxy is set in an OS or browser: through the HTTP and/or SOCKS listener, and whether at
 * start-up.
 */
public class ProxyConfiguration$IntegrationConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * HTTP on and SOCKS off by default, so a fresh integration goes through the HTTP listener
     * only.
     */
    private boolean useHTTP = true;
    private boolean useSOCKS;
    /**
     * Off by default, so the proxy is not set at start-up until asked.
     */
    private boolean enableAtStartup;

    public boolean isUseHTTP() { return useHTTP; }
    public void setUseHTTP(boolean useHTTP) { this.useHTTP = useHTTP; }
    public boolean isUseSOCKS() { return useSOCKS; }
    public void setUseSOCKS(boolean useSOCKS) { this.useSOCKS = useSOCKS; }
    public boolean isEnableAtStartup() { return enableAtStartup; }
    public void setEnableAtStartup(boolean enableAtStartup) { this.enableAtStartup = enableAtStartup; }
}
