/*
 * Defines the Port Forwarding tool, which installs no proxy filter and instead keeps one
 * PortForwardingRunner while the tool is active. Each update() stops and drops any current runner,
 * then builds a new one from the forward list if the tool is active, so every settings change
 * rebinds all ports. The configuration is a raw list of PortForward rows. The table shows local
 * port, remote host and remote port, and the row editor adds an optional local address switched on
 * by a checkbox.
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

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Port Forwarding: connections to a local port are relayed to a remote host and port. The
 * forwards are (re)started on every update while the tool is enabled.
 */
public class PortForwardingTool extends AbstractFilterTool {

    /**
     * Null while the tool is inactive; otherwise the runner built by the latest update().
     */
    private PortForwardingRunner runner;

    public PortForwardingTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.PortForwarding.name"), ctx);
    }

    protected Configuration newConfiguration() {
        return new PortForwardingConfiguration();
    }

    /**
     * No filter is returned, because forwarding works on raw sockets outside the proxy filter
     * chain.
     */
    protected CharlesToolFilter newFilter() {
        return null;
    }

    /**
     * The old runner is stopped before the new one is built so that a forward keeping the same
     * port can bind it again. With the order swapped, that bind would fail and the forward would
     * be logged and skipped.
     */
    public void update() {
        super.update();
        if (runner != null) {
            runner.stop();
            runner = null;
        }
        if (isActive()) {
            // The runner reads the list only in its constructor. Each accept loop keeps its
            // PortForward object, though, and reads the destination from it for every connection.
            runner = new PortForwardingRunner(((PortForwardingConfiguration) getConfiguration()).getForwards());
        }
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(ctx, getName(), (PortForwardingConfiguration) getConfiguration());
    }

    public static class PortForwardingConfiguration extends AbstractEnabledToolConfiguration {

        private List forwards = new ArrayList();

        public List getForwards() {
            return forwards;
        }

        public void setForwards(List forwards) {
            this.forwards = forwards;
        }

        public static class PortForward implements Serializable {
            /**
             * New forwards start enabled with both ports at 0 and no destination host, and the
             * runner skips a forward until destHost is set.
             */
            private boolean enabled = true;
            private String sourceAddress;
            private int sourcePort;
            private String destHost;
            private int destPort;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            /** Null listens on every local address. */
            public String getSourceAddress() {
                return sourceAddress;
            }

            public void setSourceAddress(String sourceAddress) {
                this.sourceAddress = sourceAddress;
            }

            public int getSourcePort() {
                return sourcePort;
            }

            public void setSourcePort(int sourcePort) {
                this.sourcePort = sourcePort;
            }

            public String getDestHost() {
                return destHost;
            }

            public void setDestHost(String destHost) {
                this.destHost = destHost;
            }

            public int getDestPort() {
                return destPort;
            }

            public void setDestPort(int destPort) {
                this.destPort = destPort;
            }

            /**
             * Example: no address, ports 8080 and 80, and host db give "*:8080 -> db:80". This
             * text appears in thread names and log lines.
             */
            public String toString() {
                return (sourceAddress != null ? sourceAddress : "*") + ":" + sourcePort + " -> " + destHost + ":" + destPort;
            }
        }
    }

    static class MySettingsPanel extends RulesSettingsPanel {

        MySettingsPanel(CharlesContext ctx, String title, PortForwardingConfiguration configuration) {
            // Headings pair with properties by index. sourceAddress is left out of the table and
            // is handled by the form.
            super(ctx, title, "PortForwarding", configuration, configuration.getForwards(), PortForwardingConfiguration.PortForward.class,
                    new String[] {"", "Local Port", "Remote Host", "Remote Port"}, new String[] {"enabled", "sourcePort", "destHost", "destPort"});
            init();
        }

        protected AbstractSettingsFormPanel createForm() {
            return new PortForwardingFormPanel(ctx, this);
        }

        /**
         * The source address is used only while its box is ticked.
         */
        static class PortForwardingFormPanel extends BeanFormPanel {
            /**
             * The address field and its checkbox are built by hand rather than from the property
             * list, because an unused address is stored as null.
             */
            JTextField sourceAddress = new JTextField(20);
            JCheckBox sourceAddressEnabled = new JCheckBox("Local Address:");

            PortForwardingFormPanel(CharlesContext ctx, MySettingsPanel settingsPanel) {
                super(ctx, "Edit Port Forward", settingsPanel, PortForwardingConfiguration.PortForward.class,
                        new String[] {"Local Port", "Remote Host", "Remote Port", "Enabled"}, new String[] {"sourcePort", "destHost", "destPort", "enabled"});
                // The item listener receives this form and the settings panel, and the checkbox
                // and field are added after the generated rows.
                sourceAddressEnabled.addItemListener(new SourceAddressListener(this, settingsPanel));
                add(sourceAddressEnabled);
                add(sourceAddress);
            }

            /**
             * A non-null address ticks the box and enables the field, while null shows an empty,
             * disabled field.
             */
            public void setValue(Object row) {
                super.setValue(row);
                String address = ((PortForwardingConfiguration.PortForward) row).getSourceAddress();
                sourceAddress.setText(address != null ? address : "");
                sourceAddressEnabled.setSelected(address != null);
                sourceAddress.setEnabled(address != null);
            }

            /**
             * After the generated fields are saved, the address is stored only when the box is
             * ticked and the trimmed text is non-empty; otherwise null is stored, which the runner
             * binds as every local address. For example, ticked with "  " saves null. The method
             * always returns true.
             */
            public boolean save() {
                super.save();
                String address = sourceAddress.getText().trim();
                ((PortForwardingConfiguration.PortForward) getValue()).setSourceAddress(sourceAddressEnabled.isSelected() && address.length() > 0 ? address : null);
                return true;
            }
        }
    }

}
