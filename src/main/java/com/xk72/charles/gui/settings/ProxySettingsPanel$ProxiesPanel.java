/*
 * Edits the HTTP and SOCKS listening ports, the dynamic-port choices and SOCKS transparent HTTP
 * proxying. loadConfiguration fills the form from a ProxyConfiguration: the live one at
 * construction, or a fresh default one on restoreDefaults. updateForm runs through the owner on
 * each item or action event; it enables fields by dependency and keeps each port field in step
 * with its dynamic box. preSave checks the texts. save then writes them, reconfigures the proxy
 * manager and reapplies any active system or Firefox integration to the new ports.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProfiles;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.lib.PortListParser;
import com.xk72.charles.macosx.MacOSXPlatform;
import com.xk72.charles.win32.Win32Platform;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {
	/**
	 * Package-visible because the integration panels read it to decide whether their SOCKS box may
	 * be used.
	 */
	JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS Proxy");
	private JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");
	private JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
	private JCheckBox socksTransparentHTTPProxying = new JCheckBox("Use transparent HTTP proxying");
	private JCheckBox defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");
	private JTextField httpProxyPort = new JTextField(4);
	private JTextField socksProxyPort = new JTextField(4);
	private JTextField socksTransparentHTTPProxyPorts = new JTextField(20);
	/**
	 * True while the HTTP port field shows a static port, either loaded from config or typed by
	 * the user. False while the dynamic box is ticked, so the next switch to static reloads the
	 * configured port.
	 */
	private boolean initedStaticHTTPPort;
	private boolean initedStaticSOCKSPort;
	final ProxySettingsPanel owner;

	public ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel panel, CharlesContext ctx) {
		super(ctx, ctx.getBundle().getString("settings.proxy.proxies.name"));
		this.owner = panel;
		setHelp(ctx.getBundle().getString("settings.proxy.proxies.help"));
		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		loadConfiguration(cfg);

		// These boxes gate other controls in updateForm, so the owner must hear their changes.
		enableSOCKSProxy.addItemListener(panel);
		socksTransparentHTTPProxying.addItemListener(panel);

		JButton restoreDefaults = new JButton("Restore Defaults");
		JButton httpProxyMode = new JButton("HTTP Proxy Mode");
		JButton socksProxyMode = new JButton("SOCKS Proxy Mode");

		restoreDefaults.addActionListener(new RestoreDefaultsListener(this, panel));
		httpProxyMode.addActionListener(new HttpProxyModeListener(this, panel));
		socksProxyMode.addActionListener(new SocksProxyModeListener(this, panel));

		setLayout(SwingFactory.createPanelLayout(null, false));

		JPanel httpPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
		httpPanel.setBorder(SwingFactory.createTitledBorder("HTTP Proxy"));
		httpPanel.add(new EnableAwareJLabel("Port:", httpProxyPort), "label, grow 0, split 3");
		httpPanel.add(httpProxyPort);
		httpPanel.add(dynamicHTTPPort, "grow 0");
		add(httpPanel);

		JPanel socksPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
		socksPanel.setBorder(SwingFactory.createTitledBorder("SOCKS Proxy"));
		socksPanel.add(enableSOCKSProxy);
		socksPanel.add(new EnableAwareJLabel("Port:", socksProxyPort), "label, grow 0, split 3");
		socksPanel.add(socksProxyPort);
		socksPanel.add(dynamicSOCKSPort, "grow 0");
		socksPanel.add(socksTransparentHTTPProxying);
		socksPanel.add(defaultSocksTransparentHTTPProxyPorts, "gap i");
		socksPanel.add(new EnableAwareJLabel("Ports:", socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
		socksPanel.add(socksTransparentHTTPProxyPorts);
		add(socksPanel);

		JPanel buttonPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
		buttonPanel.add(restoreDefaults, "grow 0, split 3");
		buttonPanel.add(httpProxyMode, "grow 0");
		buttonPanel.add(socksProxyMode, "grow 0");
		add(buttonPanel);
	}

	private void loadConfiguration(ProxyConfiguration cfg) {
		enableSOCKSProxy.setSelected(cfg.isEnableSOCKSProxy());

		initedStaticHTTPPort = initPort(httpProxyPort, cfg.getPort(), ctx.getProxyManager().getActiveHTTPPort(), dynamicHTTPPort, cfg.isDynamicHTTPPort());
		initedStaticSOCKSPort = initPort(socksProxyPort, cfg.getSOCKSPort(), ctx.getProxyManager().getActiveSOCKSPort(), dynamicSOCKSPort, cfg.isDynamicSOCKSPort());

		socksTransparentHTTPProxying.setSelected(cfg.isEnableSOCKSTransparentHTTPProxying());
		defaultSocksTransparentHTTPProxyPorts.setSelected(cfg.isDefaultSOCKSTransparentHTTPProxyPorts());

		// show the ports as a comma-separated list
		int[] ports = cfg.getSocksTransparentHTTPProxyPorts();
		StringBuffer buffer = new StringBuffer();
		// Example: {80, 443, 8080} becomes "80, 443, 8080"; null or an empty array gives an empty
		// field.
		if (ports != null) {
			int length = ports.length;
			for (int i = 0; i < length; i++) {
				buffer.append(ports[i]);
				if (i + 1 < length) {
					buffer.append(", ");
				}
			}
		}
		socksTransparentHTTPProxyPorts.setText(buffer.toString());
	}

	/**
	 * Static helpers that leave exactly one of an integration's two proxy boxes ticked.
	 */
	static void selectHttpProxy(ProxySettingsPanel$AbstractIntegrationPanel integration) {
		integration.useHTTPProxy.setSelected(true);
		integration.useSOCKSProxy.setSelected(false);
	}

	static void selectSocksProxy(ProxySettingsPanel$AbstractIntegrationPanel integration) {
		integration.useHTTPProxy.setSelected(false);
		integration.useSOCKSProxy.setSelected(true);
	}

	/**
	 * Loads the default ports and SOCKS options; the dynamic-port boxes already carry the owner
	 * listener, which loadConfiguration adds again, so it is taken off first.
	 */
	void restoreDefaults() {
		dynamicHTTPPort.removeActionListener(owner);
		dynamicSOCKSPort.removeActionListener(owner);
		// Only the form changes; the context's configuration is untouched until save.
		loadConfiguration(new ProxyConfiguration());
	}

	public void updateForm() {
		// A ticked dynamic box disables its port field, since the field then shows the active port
		// rather than an editable one.
		httpProxyPort.setEnabled(!dynamicHTTPPort.isSelected());

		// Everything SOCKS-related is disabled when the SOCKS server is off; the transparent port
		// controls also need transparent proxying ticked.
		dynamicSOCKSPort.setEnabled(enableSOCKSProxy.isSelected());
		socksProxyPort.setEnabled(enableSOCKSProxy.isSelected() && !dynamicSOCKSPort.isSelected());

		socksTransparentHTTPProxying.setEnabled(enableSOCKSProxy.isSelected());
		defaultSocksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());
		socksTransparentHTTPProxyPorts.setEnabled(enableSOCKSProxy.isSelected() && socksTransparentHTTPProxying.isSelected());

		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		// Passes the saved config port, not the field text, so a switch back to static restores
		// the last saved value.
		initedStaticHTTPPort = updatePort(httpProxyPort, cfg.getPort(), ctx.getProxyManager().getActiveHTTPPort(), dynamicHTTPPort, initedStaticHTTPPort);
		initedStaticSOCKSPort = updatePort(socksProxyPort, cfg.getSOCKSPort(), ctx.getProxyManager().getActiveSOCKSPort(), dynamicSOCKSPort, initedStaticSOCKSPort);
	}

	/**
	 * Ticks the dynamic box, registers the owner on it, then fills the field: with the active port
	 * when dynamic and one is known, otherwise with the configured port. Returns true when the
	 * field holds a static port, which seeds the initedStatic flags.
	 */
	private boolean initPort(JTextField field, int initialPort, int activePort, JCheckBox dynamic, boolean isDynamic) {
		dynamic.setSelected(isDynamic);
		dynamic.addActionListener(owner);
		if (isDynamic) {
			if (activePort != -1) {
				field.setText("" + activePort);
			}
			return false;
		} else {
			field.setText("" + initialPort);
			return true;
		}
	}

	/**
	 * Example: config 8888, dynamic ticked, active 54321: the field shows 54321 and it returns
	 * false. Unticking dynamic gives 8888 and true. If the user then types 9000, later calls
	 * return true and leave 9000 alone. An active port of -1 leaves the field untouched.
	 */
	private static boolean updatePort(JTextField field, int initialPort, int activePort, JCheckBox dynamic, boolean initedStatic) {
		if (dynamic.isSelected()) {
			if (activePort != -1) {
				field.setText("" + activePort);
			}
			return false;
		} else {
			if (!initedStatic) {
				field.setText("" + initialPort);
				return true;
			} else {
				return initedStatic;
			}
		}
	}

	/**
	 * Checks the three texts that save will convert. Exceptions from prefToInt are not caught and
	 * leave preSave directly. A bad port list becomes a SettingsException naming that field, with
	 * the parser's message appended.
	 */
	public boolean preSave() throws SettingsException {
		prefToInt("HTTP Proxy Port", httpProxyPort.getText());

		prefToInt("SOCKS Proxy Port", socksProxyPort.getText());

		try {
			PortListParser.parsePorts(socksTransparentHTTPProxyPorts.getText());
		} catch (NumberFormatException e) {
			throw new SettingsException("SOCKS Transparent HTTP proxying ports", "Please check the list of ports, one of them is invalid:\n" + e.getMessage());
		}
		return true;
	}

	public boolean save() {
		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();

		// All settings are written before reconfigure, so reconfigure sees the full new set.
		cfg.setEnableSOCKSProxy(enableSOCKSProxy.isSelected());

		cfg.setDynamicHTTPPort(dynamicHTTPPort.isSelected());
		cfg.setDynamicSOCKSPort(dynamicSOCKSPort.isSelected());
		cfg.setPort(prefToIntSafe(httpProxyPort.getText()));
		cfg.setSOCKSPort(prefToIntSafe(socksProxyPort.getText()));

		cfg.setEnableSOCKSTransparentHTTPProxying(socksTransparentHTTPProxying.isSelected());
		cfg.setDefaultSOCKSTransparentHTTPProxyPorts(defaultSocksTransparentHTTPProxyPorts.isSelected());
		cfg.setSocksTransparentHTTPProxyPorts(PortListParser.parsePorts(socksTransparentHTTPProxyPorts.getText()));

		// Active ports are read after reconfigure, so they reflect the reconfigured proxies,
		// including any dynamic port.
		boolean ok = ctx.getProxyManager().reconfigure();

		int port, socksPort;
		port = ctx.getProxyManager().getActiveHTTPPort();
		socksPort = ctx.getProxyManager().getActiveSOCKSPort();
		// Integrations that are on are only reapplied when at least one proxy is listening, so the
		// system settings never get a port of -1.
		if (port != -1 || socksPort != -1) {
			if (Win32Platform.isProxyEnabled())
				ProxySystemSync.applyWindowsProxy();
			if (MacOSXPlatform.isAvailable() && MacOSXPlatform.getProxyManager().isProxyEnabled())
				ProxySystemSync.applyMacOSXProxy();
			if (FirefoxProfiles.isProxyEnabled())
				ProxySystemSync.applyFirefoxProxy(false);
		}

		// Reapplying integrations does not affect the result; only reconfigure's success is
		// returned.
		return ok;
	}

}
