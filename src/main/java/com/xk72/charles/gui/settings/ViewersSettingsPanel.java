package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Preferences for the text viewers and editors: line numbers and line wrap.
 */
public class ViewersSettingsPanel extends SettingsPanel {
    JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
    JCheckBox bLineWrap = new JCheckBox();
    JLabel lLineWrap = new JLabel("Wrap long lines (not with line numbers)");

    public ViewersSettingsPanel(CharlesContext ctx) {
        super(ctx, "Viewers");
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        bShowLineNumbers.setSelected(config.isShowLineNumbers());
        bLineWrap.setSelected(config.isLineWrap());
        LineNumbersStateListener listener = new LineNumbersStateListener(this);
        bShowLineNumbers.addChangeListener(listener);
        listener.stateChanged(null);

        setLayout(new MigLayout("wrap", "[]"));
        add(bShowLineNumbers);
        add(bLineWrap, "split 2");
        add(lLineWrap);
    }

    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        config.setShowLineNumbers(bShowLineNumbers.isSelected());
        config.setLineWrap(bLineWrap.isSelected());
        return true;
    }
}
