/*
 * Bean for the HTTP and SOCKS listener ports, the SOCKS and SSL options, the system bypass
 * domains, a Firefox profile path, and three IntegrationConfiguration objects. ProxySystemSync
 * reads the Windows, macOS and Firefox integrations from these and passes each of them
 * getBypassDomains. Each integration starts with HTTP on, SOCKS off and enableAtStartup false.
 * Getters return the live list and array, so changes through them alter this configuration.
 */
package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The proxy listeners and their options; the no-arg constructor gives the defaults.
 */
public class ProxyConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * loadLegacyProperties in CharlesConfiguration can overwrite these two defaults with the
     * "port" and "socksPort" values from an old properties file.
     */
    private int port = 8888;
    private int socksPort = 8889;
    private boolean dynamicHTTPPort;
    private boolean dynamicSOCKSPort;
    private boolean enableSOCKSProxy;
    private boolean enableSOCKSTransparentHTTPProxying = true;
    private boolean defaultSOCKSTransparentHTTPProxyPorts = true;
    /**
     * Starts as an empty array rather than null, so readers can loop over it without a null check.
     * The getter returns the array itself, so writing an element changes this configuration.
     */
    private int[] socksTransparentHTTPProxyPorts = new int[0];
    private boolean decryptSSL;
    /**
     * ProxySystemSync sends this list to each of the Windows, macOS and Firefox settings. It is a
     * separate list from the bypass list in ExternalProxyConfiguration.
     */
    private List bypassDomains = new ArrayList();
    /**
     * Null until set.
     */
    private String firefoxProfilePath;
    /**
     * Each of the three fields gets its own instance, so the integrations can differ. Passing one
     * shared object to two setters would link their settings.
     */
    private ProxyConfiguration$IntegrationConfiguration windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    private ProxyConfiguration$IntegrationConfiguration macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
    private ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();

    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getSOCKSPort() { return socksPort; }
    public void setSOCKSPort(int socksPort) { this.socksPort = socksPort; }
    public boolean isDynamicHTTPPort() { return dynamicHTTPPort; }
    public void setDynamicHTTPPort(boolean dynamicHTTPPort) { this.dynamicHTTPPort = dynamicHTTPPort; }
    public boolean isDynamicSOCKSPort() { return dynamicSOCKSPort; }
    public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) { this.dynamicSOCKSPort = dynamicSOCKSPort; }
    public boolean isEnableSOCKSProxy() { return enableSOCKSProxy; }
    public void setEnableSOCKSProxy(boolean enableSOCKSProxy) { this.enableSOCKSProxy = enableSOCKSProxy; }
    public boolean isEnableSOCKSTransparentHTTPProxying() { return enableSOCKSTransparentHTTPProxying; }
    public void setEnableSOCKSTransparentHTTPProxying(boolean b) { this.enableSOCKSTransparentHTTPProxying = b; }
    public boolean isDefaultSOCKSTransparentHTTPProxyPorts() { return defaultSOCKSTransparentHTTPProxyPorts; }
    public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean b) { this.defaultSOCKSTransparentHTTPProxyPorts = b; }
    /**
     * Returns the stored array, not a copy.
     */
    public int[] getSocksTransparentHTTPProxyPorts() { return socksTransparentHTTPProxyPorts; }
    public void setSocksTransparentHTTPProxyPorts(int[] ports) { this.socksTransparentHTTPProxyPorts = ports; }
    public boolean isDecryptSSL() { return decryptSSL; }
    public void setDecryptSSL(boolean decryptSSL) { this.decryptSSL = decryptSSL; }
    public List getBypassDomains() { return bypassDomains; }
    public void setBypassDomains(List bypassDomains) { this.bypassDomains = bypassDomains; }
    public String getFirefoxProfilePath() { return firefoxProfilePath; }
    public void setFirefoxProfilePath(String firefoxProfilePath) { this.firefoxProfilePath = firefoxProfilePath; }
    public ProxyConfiguration$IntegrationConfiguration getWindowsConfiguration() { return windowsConfiguration; }
    public void setWindowsConfiguration(ProxyConfiguration$IntegrationConfiguration c) { this.windowsConfiguration = c; }
    public ProxyConfiguration$IntegrationConfiguration getMacOSXConfiguration() { return macOSXConfiguration; }
    public void setMacOSXConfiguration(ProxyConfiguration$IntegrationConfiguration c) { this.macOSXConfiguration = c; }
    public ProxyConfiguration$IntegrationConfiguration getMozillaFirefoxConfiguration() { return mozillaFirefoxConfiguration; }
    public void setMozillaFirefoxConfiguration(ProxyConfiguration$IntegrationConfiguration c) { this.mozillaFirefoxConfiguration = c; }
}
