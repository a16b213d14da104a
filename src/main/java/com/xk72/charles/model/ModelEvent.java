/*
 * Model change event whose source is the firing node and whose optional subject is the node
 * affected, such as an added child.
 */
package com.xk72.charles.model;

import java.util.EventObject;

public class ModelEvent extends EventObject {
	private ModelNode subject;

	public ModelEvent(ModelNode iSource) {
		super(iSource);
	}

	public ModelEvent(Object iSource, ModelNode iSubject) {
		super(iSource);
		subject = iSubject;
	}

	public ModelNode getSubject() {
		return subject;
	}

	public void setSubject(ModelNode iSubject) {
		subject = iSubject;
	}
}
