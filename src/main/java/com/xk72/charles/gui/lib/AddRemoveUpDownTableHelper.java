package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Add/Remove table for ordered lists, with Up and Down buttons that move the selected rows.
 */
public class AddRemoveUpDownTableHelper extends AddRemoveTableHelper {

    public AddRemoveUpDownTableHelper(RowTableModel model) {
        super(model);
    }

    protected JPanel createButtonPanel() {
        // Up and Down go after the inherited buttons, and move the selected rows of the inherited
        // table.
        JPanel panel = super.createButtonPanel();
        JButton up = new JButton("Up");
        up.addActionListener(new MoveRowsUpAction(table));
        JButton down = new JButton("Down");
        down.addActionListener(new MoveRowsDownAction(table));
        panel.add(up, "wmin button");
        panel.add(down, "wmin button");
        return panel;
    }
}
