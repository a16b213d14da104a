/*
 * Gathers distinct Transaction objects into one list kept in first-seen order. collectNode walks a
 * node tree, and collectReferees follows referee links. Both record through visit, and _visited is
 * shared across calls, so a transaction appears once in getCollected no matter how many calls
 * reach it.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TransactionCollector {

    private List _collected;
    /**
     * Used as a set: a key marks a transaction already added to _collected.
     */
    private Map _visited;

    public TransactionCollector() {
        _collected = new ArrayList();
        _visited = new HashMap();
    }

    public final void collectNodes(ModelNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            collectNode(nodes[i]);
        }
    }

    /**
     * Adds the node itself if it is a transaction, then its direct Transaction children, and
     * recurses into Path children; other children are skipped. Each node is locked while its
     * children are iterated.
     */
    public final void collectNode(ModelNode node) {
        if (node instanceof Transaction) {
            visit((Transaction) node);
        }

        synchronized(node) {
            Iterator it = node.getChildren().iterator();
            while (it.hasNext()) {
                Object child = it.next();
                if (child instanceof Transaction) {
                    visit((Transaction) child);
                }
                else if (child instanceof Path) {
                    collectNode((Path) child);
                }
            }
        }
    }

    /**
     * Breadth-first walk: the list grows while it is being scanned, and only newly visited
     * transactions add their referees, which stops cycles. startTxn itself is not added.
     */
    public final void collectReferees(Transaction startTxn) {
        synchronized(startTxn) {
            List queue = new ArrayList(startTxn.getReferees());
            for (int i = 0; i < queue.size(); i++) {
                Transaction txn = (Transaction) queue.get(i);
                if (visit(txn)) {
                    queue.addAll(txn.getReferees());
                }
            }
        }
    }

    /**
     * Returns true only the first time a transaction is seen by this collector.
     */
    private boolean visit(Transaction txn) {
        if (!_visited.containsKey(txn)) {
            _collected.add(txn);
            _visited.put(txn, Boolean.TRUE);
            return true;
        }
        else {
            return false;
        }
    }

    public final List getCollected() {
        return _collected;
    }

}
