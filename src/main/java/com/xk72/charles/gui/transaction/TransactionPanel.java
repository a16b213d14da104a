/*
 * Common contract for panels that render selected model nodes in a Swing component tagged with
 * their owner.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;

public interface TransactionPanel {
    // constants
    String OWNER_PROPERTY = "myClientProperty";

    // actions
    void selectNodes(ModelNode[] nodes);

    void reset();

    Component getComponent();

    String getTitle();

    void deactivate();
}
