package com.xk72.charles.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Root of a recording: Hosts, under them Paths and Transactions. Saved as a serialized file.
 */
public class Session extends ModelNode {
	private static final long serialVersionUID = 1L;

	private long whenCreated = System.currentTimeMillis();
	/**
	 * Transient, so a loaded session starts not dirty.
	 */
	private transient boolean dirty;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public long getWhenCreated() {
		return whenCreated;
	}

	/**
	 * Files the transaction under its Host and the Paths of its directories, creating those that
	 * are missing, and marks the session dirty. "/a/b/c.html" goes under Path "a", Path "b".
	 */
	public void addTransaction(Transaction t) {
		Path node;
		// Only the Host lookup and insertion hold this lock; getChildPath locks each Path itself.
		synchronized (this) {
			node = null;
			for (int i = 0; i < size() && node == null; i++) {
				Host h = (Host) children.get(i);
				// Host names match ignoring case; a port of -1 only matches another -1.
				if (h.getPort() == t.getPort() && java.util.Objects.equals(h.getProtocol(), t.getProtocol()) && h.getHostName().equalsIgnoreCase(t.getHost())) {
					node = h;
				}
			}
			if (node == null) {
				node = new Host(t.getProtocol(), t.getHost(), t.getPort(), t.getActualPort());
				addChild(node);
			}
		}
		if (t.getPath() != null) {
			// With -1 empty segments are kept: "/a/b/c.html" gives ["", "a", "b", "c.html"]. The
			// loop skips the first and last, so "/" adds no Path.
			String[] segments = t.getPath().split("/", -1);
			for (int i = 1; i < segments.length - 1; i++) {
				node = node.getChildPath(segments[i]);
			}
		}
		node.addChild(t);
		dirty = true;
	}

	public void save(File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(this);
		} finally {
			out.close();
		}
		// Reached only when writing succeeded; a failed save leaves the session dirty.
		dirty = false;
	}

	/**
	 * Reads a file written by save.
	 */
	public static Session load(File file) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			return (Session) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Not a session file: " + file, e);
		} finally {
			in.close();
		}
	}

	public String toString() {
		return "Session";
	}
}
