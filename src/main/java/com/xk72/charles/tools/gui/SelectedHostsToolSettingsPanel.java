/*
 * Settings page with a tool's enable checkbox, its "only for selected" option and a table of
 * location patterns, all read from the subclass's SelectedHostsToolConfiguration in init and
 * written back in save. Subclasses must call init before save, since save reads pMode and
 * hostsTable.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.lib.LocationsTablePanel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

public abstract class SelectedHostsToolSettingsPanel extends SettingsPanel {
	private LocationsTablePanel hostsTable;
	protected ToolModePanel pMode;
	private String help;

	public SelectedHostsToolSettingsPanel(final CharlesContext ctx, final String title) {
		super(ctx, title);
	}

	public SelectedHostsToolSettingsPanel(final CharlesContext ctx, final String title, final String help) {
		this(ctx, title);
		this.help = help;
	}

	protected abstract SelectedHostsToolConfiguration getConfiguration();

	protected abstract void afterModePanel();

	protected final void init() {
		final SelectedHostsToolConfiguration configuration = getConfiguration();

		pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED_SELECTED);
		pMode.setEnabled(configuration.isToolEnabled());
		pMode.setSelectedHosts(configuration.isUseSelectedLocations());

		hostsTable = new LocationsTablePanel(configuration.getLocations().getLocationPatterns(), ctx);
		hostsTable.setTitle(ctx.getBundle().getString("tools.gen.locations.name"));
		// Tethers with hosts required, so the table is editable only when the tool is enabled and
		// the selected-locations box is checked; with enabled on and selected off, it stays
		// disabled.
		pMode.tether(hostsTable);

		setLayout(SwingFactory.createPanelLayout());

		if (help != null)
			add(SwingFactory.createTextArea(help));
		add(pMode.getComponent());

		// Rows added by the subclass land between the mode checkboxes and the locations table.
		afterModePanel();

		add(hostsTable.getPanel());
	}

	@Override
	public boolean save() {
		final SelectedHostsToolConfiguration configuration = getConfiguration();
		configuration.setToolEnabled(pMode.isEnabled());
		configuration.setUseSelectedLocations(pMode.isSelectedHosts());
		// Replaces the stored locations with a new configuration built from the table's current
		// rows.
		configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
		return true;
	}
}
