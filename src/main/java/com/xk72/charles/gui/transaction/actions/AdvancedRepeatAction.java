/*
 * Asks in a modal OK/Cancel dialog for an iteration count and a concurrency level. It then hands
 * both, with the nodes, to a new SessionRepeater and starts it with repeatAll. Cancelling or
 * closing the dialog does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.repeat.SessionRepeater;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the number of iterations and of concurrent requests, then repeats the transactions under
 * the nodes that often.
 */
public class AdvancedRepeatAction extends AbstractAction {
    private final ModelNode[] nodes;

    public AdvancedRepeatAction(ModelNode node) {
        // Wraps one node in a one-element array so both constructors share the array form.
        this(new ModelNode[]{node});
    }

    public AdvancedRepeatAction(ModelNode[] nodes) {
        super("Advanced Repeat...");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        // Both spinners start at 1 and cannot go below it; iterations stop at 100000 and
        // concurrency at 1000.
        JSpinner iterations = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
        JSpinner concurrency = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("Iterations:"));
        panel.add(iterations);
        panel.add(new JLabel("Concurrency:"));
        panel.add(concurrency);
        if (JOptionPane.showConfirmDialog(DialogParents.getParentComponent(), panel, "Advanced Repeat",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            SessionRepeater repeater = new SessionRepeater(nodes);
            // Spinner values come back as Number, so intValue converts them without assuming the
            // boxed type.
            repeater.setRepeatCount(((Number) iterations.getValue()).intValue());
            repeater.setThreadCount(((Number) concurrency.getValue()).intValue());
            repeater.repeatAll();
        }
    }
}
