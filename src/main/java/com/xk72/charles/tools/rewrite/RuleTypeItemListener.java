/*
 * Updates the rule editor when a new rule type is chosen in the type selector. It enables or
 * disables the match, value and new panels, turns off the header label and fields for rule types
 * that have no header, and retitles the new panel. Only selection events are handled.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.SwingFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class RuleTypeItemListener implements ItemListener {

  private JPanel matchPanel;

  private JPanel valuePanel;

  private JPanel newPanel;

  private JLabel matchLabel;

  private JLabel newLabel;

  private RewriteRulePanel rulePanel;

  RuleTypeItemListener(RewriteRulePanel rulePanel, JPanel matchPanel, JPanel valuePanel, JPanel newPanel, JLabel matchLabel, JLabel newLabel) {
    this.rulePanel = rulePanel;
    this.matchPanel = matchPanel;
    this.valuePanel = valuePanel;
    this.newPanel = newPanel;
    this.matchLabel = matchLabel;
    this.newLabel = newLabel;
  }

  public final void itemStateChanged(ItemEvent e) {
    // Deselection events are ignored, so each type change is handled once for the newly selected
    // item.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      String newTitle = "Replace";
      // Add Header keeps every panel on and is the only type whose new panel is titled "New".
      // Every other type uses "Replace".
      if (e.getItem() == "Add Header") {
        this.rulePanel.setPanelEnabled(matchPanel, true);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, true);
        newTitle = "New";
      } else if (e.getItem() == "Remove Header") {
        this.rulePanel.setPanelEnabled(matchPanel, true);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, false);
      } else if (e.getItem() == "Host" || e.getItem() == "Path" || e.getItem() == "URL") {
        this.rulePanel.setPanelEnabled(matchPanel, false);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, true);
        this.matchLabel.setEnabled(false);
        this.rulePanel.matchHeader.setEnabled(false);
        this.rulePanel.regexHeader.setEnabled(false);
        this.newLabel.setEnabled(false);
        this.rulePanel.newHeader.setEnabled(false);
      } else if (e.getItem() == "Body") {
        this.rulePanel.setPanelEnabled(matchPanel, true);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, true);
        this.matchLabel.setEnabled(false);
        this.rulePanel.matchHeader.setEnabled(false);
        this.rulePanel.regexHeader.setEnabled(false);
        this.newLabel.setEnabled(false);
        this.rulePanel.newHeader.setEnabled(false);
      } else if (e.getItem() == "Add Query Param" || e.getItem() == "Modify Query Param") {
        this.rulePanel.setPanelEnabled(matchPanel, false);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, true);
      } else if (e.getItem() == "Remove Query Param") {
        this.rulePanel.setPanelEnabled(matchPanel, false);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, false);
      } else {
        this.rulePanel.setPanelEnabled(matchPanel, true);
        this.rulePanel.setPanelEnabled(valuePanel, true);
        this.rulePanel.setPanelEnabled(newPanel, true);
      }
      // The border is rebuilt on every selection, so switching away from Add Header sets the title
      // back to "Replace".
      newPanel.setBorder(SwingFactory.createTitledBorder(newTitle));
    }
  }

}
