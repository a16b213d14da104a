/*
 * Walks a model tree depth-first from a root node and collects one SearchHit for each occurrence
 * of the option text in the chosen parts of every Transaction it reaches. search resets the hit
 * list and starts the walk. searchNode checks a node and then recurses through searchChildren,
 * which holds each node's lock while it iterates the child list. Each part selected by the where
 * bits is turned into a string and scanned by findMatches.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public final class HitSearcher {
    private SearchOptions filter;
    private ModelNode root;
    private List hits;

    public HitSearcher(SearchOptions filter, ModelNode root) {
        this.filter = filter;
        this.root = root;
    }

    /**
     * Makes a fresh list on each call, so repeated searches don't pile up hits.
     */
    public final List search() {
        hits = new ArrayList();

        // An empty text would match at every index, so it finds nothing.
        if (filter.getText().length() > 0) {
            searchNode(root);
        }

        return hits;
    }

    /**
     * A part is scanned only if it exists and its bit is set in where. For example, where 5 (1|4)
     * searches only the two headers. Bodies are searched in their decoded string form.
     */
    private void searchTransaction(Transaction tx) {
        // request header
        if (tx.getRequestHeader() != null && (filter.getWhere() & 1) != 0) {
            hits.addAll(findMatches(tx, 1, tx.getRequestHeader().toString()));
        }

        // request body
        if (tx.getRequestBody() != null && (filter.getWhere() & 2) != 0) {
            hits.addAll(findMatches(tx, 2, tx.getDecodedRequestBodyAsString()));
        }

        // response header
        if (tx.getResponseHeader() != null && (filter.getWhere() & 4) != 0) {
            hits.addAll(findMatches(tx, 4, tx.getResponseHeader().toString()));
        }

        // response body
        if (tx.getResponseBody() != null && (filter.getWhere() & 8) != 0) {
            hits.addAll(findMatches(tx, 8, tx.getDecodedResponseBodyAsString()));
        }
    }

    private List findMatches(Transaction tx, int where, String s) {
        List matches = new ArrayList();

        int charIndex;
        String matchText = filter.getText();

        // A case-insensitive search lowercases both the text and the query, so the offsets point
        // into the lowercased copy.
        if (!filter.isCaseSensitive()) {
            s = s.toLowerCase();
            matchText = matchText.toLowerCase();
        }

        charIndex = s.indexOf(matchText);
        while (charIndex != -1) {
            // A whole-word match needs the characters just before and after it to be absent or at
            // most a space, which includes tabs and line breaks. For example, "cat" in "a cat."
            // fails because "." follows it.
            if (filter.isWholeWords()) {
                int matchEnd = charIndex + matchText.length();
                if ((charIndex == 0 || s.charAt(charIndex - 1) <= ' ') &&
                        (matchEnd >= s.length() || s.charAt(matchEnd) <= ' ')) {
                    matches.add(new SearchHit(tx, where, charIndex, charIndex + matchText.length()));
                }
            } else {
                matches.add(new SearchHit(tx, where, charIndex, charIndex + matchText.length()));
            }
            // Moving ahead by one char keeps overlapping matches: "aa" in "aaa" is found at 0 and
            // 1.
            charIndex = s.indexOf(matchText, charIndex + 1);
        }

        return matches;
    }

    private void searchNode(ModelNode node) {
        if (node instanceof Transaction) {
            searchTransaction((Transaction) node);
        }
        searchChildren(node);
    }

    private void searchChildren(ModelNode node) {
        // Holds the node's monitor while iterating its children. The recursion takes each child's
        // lock in turn, so the locks nest down the tree.
        synchronized (node) {
            List children = node.getChildren();
            for (int i = 0; i < children.size(); i++) {
                searchNode((ModelNode) children.get(i));
            }
        }
    }
}
