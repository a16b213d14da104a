/*
 * Holds external proxy configurations two ways: as a name-keyed map and as a separate list. The
 * two are set independently, and nothing here keeps them in step.
 */
package com.xk72.proxy;

import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ExternalProxyRegistry: holds external proxy configurations keyed by name.
 */
public final class ExternalProxyRegistry {
	
	/**
	 * Starts as an empty HashMap, so getConfig returns null for any name until setConfigsByName
	 * supplies a map.
	 */
	private Map configsByName = new HashMap();
	/**
	 * Null until setConfigList is called.
	 */
	private List configList;
		
	public final MutableExternalProxyConfigurationImpl getConfig(String name) {
		return (MutableExternalProxyConfigurationImpl)configsByName.get(name);
	}

	private void putConfig(String key, MutableExternalProxyConfigurationImpl config) {
		configsByName.put(key, config);
	}
	
	public final List getConfigList() {
		return configList;
	}
	
	public final void setConfigList(List newConfigList) {
		this.configList = newConfigList;
	}
	
	private Map getConfigsByName() {
		return configsByName;
	}

	/**
	 * Stores the given map itself, not a copy.
	 */
	public final void setConfigsByName(Map map) {
		configsByName = map;
	}

}
