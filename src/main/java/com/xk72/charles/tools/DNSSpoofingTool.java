/*
 * Manages DNS spoof rules: each has a host name, an address and its own enabled flag, and the
 * configuration keeps them in a list. The base class registers the DnsSpoofingFilter built from
 * this tool while the tool is enabled. The settings panel shows the rules as a table and edits one
 * rule at a time in a bean form, both bound by property name.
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
 * DNS Spoofing: proxied requests to a host name go to the address given for it.
 */
public class DNSSpoofingTool extends AbstractFilterTool {

    public DNSSpoofingTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.DNSSpoofing.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new DNSSpoofingConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return new DnsSpoofingFilter(this);
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (DNSSpoofingConfiguration) getConfiguration());
    }

    public static class DNSSpoofingConfiguration extends AbstractEnabledToolConfiguration {

        /**
         * The settings panel is given this same list object through getSpoofs.
         */
        private List spoofs = new ArrayList();

        public List getSpoofs() {
            return spoofs;
        }

        public void setSpoofs(List spoofs) {
            this.spoofs = spoofs;
        }

        public static class DNSSpoof implements Serializable {
            /**
             * New rules start enabled.
             */
            private boolean enabled = true;
            private String name;
            private String address;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getName() {
                return name;
            }

            /**
             * Stored lower-cased, as the filter looks host names up lower-cased.
             */
            public void setName(String name) {
                // For example "Example.COM" is kept as "example.com", and null stays null; the
                // default locale is used.
                this.name = name != null ? name.toLowerCase() : null;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }
        }
    }

    static class MySettingsPanel extends RulesSettingsPanel {

        MySettingsPanel(CharlesContext ctx, String title, DNSSpoofingConfiguration configuration) {
            // The column headers and the property names pair up by position, so both arrays must
            // stay in the same order; the empty header heads the enabled column.
            super(ctx, title, "DNSSpoofing", configuration, configuration.getSpoofs(), DNSSpoofingConfiguration.DNSSpoof.class,
                    new String[] {"", "Host Name", "Address"}, new String[] {"enabled", "name", "address"});
            init();
        }

        protected AbstractSettingsFormPanel createForm() {
            // The labels pair with the properties by position; here Enabled comes last, unlike in
            // the table.
            return new BeanFormPanel(ctx, "Edit DNS Spoof", this, DNSSpoofingConfiguration.DNSSpoof.class,
                    new String[] {"Host Name", "Address", "Enabled"}, new String[] {"name", "address", "enabled"});
        }
    }

}
