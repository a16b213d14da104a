/*
 * Turns the find dialog's current widget states into a SearchOptions and opens a results dialog,
 * which runs the search in its constructor. Then it hides the find dialog.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener {
    private CharlesFrame frame;
    private FindDialog dialog;

    SearchActionListener(FindDialog dialog, CharlesFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        SearchOptions filter = new SearchOptions();

        filter.setText(dialog.input.getText());
        filter.setCaseSensitive(dialog.caseSensitive.isSelected());
        filter.setWholeWords(dialog.wholeWords.isSelected());

        // bit flags of the parts to search
        int where = 0;
        if (dialog.whereRequestHeader.isSelected()) {
            where |= 1;
        }
        if (dialog.whereRequestBody.isSelected()) {
            where |= 2;
        }
        if (dialog.whereResponseHeader.isSelected()) {
            where |= 4;
        }
        if (dialog.whereResponseBody.isSelected()) {
            where |= 8;
        }
        // Each checked box adds its bit. With only the two body boxes checked, where is 2|8 = 10,
        // matching the bits HitSearcher tests.
        filter.setWhere(where);

        // 1 = session, 2 = selection
        filter.setScope(dialog.scopeSession.isSelected() ? 1 : 2);

        new FindResultsDialog(frame, filter);

        // The dialog is hidden, not disposed, so it can be reopened with its entries.
        dialog.setVisible(false);
    }
}
