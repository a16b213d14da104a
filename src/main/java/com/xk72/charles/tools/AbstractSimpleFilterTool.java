/*
 * Supplies filter tools whose configuration defaults to a SimpleToolConfiguration and is used as a
 * SelectedHostsToolConfiguration, so it has an on/off flag, an only-for-selected-locations switch
 * and a list of location patterns. The settings panel and the location methods work on that same
 * stored configuration through conf(). After changing the list, the location methods call update
 * to pass the new configuration to the running filter, then saveConfig to store it. Subclasses
 * supply the filter, the blurb and the help text.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;

import java.util.List;

/**
 * A filter tool with the standard settings (on/off, only for selected locations, locations) whose
 * locations the session popups can add and remove.
 */
public abstract class AbstractSimpleFilterTool extends AbstractFilterTool implements HostSelectingTool {

    public AbstractSimpleFilterTool(String name, CharlesContext ctx) {
        super(name, ctx);
    }

    protected abstract String getBlurb();

    protected abstract String getHelp();

    protected Configuration newConfiguration() {
        return new SimpleToolConfiguration();
    }

    /**
     * Every caller depends on the stored configuration being a SelectedHostsToolConfiguration;
     * getConfiguration returns whatever is stored under the class name, or a new
     * SimpleToolConfiguration when nothing is stored.
     */
    private com.xk72.charles.tools.lib.SelectedHostsToolConfiguration conf() {
        return (com.xk72.charles.tools.lib.SelectedHostsToolConfiguration) getConfiguration();
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        // A new panel is built on each call, and its getConfiguration override gives it this
        // tool's stored configuration rather than a copy made here.
        return new SelectedHostsToolSettingsPanel(ctx, getName(), getBlurb()) {
            {
                setHelp(AbstractSimpleFilterTool.this.getHelp());
                init();
            }

            protected com.xk72.charles.tools.lib.SelectedHostsToolConfiguration getConfiguration() {
                return conf();
            }

            // Left empty, so the panel adds no controls after the mode controls.
            protected void afterModePanel() {
            }
        };
    }

    /**
     * This checks the location list even when only-for-selected-locations is off, unlike
     * matchesSelectedLocation in the base class.
     */
    public boolean isSelectedLocation(String protocol, String host, int port, String path) {
        return LocationMatcher.matches(protocol, host, port, path, conf().getLocations().getLocationPatterns());
    }

    /**
     * Adds protocol://host[:port][path] to the locations unless it is there already.
     */
    public boolean selectLocation(String protocol, String host, int port, String path) {
        DefaultLocationPattern pattern = new DefaultLocationPattern(protocol + "://" + host + (port != -1 ? ":" + port : "") + (path != null ? path : ""));
        // A pattern already in the list returns false with no update and no save; contains
        // compares patterns with equals.
        if (conf().getLocations().contains(pattern)) {
            return false;
        }
        conf().getLocations().add(pattern);
        update();
        ctx.saveConfig();
        return true;
    }

    /**
     * Removes every location that matches.
     */
    public boolean deselectLocation(String protocol, String host, int port, String path) {
        // removeAll drops each pattern that findMatches returns for this location, so more than
        // one can go; update and saveConfig run only when something was removed.
        List patterns = conf().getLocations().getLocationPatterns();
        boolean removed = patterns.removeAll(LocationMatcher.findMatches(protocol, host, port, path, patterns));
        if (removed) {
            update();
            ctx.saveConfig();
        }
        return removed;
    }

    /**
     * The switch is set before activate, so the update inside activate already sees it, and the
     * save inside activate stores both changes.
     */
    public void activatePreferSelectedHosts() {
        conf().setUseSelectedLocations(true);
        activate(true);
    }

}
