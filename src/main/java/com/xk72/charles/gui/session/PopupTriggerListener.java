/*
 * Mouse listener that opens a context menu in a navigator. Both press and release are checked,
 * because platforms differ in which of them is the popup trigger. On a trigger it first selects
 * the item under the pointer and then reads the navigator's selection. A single Transaction, Host
 * or Path gets its own menu type, and a multi-node menu covers the other counts. Each menu
 * receives the selected node or nodes, the navigator and the frame's ctx.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

final class PopupTriggerListener extends MouseAdapter {
    private SessionFrame frame;

    PopupTriggerListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void mousePressed(MouseEvent e) {
        if(e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if(e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private static void selectAt(MouseEvent e) {
        NavigatorPanel nav = NavigatorPanel.forComponent(e.getSource());
        nav.selectAtLocation(e.getX(), e.getY());
    }

    private void showPopup(MouseEvent e) {
        // Handle selection first
        NavigatorPanel nav = NavigatorPanel.forComponent(e.getSource());
        // Selecting at the pointer before reading the selection makes the menu act on the clicked
        // item even when it was not already selected.
        nav.selectAtLocation(e.getX(), e.getY());

        nav = NavigatorPanel.forComponent(e.getSource());
        List nodes = nav.getSelectedValues();
        // A null selection shows no menu.
        if(nodes == null) return;
        // A single node picks its menu by type, and a single node that is none of Transaction,
        // Host or Path shows nothing; any other count, zero included, gets the multi-node menu
        // over the list converted by SessionFrame.toModelNodes.
        if(nodes.size() == 1) {
            ModelNode node = (ModelNode)nodes.get(0);
            if(node instanceof Transaction) {
                // Show the transaction popup menu
                TransactionPopupMenu popup = new TransactionPopupMenu((Transaction)node, nav, frame.ctx);
                popup.show(e);
            } else if(node instanceof Host) {
                // Show the host popup menu
                HostPopupMenu popup = new HostPopupMenu((Host)node, nav, frame.ctx);
                popup.show(e);
            } else if(node instanceof Path) {
                // Show the path popup menu
                PathPopupMenu popup = new PathPopupMenu((Path)node, nav, frame.ctx);
                popup.show(e);
            }
        } else {
            // Show the multiple-node popup menu
            MultipleNodePopupMenu popup = new MultipleNodePopupMenu(SessionFrame.toModelNodes(nodes), nav, frame.ctx);
            popup.show(e);
        }

    }

}
