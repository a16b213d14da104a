/*
 * Each time the action fires, it hands the nodes to a new TransactionRepeater and calls repeatAll,
 * with no dialog and no counts.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.repeat.TransactionRepeater;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sends the transactions under the nodes again through the proxy.
 */
public class RepeatAction extends AbstractAction {
    private final ModelNode[] nodes;

    public RepeatAction(ModelNode node) {
        // A single node is wrapped in a one-element array so both constructors share the array
        // form.
        this(new ModelNode[]{node});
    }

    public RepeatAction(ModelNode[] nodes) {
        super("Repeat");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        new TransactionRepeater(nodes).repeatAll();
    }
}
