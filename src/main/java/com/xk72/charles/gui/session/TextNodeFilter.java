/*
 * Node filter that accepts a Transaction, or an EditableTransaction through its source
 * Transaction, when the transaction's toString text contains the filter text, ignoring case.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

/**
 * Filters transactions by "simple matching".
 */
public final class TextNodeFilter implements ModelNodeFilter {
    private String text;

    /**
     * Construct a simple text filter
     * @param text text to find, ignoring case
     */
    public TextNodeFilter(String text) {
        this.text = text;
    }

    private String getText() {
        return text;
    }

    public final boolean accepts(ModelNode node) {
        if(node instanceof Transaction) {
            return matchesTransaction((Transaction)node);
        } else if(node instanceof EditableTransaction) {
            return matchesTransaction(((EditableTransaction)node).getSource());
        }
        // Every other node type is rejected.
        return false;
    }

    private boolean matchesTransaction(Transaction t) {
        // Both sides are lowercased on every call, so "Post" matches text containing "POST"; no
        // pattern syntax applies, so "a.b" matches only those three literal characters.
        String props = t.toString().toLowerCase();
        return props.indexOf(text.toLowerCase()) != -1;
    }
}
