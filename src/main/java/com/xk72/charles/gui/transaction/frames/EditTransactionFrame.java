/*
 * Shows an editable request in a request viewer, with Cancel, Revert and Execute buttons below it.
 * The viewer is built once from the factory's request and response editors and kept open. Each
 * doView resets it and loads, in request mode, the transaction wrapped by an EditableTransaction.
 * The buttons' actions receive this frame; finish deactivates the viewer and clear resets it.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.AbstractTransactionPanel;
import com.xk72.charles.gui.transaction.RequestViewer;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class EditTransactionFrame extends AbstractViewFrame {

    private JPanel contentPanel;
    AbstractTransactionPanel editor;

    public EditTransactionFrame(NodeSelector modelSelector, CharlesContext ctx) {
        super(modelSelector, ctx);
        List reqEditors = TransactionViewerFactory.getRequestEditors();
        // The first request editor is the one initially selected, so the factory's request editor
        // list must not be empty.
        editor = new RequestViewer(ctx, reqEditors, TransactionViewerFactory.getResponseEditors(), (TransactionViewer) reqEditors.get(0));
        editor.setKeepOpen(true);

        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(editor.getComponent(), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton cancelButton = new JButton("Cancel");
        JButton revertButton = new JButton("Revert");
        JButton executeButton = new JButton("Execute");
        buttonPanel.add(cancelButton);
        buttonPanel.add(revertButton);
        buttonPanel.add(executeButton);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        cancelButton.addActionListener(new CancelAction(this));
        revertButton.addActionListener(new RevertAction(this));
        executeButton.addActionListener(new ExecuteAction(this));
        // Marking Execute default-capable lets it become the root pane's default button.
        executeButton.setDefaultCapable(true);
    }

    /**
     * This frame adds nothing to the View menu.
     */
    protected final void addViewMenuItems(SwitchingMenu menu) {
    }

    protected final void doView(Object view) {
        EditableTransaction edited = (EditableTransaction) view;

        editor.reset();
        editor.showTransaction(edited.getTransaction(), TransactionViewer.REQUEST_FLAG);
    }

    public final void onModelEvent(ModelEvent e) {
    }

    public final Component getComponent() {
        return contentPanel;
    }

    public final void finish() {
        super.finish();
        editor.deactivate();
    }

    public final void clear() {
        super.clear();
        editor.reset();
    }
}
