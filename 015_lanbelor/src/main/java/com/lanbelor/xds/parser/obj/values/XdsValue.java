package com.lanbelor.xds.parser.obj.values;

import java.io.Serializable;
import java.util.Objects;

/**
 * One metadata value read from an XDS object (attribute, slot, classification, external
 * identifier). The XML reference points at what the value was read from (a text or attribute
 * node, an element, or a list of them), so handlers can change or remove it in the message.
 */
public abstract class XdsValue<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Value types, see {@link #getValueType()}. */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_STRING_LIST = 2;
	public static final int TYPE_CLASSIFICATION = 3;
	public static final int TYPE_CLASSIFICATION_LIST = 4;

	protected T value;

	private transient Object xmlRef;

	protected XdsValue(T value, Object xmlRef) {
		this.value = value;
		this.xmlRef = xmlRef;
	}

	public T value() {
		return value;
	}

	public Object getXmlRef() {
		return xmlRef;
	}

	public void setXmlRef(Object xmlRef) {
		this.xmlRef = xmlRef;
	}

	public abstract int getValueType();

	/** The form a value validator checks: the value itself, codes for classifications. */
	public Object toKeyObject() {
		return value;
	}

	/** The form kept in the metadata cache (no XML references). */
	public Object toExternalObject() {
		return value;
	}

	/** Equal to a value holding an equal value, or to an object equal to this value. */
	@Override
	public boolean equals(Object o) {
		return Objects.equals(value, o instanceof XdsValue ? ((XdsValue<?>) o).value : o);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
