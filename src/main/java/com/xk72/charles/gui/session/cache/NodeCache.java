/*
 * Mirrors a session's timed nodes into a list sorted by start time and a map from node to entry;
 * subclasses build, refresh and drop the entries. The constructor fills the cache by walking the
 * model tree. Later model events become queued tasks that call insertNode, removeNode or
 * refreshEntry on the event dispatch thread. The list and map are shared state guarded by the
 * cache's monitor. Changing the filter or the limit prunes them and then regrows them by walking
 * the session again.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TimedEntity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 Keeps the timed nodes of a {@link Session} in a list sorted by start time,
 with an entry created by the subclass for each node.
 Model events received through the {@link ModelDescendantListener} are handled
 on the event dispatch thread. An optional filter and limit restrict which
 and how many nodes are kept.
 */
public abstract class NodeCache implements ModelDescendantListener {

	protected SortedArrayList sortedNodes;
	/** maps nodes to rows */
	Map rows = new WeakHashMap();

	private NodeSelector selector;
	/**
	 * Zero or a negative value means no limit.
	 */
	private int limit = 0;
	private Session session;
	private ModelNodeFilter filter;

	public NodeCache(Session session, NodeSelector selector) {
		this.session = session;
		this.selector = selector;
		sortedNodes = new SortedArrayList(new StartTimeComparator());
		// The listener is registered before the initial fill, so a node may be both found by the
		// walk and reported by an event. insertNode's containsKey check drops the second insert.
		session.addModelDescendantListener(this);
		// initialize runs before the fill, so the subclass is ready when createEntry is called for
		// the first nodes.
		initialize();
		addNode(session);
	}

	protected abstract void initialize();

	public final Session getSession() {
		return session;
	}

	/**
	 * Recursion stops at timed nodes, so their children are never visited. Other nodes are
	 * descended into while holding that node's monitor, so each child list is read under its lock.
	 */
	private void addNode(ModelNode node) {
		if (node instanceof TimedEntity) {
			insertNode(node);
			return;
		}

		synchronized (node) {
			List children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				addNode((ModelNode) children.get(i));
			}
		}
	}

	private static boolean isTransactionNode(ModelNode node) {
		return (node instanceof TimedEntity);
	}

	synchronized void insertNode(ModelNode node) {
		boolean exists = rows.containsKey(node);
		// Nodes already cached are skipped, which makes repeated fills and duplicate add events
		// harmless.
		if (exists) return;

		if (filter == null || filter.accepts(node)) {
			// The index is the node's sorted position at insertion time and is passed to the
			// subclass with the new entry.
			int index = sortedNodes.addSorted(node);
			Object entry = createEntry(node, index);
			rows.put(node, entry);

			// enforce limit
			if (limit > 0) {
				// Trimming starts at the earliest end. With limit 3 and a fourth node added, the
				// node at index 0 is dropped, and that can be the new node if it started first.
				while (sortedNodes.size() > limit) {
					removeAt(0);
				}
			}

			if (selector != null) {
				selector.select(node);
			}
		}
	}

	protected final synchronized Object getCached(Object key) {
		return rows.get(key);
	}

	protected abstract Object createEntry(ModelNode node, int index);

	final synchronized void removeNode(ModelNode node) {
		int n = -1;
		// removeSorted gives -1 when the node is not cached, so unknown nodes are ignored.
		if ((n = sortedNodes.removeSorted(node)) != -1) {
			Object entry = rows.remove(node);
			if (entry != null) {
				entryRemoved(n, entry);
			}
		}
	}

	protected final int indexOf(Object entry) {
		return sortedNodes.indexOf(entry);
	}

	protected abstract void entryRemoved(int index, Object entry);

	private synchronized void removeAt(int index) {
		ModelNode node = (ModelNode) sortedNodes.remove(index);
		if (node != null) {
			Object entry = rows.remove(node);
			if (entry != null) {
				entryRemoved(index, entry);
			}
		}
	}

	private synchronized ModelNode nodeAt(int index) {
		return (ModelNode) sortedNodes.get(index);
	}

	/**
	 * Only timed nodes are queued, and the task runs later on the event dispatch thread.
	 */
	public final void modelDescendantAdded(ModelEvent event) {
		ModelNode node = event.getSubject();
		if (node instanceof TimedEntity) {
			SwingUtilities.invokeLater(new AddNodeTask(this, node));
		}
	}

	public final void modelDescendantRemoved(ModelEvent event) {
		ModelNode node = event.getSubject();
		if (node instanceof TimedEntity) {
			SwingUtilities.invokeLater(new RemoveNodeTask(this, node));
		}
	}

	public final void modelDescendantChanged(ModelEvent event) {
		// Change events take the node from the event source, while add and remove events use the
		// subject.
		ModelNode node = (ModelNode) event.getSource();
		if (node instanceof TimedEntity) {
			SwingUtilities.invokeLater(new RefreshNodeTask(this, node));
		}
	}

	protected abstract void refreshEntry(ModelNode node, Object entry);

	public final synchronized void setFilter(ModelNodeFilter filter) {
		// Records whether a filter was active before, since only then can nodes be missing that
		// the new filter accepts.
		boolean filtering = (this.filter != null);
		this.filter = filter;
		if (filter != null) {
			int n = 0;
			while (n < sortedNodes.size()) {
				ModelNode node = (ModelNode) sortedNodes.get(n);
				if (!filter.accepts(node)) {
					removeAt(n);
					// Stepping back cancels the increment below, so the next node, now shifted
					// into position n, is checked too.
					n--;
				}

				n++;
			}
		}

		// nodes rejected by the previous filter may be accepted now
		if (filtering) {
			// Walks the whole session again. Cached nodes are skipped by insertNode, and the rest
			// pass through the new filter, or are all re-added when the new filter is null.
			addNode(session);
		}
	}

	private ModelNodeFilter getFilter() {
		return filter;
	}

	private int getLimit() {
		return limit;
	}

	public final synchronized void setLimit(int limit) {
		// A limit of zero or less is only stored. Otherwise the oldest entries are trimmed first,
		// then the cache refills from the session when it holds fewer nodes than the limit, and
		// insertNode applies the limit during the refill.
		this.limit = limit;
		if (limit > 0) {
			while (sortedNodes.size() > limit) {
				removeAt(0);
			}
			if (sortedNodes.size() < limit) {
				// we need to regrow...
				addNode(session);
			}
		}
	}
}
