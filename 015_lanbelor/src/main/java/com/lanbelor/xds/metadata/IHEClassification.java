/*
 * Holds one coded value as a code (node representation), a display value and a list of coding
 * scheme names, all of which can be changed after construction. toString joins the three with
 * carets.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A coded metadata value: code (node representation), display value and coding scheme(s). */
public class IHEClassification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeRepresentation;
	private String value;
	private List<String> schema;

	public IHEClassification(String nodeRepresentation, String value, String schema) {
		// List.of rejects null, hence the check: a null scheme gives an empty list, any other a
		// one-element ArrayList that can still be added to.
		this(nodeRepresentation, value, schema == null ? new ArrayList<>() : new ArrayList<>(List.of(schema)));
	}

	public IHEClassification(String nodeRepresentation, String value, List<String> schema) {
		this.nodeRepresentation = nodeRepresentation;
		this.value = value;
		// A null list becomes empty, so getSchema does not return null after construction. A
		// non-null list is kept as passed, so later changes by the caller show here.
		this.schema = schema == null ? new ArrayList<>() : schema;
	}

	public String getNodeRepresentation() {
		return nodeRepresentation;
	}

	public void setNodeRepresentation(String nodeRepresentation) {
		this.nodeRepresentation = nodeRepresentation;
	}

	/** The display value. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<String> getSchema() {
		return schema;
	}

	/** Sets the one coding scheme. */
	public void setSchema(String schema) {
		// Replaces the list instead of clearing it, so a list fetched earlier from getSchema keeps
		// its old content.
		this.schema = new ArrayList<>();
		if (schema != null) {
			this.schema.add(schema);
		}
	}

	@Override
	public String toString() {
		// Example: code "X", value "Y" and schemes ["S"] give "X^Y^[S]", since the list prints in
		// brackets.
		return nodeRepresentation + "^" + value + "^" + schema;
	}
}
