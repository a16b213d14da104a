/*
 * Builds the search form: a text field, case and whole-word options, four checkboxes that choose
 * which parts of a transaction to search, and a session-or-selection scope choice. Its widget
 * fields are package-visible so SearchActionListener can read them when Find is pressed and turn
 * them into SearchOptions. Cancel and Escape only hide the dialog, so its entries survive between
 * uses. Showing it again selects the old text so it can be replaced quickly.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.SwingFactory;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class FindDialog extends JDialog {
    /**
     * Package-visible so SearchActionListener reads the query straight from it. The 20 is the
     * column count that sets its preferred width.
     */
    JTextField input = new JTextField(20);

    JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    JCheckBox wholeWords = new JCheckBox("Whole words only");

    /**
     * All four boxes start checked in the constructor, so by default every part of a transaction
     * is searched.
     */
    JCheckBox whereRequestHeader;
    JCheckBox whereRequestBody;
    JCheckBox whereResponseHeader;
    JCheckBox whereResponseBody;

    /**
     * Read by SearchActionListener: if it is selected the scope becomes 1 (whole session),
     * otherwise 2 (selection).
     */
    JRadioButton scopeSession;
    private JRadioButton scopeSelection;

    public FindDialog(CharlesFrame owner) {
        super(owner, "Find");

        // The ButtonGroup makes the two scope buttons mutually exclusive. Session is preselected
        // so a scope is set before the user touches anything.
        ButtonGroup scopeButtons = new ButtonGroup();
        scopeSession = new JRadioButton("Session");
        scopeSelection = new JRadioButton("Selected");
        scopeButtons.add(scopeSession);
        scopeButtons.add(scopeSelection);
        scopeSession.setSelected(true);

        whereRequestHeader = new JCheckBox("Request Header");
        whereRequestBody = new JCheckBox("Request Body");
        whereResponseHeader = new JCheckBox("Response Header");
        whereResponseBody = new JCheckBox("Response Body");
        whereRequestHeader.setSelected(true);
        whereRequestBody.setSelected(true);
        whereResponseHeader.setSelected(true);
        whereResponseBody.setSelected(true);

        JButton find = new JButton("Find");
        JButton cancel = new JButton("Cancel");

        Container content = getContentPane();
        // Two columns with wrap. The label-and-input row spans both columns, the options column
        // and the scope column sit side by side, and the buttons span the last row.
        content.setLayout(new MigLayout("wrap,fill", "[][]"));
        content.add(new JLabel("Text to find:"), "label,split 2,span");
        content.add(input, "growx");
        JPanel searchOptionsPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));
        JPanel optionsPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
        optionsPanel.setBorder(SwingFactory.createTitledBorder("Options"));
        optionsPanel.add(caseSensitive);
        optionsPanel.add(wholeWords);
        searchOptionsPanel.add(optionsPanel);
        JPanel searchInPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
        searchInPanel.setBorder(SwingFactory.createTitledBorder("Search In"));
        searchInPanel.add(whereRequestHeader);
        searchInPanel.add(whereRequestBody);
        searchInPanel.add(whereResponseHeader);
        searchInPanel.add(whereResponseBody);
        searchOptionsPanel.add(searchInPanel);
        JPanel scopeOptionsPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));
        JPanel scopePanel = new JPanel(SwingFactory.createPanelLayout(null, false));
        scopePanel.setBorder(SwingFactory.createTitledBorder("Scope"));
        scopePanel.add(scopeSession);
        scopePanel.add(scopeSelection);
        scopeOptionsPanel.add(scopePanel);
        content.add(searchOptionsPanel, "aligny top,growx");
        content.add(scopeOptionsPanel, "aligny top,growx");
        // The "tag cancel" and "tag ok" constraints let MigLayout order the buttons by platform
        // convention rather than by the order they are added.
        content.add(cancel, "tag cancel, split 2, span");
        content.add(find, "tag ok");

        // Pressing Enter in any field triggers Find.
        getRootPane().setDefaultButton(find);

        // close on escape
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        // Escape reaches this action whenever focus is anywhere inside the dialog. It hides the
        // dialog rather than disposing it, so the entries are kept.
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public final void actionPerformed(ActionEvent event) {
                FindDialog.this.setVisible(false);
            }
        });

        pack();
        // Pads the packed size by 100 wide and 30 high: a packed 400x250 dialog opens at 500x280.
        setSize(getWidth() + 100, getHeight() + 30);
        // Places the dialog 20 pixels right of and below the owner's top-left corner.
        setLocation((int) owner.getLocation().getX() + 20, (int) owner.getLocation().getY() + 20);

        cancel.addActionListener(new CloseDialogListener(this));
        // The owner frame is passed on so the results dialog can find the selected session window.
        find.addActionListener(new SearchActionListener(this, owner));
    }

    /**
     * When the dialog is shown, it selects the field's existing text, so typing replaces the
     * previous query.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            input.selectAll();
        }
    }
}
