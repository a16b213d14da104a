/*
 * Asks for a target file, forces the session extension onto its name, copies every transaction
 * collected under the nodes into a fresh Session and saves that session. Cancelling returns before
 * any transaction is collected. An IOException from saving is reported through the shared context.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Saves copies of the transactions under the nodes as a new session file.
 */
public class SaveTransactionsAction extends AbstractAction {
    private static final String EXTENSION = "chls";
    private final ModelNode[] nodes;

    public SaveTransactionsAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public SaveTransactionsAction(ModelNode[] nodes) {
        super("Save...");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = FileChoosers.create();
        chooser.setFileFilter(new ExportFileFilter(EXTENSION, "Session Files"));
        if (chooser.showSaveDialog(DialogParents.getParentComponent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The check is case-sensitive and only looks at the end of the name. "trace" becomes
        // "trace.chls", "trace.txt" becomes "trace.txt.chls", and "A.CHLS" becomes "A.CHLS.chls".
        if (!file.getName().endsWith("." + EXTENSION)) {
            file = new File(file.getPath() + "." + EXTENSION);
        }
        TransactionCollector collector = new TransactionCollector();
        collector.collectNodes(nodes);
        Session session = new Session();
        for (Iterator iter = collector.getCollected().iterator(); iter.hasNext();) {
            // A clone keeps its original's parent; passing it through a holder detaches it.
            EditableTransaction holder = new EditableTransaction((Transaction) iter.next());
            // The copy must be read before the holder is cleared on the next line.
            Transaction copy = holder.getTransaction();
            holder.setTransaction(null);
            // Copies are added in the order the collector returned them.
            session.addTransaction(copy);
        }
        try {
            session.save(file);
        } catch (IOException ex) {
            CharlesContext.getInstance().error("Failed to save: " + ex.getMessage());
        }
    }
}
