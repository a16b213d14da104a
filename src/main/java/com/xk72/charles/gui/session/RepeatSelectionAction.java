/*
 * Action that repeats the nodes selected in the frame's active navigator through one RepeatAction,
 * after converting the selection with SessionFrame.toModelNodes.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.RepeatAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class RepeatSelectionAction extends AbstractAction {
    final SessionFrame frame;

    RepeatSelectionAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        List nodes = frame.activeNavigator().getSelectedValues();
        // Unlike the edit action, this passes on every selected node, not only transactions, and
        // leaves it to RepeatAction to deal with the mix.
        RepeatAction ra = new RepeatAction(SessionFrame.toModelNodes(nodes));
        ra.actionPerformed(e);
    }
}
