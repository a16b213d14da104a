/*
 * Base for the integration panels: four checkboxes, labelled with the integration name, loaded
 * from and written to an IntegrationConfiguration. Subclass constructors call init. Their save
 * calls save(config) and uses its result to switch the system proxy on or off.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.gui.lib.SwingFactory;

import javax.swing.JCheckBox;

abstract class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel {
	protected JCheckBox proxyEnabled;
	protected JCheckBox useHTTPProxy;
	protected JCheckBox useSOCKSProxy;
	protected JCheckBox enableProxyAtStartup;
	final ProxySettingsPanel owner;

	public ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel owner, CharlesContext ctx, String name) {
		super(ctx, name);
		this.owner = owner;
		proxyEnabled = new JCheckBox("Enable " + name + " Proxy");
		useHTTPProxy = new JCheckBox("Use HTTP Proxy");
		useSOCKSProxy = new JCheckBox("Use SOCKS Proxy");
		enableProxyAtStartup = new JCheckBox("Enable " + name + " Proxy at startup");
	}

	protected void init(ProxyConfiguration$IntegrationConfiguration config, boolean enabled) {
		// Runs before the listener is attached, so setting the initial selection does not fire the
		// owner's updateForms while the owner is still building its panels.
		configure(config, enabled);

		proxyEnabled.addItemListener(owner);
		setLayout(SwingFactory.createPanelLayout(null, false));
		add(proxyEnabled);
		add(useHTTPProxy, "gap i");
		add(useSOCKSProxy, "gap i");
		add(enableProxyAtStartup);
	}

	protected void configure(ProxyConfiguration$IntegrationConfiguration config, boolean enabled) {
		proxyEnabled.setSelected(enabled);
		useHTTPProxy.setSelected(config.isUseHTTP());
		useSOCKSProxy.setSelected(config.isUseSOCKS());
		enableProxyAtStartup.setSelected(config.isEnableAtStartup());
	}

	protected boolean save(ProxyConfiguration$IntegrationConfiguration config) {
		config.setUseHTTP(useHTTPProxy.isSelected());
		config.setUseSOCKS(useSOCKSProxy.isSelected());
		// don't let them select SOCKS if the SOCKS proxy is disabled
		if (!owner.proxiesPanel.enableSOCKSProxy.isSelected() && config.isUseSOCKS()) {
			config.setUseSOCKS(false);
			config.setUseHTTP(true);
		}
		config.setEnableAtStartup(enableProxyAtStartup.isSelected());
		// Example: if the SOCKS server is off and only SOCKS is ticked, config gets HTTP true and
		// SOCKS false. The enable state itself is not stored in config; it is returned for the
		// caller to act on.
		return proxyEnabled.isSelected();
	}

	public void updateForm() {
		useHTTPProxy.setEnabled(proxyEnabled.isSelected());
		// SOCKS can be chosen only while the proxies panel's SOCKS server box is ticked.
		useSOCKSProxy.setEnabled(proxyEnabled.isSelected() && owner.proxiesPanel.enableSOCKSProxy.isSelected());
	}
}
