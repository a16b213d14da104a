/*
 * Node filter that accepts a Transaction, or an EditableTransaction through its source
 * Transaction, when the pattern finds a match anywhere in the transaction's toString text.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

import java.util.regex.Pattern;

/**
 * Filters transactions by a case-insensitive regular expression.
 */
public final class RegexNodeFilter implements ModelNodeFilter {
    private String text;
    private Pattern pattern;

    /**
     * Construct a simple regular expression filter
     * @param text regular expression
     */
    public RegexNodeFilter(String text) {
        this.text = text;
        // Compiling in the constructor makes a bad pattern fail here with PatternSyntaxException,
        // which FilterUpdater catches.
        pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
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
        // find() matches a substring, so the pattern "api" accepts text containing
        // "/v1/API/users"; only an anchored pattern restricts a match to the whole text.
        return pattern.matcher(t.toString()).find();
    }
}
