/*
 * Swing form for editing one RewriteRule, laid out in three stacked areas: the type with request
 * and response boxes, a titled Match area with name and value, and the replacement area. The
 * constructor registers listener objects on the type combo, text fields and toggles and hands each
 * one this panel. updateMatchFields enables the regex and whole-value options only when their
 * field holds text, then calls updateNewFields for the replace options. setRule must come before
 * save, because save writes every control back into that rule; empty text fields are stored as
 * null.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Editor of one rewrite rule: its type, request and/or response, what to match (name, value) and
 * what to put in its place. save() writes into the rule given to setRule.
 */
class RewriteRulePanel extends SettingsPanel {

    private RewriteRule rule;
    /**
     * Shares RewriteRule.TYPE_NAMES, so the selected index plus one is the rule type.
     */
    private JComboBox type = new JComboBox(RewriteRule.TYPE_NAMES);
    private JCheckBox request = new JCheckBox("Request");
    private JCheckBox response = new JCheckBox("Response");
    JTextField matchHeader = new JTextField(20);
    JCheckBox regexHeader = new JCheckBox("Regex");
    private JTextField matchValue = new JTextField(20);
    private JCheckBox regexValue = new JCheckBox("Regex");
    private JCheckBox wholeValue = new JCheckBox("Match whole value");
    JTextField newHeader = new JTextField(20);
    private JTextField newValue = new JTextField(20);
    private JRadioButton replaceFirst = new JRadioButton("Replace first");
    private JRadioButton replaceAll = new JRadioButton("Replace all");

    RewriteRulePanel(CharlesContext ctx) {
        super(ctx, "Rewrite Rule");
        setLayout(SwingFactory.createPanelLayout());

        JPanel typePanel = new JPanel(new MigLayout("ins 0"));
        typePanel.add(new JLabel("Type:"));
        typePanel.add(type);
        typePanel.add(request, "gap unrel");
        typePanel.add(response);
        add(typePanel);

        // Three columns: label, growing field, and regex box; "wrap 3" ends each row after the
        // box.
        JPanel matchPanel = new JPanel(new MigLayout("wrap 3,ins 0", "[right][fill,grow][]"));
        JLabel matchLabel = new JLabel("Name:");
        matchPanel.add(matchLabel);
        matchPanel.add(matchHeader);
        matchPanel.add(regexHeader);
        JPanel valuePanel = new JPanel(new MigLayout("wrap 3,ins 0", "[right][fill,grow][]"));
        valuePanel.add(new JLabel("Value:"));
        valuePanel.add(matchValue);
        valuePanel.add(regexValue);
        // "skip" leaves the label cell empty, and "span 2" lets the whole-value box cover the
        // field and regex columns of its row.
        valuePanel.add(wholeValue, "skip,span 2");
        JPanel match = new JPanel(SwingFactory.createPanelLayout());
        match.setBorder(SwingFactory.createTitledBorder("Match"));
        match.add(matchPanel);
        match.add(valuePanel);
        add(match);

        JPanel newPanel = new JPanel(new MigLayout("wrap 2", "[right][fill,grow]"));
        JLabel newLabel = new JLabel("Name:");
        newPanel.add(newLabel);
        newPanel.add(newHeader);
        newPanel.add(new JLabel("Value:"));
        newPanel.add(newValue);
        // "split 2" puts both radio buttons into the one field cell, after the skipped label cell.
        newPanel.add(replaceFirst, "skip,split 2");
        newPanel.add(replaceAll);
        // The group makes the two replace choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(replaceFirst);
        group.add(replaceAll);
        add(newPanel);

        // The type listener is notified before the field updater, which is added first.
        type.addItemListener(new MatchFieldItemListener(this));
        type.addItemListener(new RuleTypeItemListener(this, matchPanel, valuePanel, newPanel, matchLabel, newLabel));
        matchHeader.getDocument().addDocumentListener(new MatchFieldDocumentListener(this));
        matchValue.getDocument().addDocumentListener(new MatchFieldDocumentListener(this));
        newValue.getDocument().addDocumentListener(new NewFieldDocumentListener(this));
        regexValue.addItemListener(new MatchFieldItemListener(this));
        replaceFirst.addItemListener(new NewFieldItemListener(this));
    }

    void setRule(RewriteRule rule) {
        this.rule = rule;
        request.setSelected(rule.isMatchRequest());
        response.setSelected(rule.isMatchResponse());
        matchHeader.setText(rule.getMatchHeader());
        regexHeader.setSelected(rule.isMatchHeaderRegex());
        matchValue.setText(rule.getMatchValue());
        regexValue.setSelected(rule.isMatchValueRegex());
        wholeValue.setSelected(rule.isMatchWholeValue());
        newHeader.setText(rule.getNewHeader());
        newValue.setText(rule.getNewValue());
        // Any replace type other than 1 selects Replace all, so 2 and 0 both show as all.
        replaceFirst.setSelected(rule.getReplaceType() == 1);
        replaceAll.setSelected(rule.getReplaceType() != 1);
        // Cleared first so that the type listeners run even for the first type.
        type.setSelectedIndex(-1);
        // Math.max puts a rule type of 0 or less at the first entry; type 3 selects index 2,
        // "Modify Header".
        type.setSelectedIndex(Math.max(0, rule.getRuleType() - 1));
    }

    void setPanelEnabled(JPanel panel, boolean enabled) {
        // Only the panel and its direct children change; components inside nested panels keep
        // their state.
        panel.setEnabled(enabled);
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enabled);
        }
    }

    /**
     * The regex and whole-value options apply only to a value that is there.
     */
    void updateMatchFields() {
        // An empty or disabled name field disables its regex box; typing "Host" into an enabled
        // field enables it.
        regexHeader.setEnabled(matchHeader.isEnabled() && matchHeader.getText().length() > 0);
        boolean value = matchValue.isEnabled() && matchValue.getText().length() > 0;
        regexValue.setEnabled(value);
        wholeValue.setEnabled(value);
        updateNewFields();
    }

    /**
     * First or all matches can be replaced only when a match value and a new value are given.
     */
    void updateNewFields() {
        // A match value "foo" with a new value "bar" enables both choices; emptying either one
        // disables them.
        boolean replace = newValue.isEnabled() && newValue.getText().length() > 0 && matchValue.getText().length() > 0;
        replaceFirst.setEnabled(replace);
        replaceAll.setEnabled(replace);
    }

    private static String text(JTextField field) {
        // Empty text becomes null, so an unused field is stored as absent and the rule
        // descriptions leave it out.
        return field.getText().length() > 0 ? field.getText() : null;
    }

    public boolean save() {
        // The combo index maps back to the type by adding one; with no selection, index -1, this
        // would store 0.
        rule.setRuleType(type.getSelectedIndex() + 1);
        rule.setMatchRequest(request.isSelected());
        rule.setMatchResponse(response.isSelected());
        rule.setMatchHeader(text(matchHeader));
        rule.setMatchHeaderRegex(regexHeader.isSelected());
        rule.setMatchValue(text(matchValue));
        rule.setMatchValueRegex(regexValue.isSelected());
        rule.setMatchWholeValue(wholeValue.isSelected());
        rule.setNewHeader(text(newHeader));
        rule.setNewValue(text(newValue));
        // Only Replace all stores 2; anything else stores 1, including when neither button is
        // selected.
        rule.setReplaceType(replaceAll.isSelected() ? 2 : 1);
        return true;
    }
}
