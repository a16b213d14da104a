/*
 * Shows the hits of one search in a sortable table and can rerun the same search on demand. The
 * constructor takes the root node from the frame's selected session window: the whole session for
 * scope 1, otherwise its selected node. It then builds the table and runs the search at once.
 * HitSearcher keeps the options and the root, so Search Again walks the same subtree afresh and
 * finds transactions added since. OpenHitListener handles a double-click on a row and selects that
 * hit in sessionFrame.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.Container;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class FindResultsDialog extends JDialog {
    JTable table;
    private ModelNode root;
    SessionFrame sessionFrame;
    private HitSearcher searcher;
    private HitsTableModel hitsTableModel;

    public FindResultsDialog(CharlesFrame frame, SearchOptions searchOptions) {
        super(frame, "Search Results");
        // If the selected window is not a session window, root stays null and the dialog disposes
        // itself below.
        if (frame.getSelectedFrame() instanceof SessionFrame) {
            sessionFrame = (SessionFrame) frame.getSelectedFrame();
            // scope 1 is the whole session, otherwise the selection
            if (searchOptions.getScope() == 1) {
                root = sessionFrame.getSession();
            } else {
                root = sessionFrame.getSelectedModelNode();
            }
        }
        // Without a session window or a selected node there is nothing to search, so the dialog is
        // dropped before any table is built.
        if (root == null) {
            dispose();
            return;
        }

        searcher = new HitSearcher(searchOptions, root);
        hitsTableModel = new HitsTableModel();
        TableSorter tableSorter = new TableSorter(hitsTableModel);
        // The layoutColumns override sets column 0, the URL column, to a width of 300.
        table = new MemoryJTable(tableSorter, "FindResultsDialog.TABLE_COLUMN_STATES") {
            @Override
            protected final void layoutColumns() {
                TableUtils.setColumnWidth(this, 0, 300);
            }
        };
        tableSorter.addMouseListenerToHeaderInTable(table);

        table.addMouseListener(new OpenHitListener(this, frame));

        JButton search = new JButton("Search Again");
        JButton cancel = new JButton("Close");

        Container content = getContentPane();
        content.setLayout(new MigLayout("wrap,fill", "[fill]"));
        content.add(new JLabel("Text to find:"), "split 2, span, grow 0");
        content.add(new JLabel(searchOptions.getText()));
        content.add(new JScrollPane(table), "growx");
        content.add(search, "split 2, tag ok");
        content.add(cancel, "tag cancel");

        pack();
        setLocation((int) frame.getLocation().getX() + 20,
                (int) frame.getLocation().getY() + 20);

        search.addActionListener(new SearchAgainListener(this));
        cancel.addActionListener(new CloseResultsListener(this));

        // runSearch makes the dialog visible itself, and only when there are hits.
        runSearch();
    }

    final void runSearch() {
        List hits = searcher.search();
        // With no hits the user gets a message and the dialog is disposed. This also happens when
        // Search Again finds nothing.
        if (hits.isEmpty()) {
            JOptionPane.showMessageDialog(getOwner(), "No results found.", "Search Results", JOptionPane.INFORMATION_MESSAGE);
            dispose();
            return;
        }
        // Sorts newest transaction first. See HitComparator for the tie-breaks.
        Collections.sort(hits, new HitComparator());
        hitsTableModel.setHits(hits);
        setVisible(true);
    }
}
