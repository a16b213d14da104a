/*
 * Holds one AMF method call for the summary tree: its name, a description, its parameters and its
 * result. AMFMethodListModel shows the description in the Value column and the parameters and
 * result as child rows.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

final class AMFMethod {
	private String name;
	private String description;
	private Object parameters;
	private Object result;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Object getParameters() {
		return parameters;
	}

	public final void setParameters(Object parameters) {
		this.parameters = parameters;
	}

	public final Object getResult() {
		return result;
	}

	public final void setResult(Object result) {
		this.result = result;
	}

	/**
	 * The tree shows a method by its name, so this string is the row label.
	 */
	public final String toString() {
		return this.name;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
}
