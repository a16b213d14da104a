/*
 * Shows seven check boxes over fields of the shared user interface configuration and writes them
 * back on save. Three of the settings are ints: they are read as booleans and written as 1 or 0,
 * so a stored 2 shows checked and is saved back as 1. The line-numbers box drives a
 * LineNumbersStateListener that is given the whole panel, and the package-private fields let code
 * in this package reach the other boxes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Preferences for the viewers: line numbers and line wrap in the text viewers and editors, how the
 * transaction's tabs are combined, how the session's navigators are laid out, and times to the
 * millisecond.
 */
public class ViewersSettingsPanel extends SettingsPanel {
    JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
    /**
     * This box has no text of its own; its caption is the separate lLineWrap label placed beside
     * it.
     */
    JCheckBox bLineWrap = new JCheckBox();
    JLabel lLineWrap = new JLabel("Wrap long lines (not with line numbers)");
    JCheckBox bCombineHeadersAndBody = new JCheckBox("Combine headers and body in one tab strip");
    JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response in one tab");
    JCheckBox bSequenceTable = new JCheckBox("Show the sequence as a table above the details");
    JCheckBox bStructureAbove = new JCheckBox("Show the structure above the details");
    JCheckBox bMilliseconds = new JCheckBox("Show times to the millisecond");

    public ViewersSettingsPanel(CharlesContext ctx) {
        super(ctx, "Viewers");
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        bShowLineNumbers.setSelected(config.isShowLineNumbers());
        bLineWrap.setSelected(config.isLineWrap());
        bCombineHeadersAndBody.setSelected(config.isCombineHeadersAndBody());
        bCombineRequestAndResponse.setSelected(config.isCombineRequestAndResponse());
        // Any nonzero layout value shows checked, while only a time unit of exactly 1 counts as
        // milliseconds.
        bSequenceTable.setSelected(config.getSessionNavSequenceLayout() != 0);
        bStructureAbove.setSelected(config.getSessionNavStructureLayout() != 0);
        bMilliseconds.setSelected(config.getUnitsTime() == 1);
        LineNumbersStateListener listener = new LineNumbersStateListener(this);
        bShowLineNumbers.addChangeListener(listener);
        // The listener is called once by hand, with no event, so its effect matches the loaded
        // state before the user touches the box.
        listener.stateChanged(null);

        setLayout(new MigLayout("wrap", "[]"));
        add(bShowLineNumbers);
        // "split 2" makes the box and its label share one row of the single wrapped column.
        add(bLineWrap, "split 2");
        add(lLineWrap);
        add(bCombineHeadersAndBody);
        add(bCombineRequestAndResponse);
        add(bSequenceTable);
        add(bStructureAbove);
        add(bMilliseconds);
    }

    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        config.setShowLineNumbers(bShowLineNumbers.isSelected());
        config.setLineWrap(bLineWrap.isSelected());
        config.setCombineHeadersAndBody(bCombineHeadersAndBody.isSelected());
        config.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        config.setSessionNavSequenceLayout(bSequenceTable.isSelected() ? 1 : 0);
        config.setSessionNavStructureLayout(bStructureAbove.isSelected() ? 1 : 0);
        // Check boxes hold no free text, so there is nothing to reject and save returns true.
        config.setUnitsTime(bMilliseconds.isSelected() ? 1 : 0);
        return true;
    }
}
