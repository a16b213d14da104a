/*
 * Writes the rows selected in the sets table to an XML file the user picks. It first commits the
 * set editor on the right, so changes not yet saved there go into the export. It then maps each
 * selected row index to its set in the table model and passes the array to RewriteTool.saveSets.
 * Nothing is written when no row is selected or the dialog is cancelled.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsException;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

final class ExportRewriteSetsAction extends AbstractAction {
    final RewriteSetsTablePanel panel;

    ExportRewriteSetsAction(RewriteSetsTablePanel panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        try {
            // commit pending edits in the set editor before exporting
            this.panel.owner.commitRightPanel();
        } catch (SettingsException e) {
            // A failed commit is only printed, and the export still goes ahead with whatever the
            // sets hold.
            e.printStackTrace();
        }

        int[] indices = this.panel.table.getSelectedRows();
        if (indices.length > 0) {
            JFileChooser jfc = RewriteTool.createFileChooser();
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int r = jfc.showSaveDialog(this.panel.owner);
            if (r == JFileChooser.APPROVE_OPTION) {
                RewriteSet[] sets = new RewriteSet[indices.length];
                for (int x = 0; x < indices.length; x++) {
                    sets[x] = (RewriteSet) this.panel.model.getRowAt(indices[x]);
                }
                File f = jfc.getSelectedFile();
                // Adds the extension when it is missing, so a file chosen as "backup" is written
                // as "backup.xml" in the same folder.
                if (!f.getName().endsWith(".xml"))
                    f = new File(f.getParentFile(), f.getName() + ".xml");
                // saveSets writes the whole array as one encoded object, which is the form
                // loadSets reads back as RewriteSet[].
                RewriteTool.saveSets(sets, f);
            }
        }
    }
}
