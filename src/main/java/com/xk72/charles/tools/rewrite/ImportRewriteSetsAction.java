/*
 * Lets the user pick an XML file and adds every rewrite set found in it to the sets table. Reading
 * and checking the file are left to RewriteTool.loadSets, and a load that fails adds nothing.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

final class ImportRewriteSetsAction extends AbstractAction {
    final RewriteSetsTablePanel panel;

    ImportRewriteSetsAction(RewriteSetsTablePanel panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        JFileChooser jfc = RewriteTool.createFileChooser();
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int r = jfc.showOpenDialog(this.panel.owner);
        if (r == JFileChooser.APPROVE_OPTION) {
            RewriteSet[] sets = RewriteTool.loadSets(jfc.getSelectedFile());
            // loading returns null when the file could not be read
            if (sets != null) {
                for (int x = 0; x < sets.length; x++) {
                    // The imported sets are added next to the existing rows, and nothing checks
                    // for sets with the same name.
                    this.panel.model.addRow(sets[x]);
                }
            }
        }
    }
}
