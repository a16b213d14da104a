/*
 * Defines the Map Local tool, whose configuration is a raw list of mapping rows and whose filter
 * is a new MapLocalFilter. Each row holds an enabled flag, a source pattern, a local destination
 * and a case-sensitivity flag. The settings panel is handed the list object returned by
 * getMappings(), shows enabled, source and dest as table columns, and edits rows in a form that
 * also exposes caseSensitive and adds a Browse button tied to the dest field.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.RowModel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.BeanFormPanel;
import com.xk72.charles.tools.gui.RulesSettingsPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Map Local: requests to a location are answered from a local file or folder.
 */
public class MapLocalTool extends AbstractFilterTool {

    public MapLocalTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.MapLocal.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new MapLocalConfiguration();
    }

    /**
     * Each call builds a new filter, and the filter is given no reference to this tool.
     */
    protected CharlesToolFilter newFilter() {
        return new MapLocalFilter();
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    /**
     * A new panel is built on each call. The cast relies on the configuration being the
     * MapLocalConfiguration that newConfiguration() supplies.
     */
    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (MapLocalConfiguration) getConfiguration());
    }

    /**
     * The getter returns the live list and the setter replaces the list object outright, so
     * callers that kept the old list no longer see the configuration's contents.
     */
    public static class MapLocalConfiguration extends AbstractEnabledToolConfiguration {

        private List mappings = new ArrayList();

        public List getMappings() {
            return mappings;
        }

        public void setMappings(List mappings) {
            this.mappings = mappings;
        }

        /**
         * Source is a URL pattern, dest a local file or folder.
         */
        public static class MapLocalMapping implements Serializable {
            /**
             * New mappings start enabled and case-insensitive, since caseSensitive defaults to
             * false; source and dest start null.
             */
            private boolean enabled = true;
            private String source;
            private String dest;
            private boolean caseSensitive;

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

            public boolean isCaseSensitive() {
                return caseSensitive;
            }

            public void setCaseSensitive(boolean caseSensitive) {
                this.caseSensitive = caseSensitive;
            }
        }
    }

    /**
     * The two string arrays are parallel, pairing each table heading with the bean property it
     * shows, so the blank heading belongs to the enabled column. The arrays must stay the same
     * length and in step when columns change.
     */
    static class MySettingsPanel extends RulesSettingsPanel {

        MySettingsPanel(CharlesContext ctx, String title, MapLocalConfiguration configuration) {
            super(ctx, title, "MapLocal", configuration, configuration.getMappings(), MapLocalConfiguration.MapLocalMapping.class,
                    new String[] {"", "Map From", "Local Path"}, new String[] {"enabled", "source", "dest"});
            // init() is called explicitly once super(...) has returned, so it runs on a fully
            // constructed panel.
            init();
        }

        /**
         * The row model wraps the panel's model and the sizer is given this panel. The form from
         * createForm becomes the row editor. Tethering to pMode links the table to the mode panel
         * before the table's panel is added here.
         */
        protected void afterModePanel() {
            AddRemoveTableHelper table = new AddRemoveTableHelper(new RowModel(model), new MapLocalTableSizer(this));
            table.setRowEditor(createForm());
            pMode.tether(table);
            add(table.getPanel());
        }

        protected AbstractSettingsFormPanel createForm() {
            return new MapLocalFormPanel(ctx, this);
        }

        /**
         * The row editor pairs four labels with four properties by index, in the same layout as
         * the table, and keeps the dest field in localPath.
         */
        static class MapLocalFormPanel extends BeanFormPanel {
            JTextField localPath;

            MapLocalFormPanel(CharlesContext ctx, MySettingsPanel settingsPanel) {
                super(ctx, "Edit Mapping", settingsPanel, MapLocalConfiguration.MapLocalMapping.class,
                        new String[] {"Map From", "Local Path", "Case sensitive", "Enabled"}, new String[] {"source", "dest", "caseSensitive", "enabled"});
                // The cast succeeds only if BeanFormPanel renders the dest property as a
                // JTextField.
                localPath = (JTextField) field("dest");
                JButton browse = new JButton("Browse...");
                browse.addActionListener(new MapLocalBrowseListener(this, settingsPanel));
                // The browse listener receives this form and the settings panel, and the button is
                // added after the generated fields with the "skip" constraint.
                add(browse, "skip");
            }
        }
    }

}
