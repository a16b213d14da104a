/*
 * Settings panel for external proxies, made up of a global enable checkbox, a table of protocols,
 * a form for the selected protocol's host, port and credentials, and a bypass list. Each
 * protocol's settings are held in a mutable configuration in configs. Selecting a table row stores
 * the form into the configuration shown before and loads the chosen one, so the form shows one
 * protocol at a time. save stores the form once more, writes every protocol and the global
 * settings back, and asks the proxy manager to apply them.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;
import com.xk72.charles.gui.lib.EnabledAwareCellRenderer;
import com.xk72.charles.lib.PortListParser;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ExternalProxySettingsPanel extends SettingsPanel
{
    /**
     * The three protocol arrays are parallel: index i in each one, and in configs, refers to the
     * same protocol.
     */
    static final String protocolIds[] = {
        "http", "https", "socks"
    };
    static final String protocolLabels[] = {
        "Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"
    };
    static final String protocolServerLabels[] = {
        "Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"
    };
    /**
     * Configuration whose values the form currently shows. It is null until a row is first loaded,
     * and storeFormIntoConfig writes only into it.
     */
    MutableExternalProxyConfigurationImpl editingConfig;
    MutableExternalProxyConfigurationImpl configs[];
    JLabel lProxyHeading;
    JTextField fProxyHost;
    JTextField fProxyPort;
    JCheckBox bRequiresAuthentication;
    JLabel lProxyUsername;
    JLabel lProxyPassword;
    JTextField fProxyUsername;
    JPasswordField fProxyPassword;
    private JLabel lExternalProxyBypass;
    private JTextArea fExternalProxyBypass;
    private JCheckBox bEnabled;
    private JLabel lProtocolsTable;
    JTable protocolsTable;

    public ExternalProxySettingsPanel(CharlesContext ctx)
    {
        super(ctx, "External Proxies");
        lProxyHeading = new JLabel();
        fProxyHost = new JTextField(10);
        fProxyPort = new JTextField(4);
        bRequiresAuthentication = new JCheckBox("Use Basic Authentication");
        lProxyUsername = new JLabel("Username:");
        lProxyPassword = new JLabel("Password:");
        fProxyUsername = new JTextField(10);
        fProxyPassword = new JPasswordField(10);
        lExternalProxyBypass = new JLabel("Bypass external proxies for the following Hosts & Domains:");
        fExternalProxyBypass = new JTextArea(4, 20);
        bEnabled = new JCheckBox("Enable External Proxies");
        lProtocolsTable = new JLabel("Select a protocol to configure:");
        ExternalProxyConfiguration config = ctx.getConfiguration().getExternalProxyConfiguration();
        // One mutable configuration per protocol, fetched by id in the order of protocolIds.
        configs = new MutableExternalProxyConfigurationImpl[protocolIds.length];
        for(int i = 0; i < protocolIds.length; i++)
        {
            configs[i] = config.getConfiguration(protocolIds[i]).getMutable();
        }

        bEnabled.setSelected(config.isEnabled());
        fExternalProxyBypass.setText(PortListParser.formatList(config.getBypassDomains()));
        bEnabled.addActionListener(new ExternalProxyActionListener(this));
        protocolsTable = new JTable(new ExternalProxySettingsPanel$ProxyTypesTableModel(this));
        protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
        // With no header, the table shows only the checkbox and label columns.
        protocolsTable.setTableHeader(null);
        protocolsTable.setRowSelectionAllowed(true);
        // Single selection means the form edits exactly one protocol at a time.
        protocolsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        protocolsTable.setShowGrid(false);
        // Caps the checkbox column at 30 pixels so the label column takes the rest of the width.
        protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolSelectionListener(this));
        EnabledAwareCellRenderer.installRenderer(protocolsTable, String.class);
        EnabledAwareCellRenderer.installRenderer(protocolsTable, Boolean.class);
        bRequiresAuthentication.addChangeListener(new ProxyAuthenticationStateListener(this));
        setLayout(new MigLayout("wrap, fill", "[grow, fill]20lp[grow, fill]", "[]u[grow,fill]u[]r[]"));
        add(bEnabled, "span");
        JPanel leftPanel = new JPanel(new MigLayout("wrap, fill, ins 0", "[fill, grow]", "[]r[fill, grow]"));
        leftPanel.add(lProtocolsTable);
        JScrollPane scrollPane = new JScrollPane(protocolsTable);
        leftPanel.add(scrollPane);
        add(leftPanel);
        JPanel panel = new JPanel(new MigLayout("wrap, fill, ins 0", "[]r[grow,fill]", "[][][][][]"));
        panel.add(lProxyHeading, "span");
        panel.add(fProxyHost, "split 3,span,gapafter 5,grow 1");
        panel.add(new JLabel(":"), "gapafter 5");
        panel.add(fProxyPort);
        panel.add(bRequiresAuthentication, "span");
        panel.add(lProxyUsername, "label");
        panel.add(fProxyUsername);
        panel.add(lProxyPassword, "label");
        panel.add(fProxyPassword);
        add(panel);
        add(lExternalProxyBypass, "span");
        add(fExternalProxyBypass, "span");
        // Runs before the first selection, so controls start enabled or disabled to match the
        // stored enabled flag.
        updateForm();
        // Starts with the first protocol, "http", selected.
        protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
    }

    public static void main(String[] args)
    {
        (new ExternalProxySettingsPanel(CharlesContext.testInstance())).test();
    }

    protected void updateForm()
    {
        boolean on = bEnabled.isSelected();
        lExternalProxyBypass.setEnabled(on);
        fExternalProxyBypass.setEnabled(on);
        lProtocolsTable.setEnabled(on);
        protocolsTable.setEnabled(on);
        lProxyHeading.setEnabled(on);
        fProxyHost.setEnabled(on);
        fProxyPort.setEnabled(on);
        bRequiresAuthentication.setEnabled(on);
        // Credential controls need both the global enable and the authentication checkbox. For
        // example, if proxies are enabled but authentication is unticked, all four are disabled.
        lProxyUsername.setEnabled(on ? bRequiresAuthentication.isSelected() : false);
        lProxyPassword.setEnabled(on ? bRequiresAuthentication.isSelected() : false);
        fProxyUsername.setEnabled(on ? bRequiresAuthentication.isSelected() : false);
        fProxyPassword.setEnabled(on ? bRequiresAuthentication.isSelected() : false);
    }

    /**
     * Stores the form into the outgoing configuration before overwriting the fields, so switching
     * rows keeps the edits. On the first call editingConfig is null and nothing is stored.
     */
    private void loadConfig(int rowIndex)
    {
        storeFormIntoConfig();
        lProxyHeading.setText(protocolServerLabels[rowIndex]);
        MutableExternalProxyConfigurationImpl config = configs[rowIndex];
        fProxyHost.setText(config.getHost());
        // A port of zero or less shows as an empty field. For example, 0 gives "" and 8080 gives
        // "8080".
        fProxyPort.setText(config.getPort() <= 0 ? "" : "" + config.getPort());
        bRequiresAuthentication.setSelected(config.isRequiresAuthentication());
        fProxyUsername.setText(config.getUsername());
        fProxyPassword.setText(config.getPassword());
        // Assigned last, so the storeFormIntoConfig call at the top wrote to the previous protocol
        // and not to this one.
        editingConfig = config;
    }

    final void storeFormIntoConfig()
    {
        if(editingConfig == null)
        {
            return;
        } else
        {
            editingConfig.setHost(fProxyHost.getText());
            try
            {
                // Blank or non-numeric text such as "" or "80a" makes parseInt throw, and port 0
                // is stored instead; loadConfig later shows that as an empty field again.
                editingConfig.setPort(Integer.parseInt(fProxyPort.getText()));
            }
            catch(Exception e)
            {
                editingConfig.setPort(0);
            }
            editingConfig.setRequiresAuthentication(bRequiresAuthentication.isSelected());
            editingConfig.setUsername(fProxyUsername.getText());
            // The password field returns a char array, which is turned into a String for the
            // configuration.
            editingConfig.setPassword(new String(fProxyPassword.getPassword()));
            return;
        }
    }

    /**
     * Storing the form first captures edits to the protocol still on screen, which no row change
     * has saved yet. Every protocol is written back, then the enabled flag and the parsed bypass
     * list, before the proxy manager applies them. The method always returns true.
     */
    public boolean save()
    {
        storeFormIntoConfig();
        ExternalProxyConfiguration config = ctx.getConfiguration().getExternalProxyConfiguration();
        for(int i = 0; i < protocolIds.length; i++)
        {
            config.setConfiguration(protocolIds[i], configs[i]);
        }

        config.setEnabled(bEnabled.isSelected());
        // Parses the bypass text with the same PortListParser that formatted it in the
        // constructor.
        config.setBypassDomains(PortListParser.parseList(fExternalProxyBypass.getText()));
        ctx.getProxyManager().applyExternalProxySettings();
        return true;
    }

    /**
     * Static entry point that forwards to the private loadConfig.
     */
    static void loadConfig(ExternalProxySettingsPanel panel, int rowIndex)
    {
        panel.loadConfig(rowIndex);
    }
}
