package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;
import com.xk72.proxy.ProxyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
 * A tool whose configuration is kept in the configuration file under the tool's class name, and
 * whose filter is registered with the proxy manager while the tool is enabled. A tool without a
 * filter (newFilter returns null) only follows its enabled flag.
 */
public abstract class AbstractFilterTool implements Tool {

    protected CharlesContext ctx;
    protected Action action;
    private String name;
    private CharlesToolFilter filter;
    private boolean active;
    private EventListenerList listeners = new EventListenerList();

    public AbstractFilterTool(String name, CharlesContext ctx) {
        this.name = name;
        this.ctx = ctx;
    }

    protected abstract Configuration newConfiguration();

    protected abstract CharlesToolFilter newFilter();

    public void init() {
    }

    public String getName() {
        return name;
    }

    /**
     * The tool's configuration, created by newConfiguration and stored in the user configuration
     * on first use.
     */
    public Configuration getConfiguration() {
        CharlesConfiguration configuration = ctx.getConfiguration();
        // Keyed by the runtime subclass name, so each tool has its own entry.
        String key = getClass().getName();
        Configuration c = configuration.getToolConfiguration(key);
        if (c == null) {
            c = newConfiguration();
            configuration.setToolConfiguration(key, c);
        }
        return c;
    }

    /**
     * Registers the filter, updated with the configuration first, while the tool is enabled, and
     * removes it otherwise.
     */
    public void update() {
        Configuration configuration = getConfiguration();
        // The configuration must be an EnabledToolConfiguration, or this cast fails.
        boolean enabled = ((EnabledToolConfiguration) configuration).isToolEnabled();
        // The filter is made on the first enable and kept while disabled, so a later enable reuses
        // it. A tool whose newFilter returns null has it called again on every enabled update.
        if (enabled && filter == null) {
            filter = newFilter();
        }
        if (filter != null) {
            if (enabled) {
                // The filter gets the latest configuration before it is registered, and again on
                // every update while enabled.
                filter.update(configuration);
                if (!active) {
                    ctx.getProxyManager().addToolFilter(filter);
                }
            } else if (active) {
                // The filter is only removed when it was registered, so repeated disabled updates
                // do nothing.
                ctx.getProxyManager().removeToolFilter(filter);
            }
        }
        // Listeners hear only a real change of state, not every update.
        if (enabled != active) {
            active = enabled;
            ToolListener[] l = listeners.getListeners(ToolListener.class);
            for (int i = 0; i < l.length; i++) {
                if (active) {
                    l[i].toolActivated(this);
                } else {
                    l[i].toolDeactivated(this);
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void activate(boolean b) {
        ((EnabledToolConfiguration) getConfiguration()).setToolEnabled(b);
        update();
        ctx.saveConfig();
    }

    public void addToolListener(ToolListener l) {
        listeners.add(ToolListener.class, l);
    }

    public Action getAction() {
        // Made once and reused on later calls.
        if (action == null) {
            action = new ToolSettingsPanelAction(this, false);
        }
        return action;
    }

    public KeyStroke getAccelerator() {
        return null;
    }

    public boolean hasSettingsPanel() {
        return false;
    }

    public SettingsPanel getSettingsPanel() {
        return null;
    }

    /**
     * With "only for selected locations" set, only the configured locations match; otherwise
     * every location does.
     */
    protected boolean matchesSelectedLocation(String protocol, String host, int port, String path) {
        Configuration c = getConfiguration();
        // A configuration without the selected-locations option matches every location.
        if (c instanceof SelectedHostsToolConfiguration && ((SelectedHostsToolConfiguration) c).isUseSelectedLocations()) {
            return LocationMatcher.matches(protocol, host, port, path, ((SelectedHostsToolConfiguration) c).getLocations().getLocationPatterns());
        }
        return true;
    }

    public boolean isActiveFor(ProxyEvent e) {
        // An inactive tool matches nothing, whatever its locations.
        return isActive() && matchesSelectedLocation(e.getProtocol(), e.getHost(), e.getPortOrDefault(), e.getPath());
    }

}
