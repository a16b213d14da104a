/*
 * Callback told about each node newly accepted into a NodeCache; the cache ignores its boolean
 * result.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

public interface NodeSelector {
	public boolean select(ModelNode node);
}
