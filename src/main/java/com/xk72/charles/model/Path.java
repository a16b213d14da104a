package com.xk72.charles.model;

/**
 * One directory segment of the URLs recorded under a Host; its children are Paths and
 * Transactions.
 */
public class Path extends ModelNode {
	private static final long serialVersionUID = 1L;

	private String name;

	public Path(String name) {
		this.name = name;
	}

	/**
	 * The nearest Host at or above this node.
	 */
	public Host getHost() {
		ModelNode node = this;
		// Returns null when no Host is above, as for a Path not yet attached.
		while (node != null && !(node instanceof Host)) {
			node = node.getParent();
		}
		return (Host) node;
	}

	/**
	 * The segments from the Host down to this one, e.g. "/a/b"; "" for a Host.
	 */
	public String getFullPathName() {
		StringBuffer buf = new StringBuffer();
		// Walks upward and prepends, so Host > a > b gives "/a/b"; the Host's own name is never a
		// segment.
		for (ModelNode node = this; node instanceof Path && !(node instanceof Host); node = node.getParent()) {
			buf.insert(0, "/" + ((Path) node).name);
		}
		return buf.toString();
	}

	/**
	 * Finds the child Path with this name, or adds it.
	 */
	synchronized Path getChildPath(String childName) {
		// Synchronized so two lookups of the same new name add one child, not two.
		for (int i = 0; i < size(); i++) {
			Object child = children.get(i);
			if (child instanceof Path && childName.equals(((Path) child).name)) {
				return (Path) child;
			}
		}
		Path path = new Path(childName);
		addChild(path);
		return path;
	}

	public String toString() {
		return name;
	}
}
