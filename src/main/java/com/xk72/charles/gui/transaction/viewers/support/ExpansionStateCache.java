/*
 * Remembers which rows of a transaction's tree table were expanded and replays that state later.
 * saveExpansion stores one flag per visible row, keyed by transaction, and restoreExpansion
 * applies the flags by row index. The map holds transactions weakly, so entries go away once a
 * transaction is no longer referenced elsewhere.
 */
package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTree;

public final class ExpansionStateCache {
	private Map expansionStates = new WeakHashMap();

	public final void restoreExpansion(Transaction transaction, JTreeTable treeTable) {
		boolean[] expansionStates;

		// With no table or no saved state for this transaction, the tree is left as it is.
		if (treeTable != null && (expansionStates = (boolean[])this.expansionStates.get(transaction)) != null) {
			JTree tree = treeTable.getTree();

			// Rows are visited in ascending order so that expanding row i inserts its children
			// before later indices are used, rebuilding the saved row numbering when the tree
			// content is the same.
			for (int i = 0; i < expansionStates.length; ++i) {
				if (expansionStates[i]) {
					tree.expandRow(i);
				} else {
					tree.collapseRow(i);
				}
			}
		}
	}

	public final void saveExpansion(Transaction transaction, JTreeTable treeTable) {
		if (treeTable != null) {
			JTree tree = treeTable.getTree();
			// The array covers only rows visible now; rows inside collapsed nodes are not
			// recorded.
			boolean[] expansionStates = new boolean[tree.getRowCount()];

			for (int i = 0; i < expansionStates.length; ++i) {
				expansionStates[i] = tree.isExpanded(i);
			}

			this.expansionStates.put(transaction, expansionStates);
		}
	}
}
