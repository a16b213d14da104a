package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Inserts the node when run on the event dispatch thread; the filter, limit and duplicate checks
 * still apply.
 */
final class AddNodeTask implements Runnable {

	private ModelNode node;
	private NodeCache cache;

	AddNodeTask(NodeCache session, ModelNode node) {
		this.cache = session;
		this.node = node;
	}

	public final void run() {
		cache.insertNode(node);
	}
}
