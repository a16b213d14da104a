/*
 * A serializable bean holding one object for each settings area plus a map of tool configurations.
 * Every field starts as a fresh default object, so when the decoder builds this bean with the
 * no-arg constructor and then calls setters, any property the file leaves out keeps its default.
 * The setters replace whole objects, so a caller that fetched a sub-configuration earlier still
 * holds the old one after a set. loadLegacyProperties changes the existing proxyConfiguration in
 * place rather than swapping it.
 */
package com.xk72.charles.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * The whole settings tree, kept in the configuration file. Sub-configurations are never null: a
 * file without one gets the defaults.
 */
public class CharlesConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These initializers run at construction, before any decoder setter. A property present in the
     * file replaces the whole default object rather than merging into it.
     */
    private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();
    private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
    private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
    private ThrottlingConfiguration throttlingConfiguration = new ThrottlingConfiguration();
    private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
    private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
    private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
    private StartupConfiguration startupConfiguration = new StartupConfiguration();
    private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();
    /** Each tool's Configuration, keyed by the tool's class name. */
    private HashMap toolConfigurations = new HashMap();

    public ProxyConfiguration getProxyConfiguration() { return proxyConfiguration; }
    public void setProxyConfiguration(ProxyConfiguration c) { proxyConfiguration = c; }
    public RecordingConfiguration getRecordingConfiguration() { return recordingConfiguration; }
    public void setRecordingConfiguration(RecordingConfiguration c) { recordingConfiguration = c; }
    public UserInterfaceConfiguration getUserInterfaceConfiguration() { return userInterfaceConfiguration; }
    public void setUserInterfaceConfiguration(UserInterfaceConfiguration c) { userInterfaceConfiguration = c; }
    public ThrottlingConfiguration getThrottlingConfiguration() { return throttlingConfiguration; }
    public void setThrottlingConfiguration(ThrottlingConfiguration c) { throttlingConfiguration = c; }
    public ExternalProxyConfiguration getExternalProxyConfiguration() { return externalProxyConfiguration; }
    public void setExternalProxyConfiguration(ExternalProxyConfiguration c) { externalProxyConfiguration = c; }
    public RemoteControlConfiguration getRemoteControlConfiguration() { return remoteControlConfiguration; }
    public void setRemoteControlConfiguration(RemoteControlConfiguration c) { remoteControlConfiguration = c; }
    public AccessControlConfiguration getAccessControlConfiguration() { return accessControlConfiguration; }
    public void setAccessControlConfiguration(AccessControlConfiguration c) { accessControlConfiguration = c; }
    public StartupConfiguration getStartupConfiguration() { return startupConfiguration; }
    public void setStartupConfiguration(StartupConfiguration c) { startupConfiguration = c; }
    public RegistrationConfiguration getRegistrationConfiguration() { return registrationConfiguration; }
    public void setRegistrationConfiguration(RegistrationConfiguration c) { registrationConfiguration = c; }
    /**
     * The live map comes back, not a copy, so entries added or removed through it are part of this
     * configuration.
     */
    public HashMap getToolConfigurations() { return toolConfigurations; }
    public void setToolConfigurations(HashMap toolConfigurations) { this.toolConfigurations = toolConfigurations; }

    /**
     * Returns null when nothing is stored under the key. The cast throws ClassCastException if
     * some other type was put into the map through getToolConfigurations or setToolConfigurations.
     */
    public Configuration getToolConfiguration(String key) {
        return (Configuration) toolConfigurations.get(key);
    }

    /**
     * Replaces any earlier configuration stored under the same key.
     */
    public void setToolConfiguration(String key, Configuration configuration) {
        toolConfigurations.put(key, configuration);
    }

    /**
     * Reads the proxy ports of an old properties file ("port", "socksPort").
     */
    public void loadLegacyProperties(Properties props) {
        // Each key is read on its own, and an absent key leaves the current port unchanged. trim
        // lets "8888 " parse as 8888. A non-numeric value makes parseInt throw
        // NumberFormatException. Because port is set first, a bad socksPort still leaves a new
        // port already applied.
        if (props.getProperty("port") != null)
            proxyConfiguration.setPort(Integer.parseInt(props.getProperty("port").trim()));
        if (props.getProperty("socksPort") != null)
            proxyConfiguration.setSOCKSPort(Integer.parseInt(props.getProperty("socksPort").trim()));
    }
}
