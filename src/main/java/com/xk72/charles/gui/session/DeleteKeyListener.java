/*
 * Key listener that, when Backspace or Delete is released in a navigator, removes every node
 * selected in that navigator from the model.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

final class DeleteKeyListener extends KeyAdapter {
    private SessionFrame frame;

    DeleteKeyListener(SessionFrame frame) {
    }

    public final void keyReleased(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if(keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) {
            // The navigator is found from the event's source component, so one listener instance
            // can serve several navigators.
            NavigatorPanel nav = NavigatorPanel.forComponent(event.getSource());
            List toDelete = nav.getSelectedValues();
            // A null selection does nothing; otherwise nodes are removed in list order, and each
            // element must be a ModelNode for the cast.
            if(toDelete != null) {
                for(int i = 0; i < toDelete.size(); i++) {
                    ModelNode node = (ModelNode)toDelete.get(i);
                    node.remove();
                }
            }
        }
    }
}
