/*
 * Settings page holding one enable checkbox for a tool, bound to the EnabledToolConfiguration that
 * a subclass supplies. Subclasses must call init before save, since save reads pMode;
 * afterModePanel lets them add rows below the checkbox.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

public abstract class EnabledToolSettingsPanel extends SettingsPanel {
	protected ToolModePanel pMode;
	private String blurb;

	public EnabledToolSettingsPanel(final CharlesContext ctx, final String title) {
		super(ctx, title);
	}

	public EnabledToolSettingsPanel(final CharlesContext ctx, final String title, final String blurb) {
		this(ctx, title);
		this.blurb = blurb;
	}

	protected abstract EnabledToolConfiguration getConfiguration();

	protected abstract void afterModePanel();

	protected final void init() {
		final EnabledToolConfiguration configuration = getConfiguration();

		pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED);
		pMode.setEnabled(configuration.isToolEnabled());

		setLayout(SwingFactory.createPanelLayout());

		// The blurb is optional; null skips the text area.
		if (blurb != null)
			add(SwingFactory.createTextArea(blurb));
		add(pMode.getComponent());

		afterModePanel();
	}

	@Override
	public boolean save() {
		final EnabledToolConfiguration configuration = getConfiguration();
		configuration.setToolEnabled(pMode.isEnabled());
		// Copies the checkbox into the configuration and always reports success.
		return true;
	}
}
