/*
 * Defines the Map Remote tool, built like Map Local but with simpler rows: each mapping holds only
 * an enabled flag, a source and a destination, and the filter is a new MapFilter. The settings
 * panel receives the live list from getMappings() and shows enabled, source and dest as columns.
 * Rows are edited in a plain BeanFormPanel built from parallel label and property arrays, with no
 * extra controls.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.BeanFormPanel;
import com.xk72.charles.tools.gui.RulesSettingsPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Map Remote: requests to a source location are fetched from a destination location.
 */
public class MapTool extends AbstractFilterTool {

    public MapTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.Map.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new MapConfiguration();
    }

    /**
     * Each call returns a new MapFilter with no link back to this tool.
     */
    protected CharlesToolFilter newFilter() {
        return new MapFilter();
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    /**
     * A new settings panel is built on each call. The cast assumes the configuration is the
     * MapConfiguration made by newConfiguration().
     */
    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (MapConfiguration) getConfiguration());
    }

    /**
     * The raw list holds MapMapping rows. setMappings swaps in a different list object rather than
     * copying entries into the existing one.
     */
    public static class MapConfiguration extends AbstractEnabledToolConfiguration {

        private List mappings = new ArrayList();

        public List getMappings() {
            return mappings;
        }

        public void setMappings(List mappings) {
            this.mappings = mappings;
        }

        /**
         * Source and destination are URL patterns: [protocol://]host[:port][/path].
         */
        public static class MapMapping implements Serializable {
            /**
             * Rows start enabled, and source and dest stay null until set.
             */
            private boolean enabled = true;
            private String source;
            private String dest;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getDest() {
                return dest;
            }

            public void setDest(String dest) {
                this.dest = dest;
            }
        }
    }

    static class MySettingsPanel extends RulesSettingsPanel {

        /**
         * Headings and property names are matched by index, so the blank first heading belongs to
         * the enabled column.
         */
        MySettingsPanel(CharlesContext ctx, String title, MapConfiguration configuration) {
            super(ctx, title, "Map", configuration, configuration.getMappings(), MapConfiguration.MapMapping.class,
                    new String[] {"", "Map From", "Map To"}, new String[] {"enabled", "source", "dest"});
            init();
        }

        /**
         * The form shows source, dest and enabled in that order, with each label paired by index
         * with the property in the second array.
         */
        protected AbstractSettingsFormPanel createForm() {
            return new BeanFormPanel(ctx, "Edit Mapping", this, MapConfiguration.MapMapping.class,
                    new String[] {"Map From", "Map To", "Enabled"}, new String[] {"source", "dest", "enabled"});
        }
    }

}
