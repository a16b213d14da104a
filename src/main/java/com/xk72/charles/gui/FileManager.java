/*
 * Lets the user pick a session file and either opens it in a new tab or merges its transactions
 * into the selected session. Both actions use chooseFile, which gives null when the dialog is
 * cancelled, and report an IOException through the context's error method rather than letting it
 * escape. Importing falls back to opening whenever the selected tab is not a session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * Opens saved session files into new tabs, and imports them into the selected session.
 */
public class FileManager {

    private final CharlesFrame frame;

    public Action openAction = new AbstractAction("Open Session...") {
        public void actionPerformed(ActionEvent e) {
            File file = chooseFile("Open Session");
            try {
                // A cancelled dialog gives null, and nothing is opened or reported.
                if (file != null)
                    openFile(file);
            } catch (IOException ex) {
                // Session.load fails before addFrame runs, so an unreadable file adds no tab and
                // only the message is shown.
                CharlesContext.getInstance().error("Failed to open " + file + ": " + ex.getMessage());
            }
        }
    };

    public Action importAction = new AbstractAction("Import...") {
        public void actionPerformed(ActionEvent e) {
            File file = chooseFile("Import Session");
            try {
                if (file != null)
                    importFile(file);
            } catch (IOException ex) {
                CharlesContext.getInstance().error("Failed to import " + file + ": " + ex.getMessage());
            }
        }
    };

    FileManager(CharlesFrame frame) {
        this.frame = frame;
    }

    private File chooseFile(String title) {
        JFileChooser chooser = FileChoosers.create();
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new ExportFileFilter("chls", "Session Files"));
        // Null unless the user approved a file, so cancelling and a dialog error both mean there
        // is nothing to open.
        return chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public void openFile(File file) throws IOException {
        frame.addFrame(new SessionFrame(Session.load(file), file));
    }

    /**
     * Adds the transactions of a saved session to the selected session; with no session selected
     * the file is opened instead.
     */
    void importFile(File file) throws IOException {
        TabPane selected = frame.getSelectedFrame();
        // Also taken when no tab is selected, since null is not an instance of SessionFrame.
        if (!(selected instanceof SessionFrame)) {
            openFile(file);
            return;
        }
        TransactionCollector collector = new TransactionCollector();
        // The whole loaded session is walked first, so the transactions are gathered before any of
        // them is moved.
        collector.collectNode(Session.load(file));
        Session session = ((SessionFrame) selected).getSession();
        for (Iterator it = collector.getCollected().iterator(); it.hasNext();) {
            Transaction t = (Transaction) it.next();
            // Each transaction is detached from its parent in the loaded tree before it joins the
            // selected session, so it belongs to one parent only; collecting first keeps these
            // removals from disturbing the walk.
            t.getParent().removeChild(t);
            session.addTransaction(t);
        }
    }
}
