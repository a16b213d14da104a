/*
 * Settings tab for the sequence view. It covers auto scroll, whether the filter uses regex and a
 * maximum row count, all read from and written to the user interface configuration. The row limit
 * is an int property where 0 means no limit and appears as an empty field.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SequenceSettingsPanel extends SettingsPanel
{
    private JCheckBox autoScroll = new JCheckBox("Auto Scroll");
    private JCheckBox filterRegex = new JCheckBox("Filter uses regex");
    private JTextField maxTransactions = new JTextField(5);


    public SequenceSettingsPanel(CharlesContext ctx)
    {
        super(ctx, "Sequence");

        UserInterfaceConfiguration conf = ctx.getConfiguration().getUserInterfaceConfiguration();

        autoScroll.setSelected(conf.isAutoScroll());
        filterRegex.setSelected(conf.getBooleanProperty("sequence.filterRegex", false));

        int maxT = conf.getIntProperty("sequence.maxTransactions", 0);
        maxTransactions.setText(maxT > 0 ? maxT + "" : "");

        // Probes at runtime for the regex class; if it is missing, the regex option is disabled
        // and cleared, so save stores false.
        try {
            Class.forName("java.util.regex.Pattern");
        } catch (ClassNotFoundException e) {
            filterRegex.setEnabled(false);
            filterRegex.setSelected(false);
        }

        setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
        add(autoScroll, "span");
        add(filterRegex, "span");
        add(new JLabel("Max Rows:"), "label");
        add(maxTransactions);
    }

    public boolean save()
    {
        UserInterfaceConfiguration conf = ctx.getConfiguration().getUserInterfaceConfiguration();
        conf.setAutoScroll(autoScroll.isSelected());
        conf.setBooleanProperty("sequence.filterRegex", filterRegex.isSelected());
        // Empty text stores 0. Text that does not parse, such as "abc", leaves the previously
        // stored value in place, while negative numbers parse and are stored as they are.
        if (maxTransactions.getText().length() > 0) {
            try {
                conf.setIntProperty("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
            } catch (NumberFormatException e) {
                // invalid numbers are ignored
            }
        } else {
            conf.setIntProperty("sequence.maxTransactions", 0);
        }
        return true;
    }


}
