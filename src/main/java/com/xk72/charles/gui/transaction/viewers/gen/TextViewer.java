package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.LineNumbers;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.JTextArea;

/**
 * The decoded body as text, wrapped or with line numbers as the settings say.
 */
public final class TextViewer extends AbstractScrollViewer {
    private final JTextArea textArea = new ScrollControlledTextArea();
    private final LineNumbers lineNumbers = new LineNumbers(textArea);

    public TextViewer() {
        textArea.setEditable(false);
        textArea.setTabSize(4);
    }

    public String getName() {
        return "Text";
    }

    /**
     * Below the content-specific viewers, so that they are chosen for the bodies they show.
     */
    public int getLimit() {
        return 50;
    }

    public boolean accepts(Transaction transaction, int flags) {
        return hasBody(transaction, flags);
    }

    public void setContent(Transaction transaction, int flags) {
        UserInterfaceConfiguration cfg = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        // Line numbers take precedence: wrapping is turned off whenever they are shown.
        textArea.setLineWrap(cfg.isLineWrap() && !cfg.isShowLineNumbers());
        // A null row header removes the line numbers.
        setRowHeader(cfg.isShowLineNumbers() ? lineNumbers : null);
        // The same text the search runs over, so hit offsets match.
        textArea.setText((flags & REQUEST_FLAG) != 0 ? transaction.getDecodedRequestBodyAsString()
                : transaction.getDecodedResponseBodyAsString());
        setView(textArea);
    }

    public Integer find(SearchHit hit) {
        // Hits where 2 or 8 are offsets in this body text, which highlight selects directly.
        return hit.getWhere() == 2 || hit.getWhere() == 8 ? Integer.valueOf(1) : null;
    }

    public void highlight(SearchHit hit) {
        // The selection is drawn only while the area has focus.
        textArea.requestFocusInWindow();
        textArea.select(hit.getStart(), hit.getEnd());
    }
}
