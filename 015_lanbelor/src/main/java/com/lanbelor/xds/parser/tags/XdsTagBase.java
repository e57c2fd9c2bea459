package com.lanbelor.xds.parser.tags;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/**
 * One metadata item of an XDS object: its id (where it is written: attribute or slot name,
 * classification or identification scheme), a readable name, and the reader that finds it. A
 * read value is kept in the object's tag map until the object's XML is changed through it.
 */
public abstract class XdsTagBase<V extends XdsValue<?>> {

	private final String id;
	private final String name;
	private final XdsTagReader reader;

	protected XdsTagBase(String id, String name, XdsTagReader reader) {
		this.id = id;
		this.name = name;
		this.reader = reader;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The value, or null when the object does not carry it; mandatory turns null into an error. */
	public V read(XdsObjBase obj, boolean mandatory) throws SException {
		V v = getXValue(obj);
		if (v == null && mandatory) {
			throw new SException(SExceptionInfoXDS.MissingMandatoryXdsAttribute, this + " of " + obj.getClass().getSimpleName() + " "
					+ (obj.getXmlRef() == null ? "" : obj.getXmlRef().getAttribute("id")));
		}
		return v;
	}

	/** The value, or null when the object does not carry it. */
	@SuppressWarnings("unchecked")
	public V getXValue(XdsObjBase obj) throws SException {
		XdsValue<?> cached = obj.getTagMap().get(id);
		if (cached != null) {
			return (V) cached;
		}
		List<Node> nodes = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		reader.read(obj, id, nodes, texts);
		if (nodes.isEmpty()) {
			return null;
		}
		V v;
		try {
			v = toValue(nodes, texts);
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, this + " : " + e.getMessage(), e);
		}
		obj.getTagMap().put(id, v);
		return v;
	}

	/** The value of the nodes the reader found (never empty). */
	protected abstract V toValue(List<Node> nodes, List<String> texts) throws Exception;

	/** The value made from an entry of the metadata cache (see XdsValue#toExternalObject). */
	public abstract V fromExternalObject(Object external);

	/** An attribute's value refers to its element, other nodes to themselves. */
	protected static Node ref(Node n) {
		return n instanceof Attr ? ((Attr) n).getOwnerElement() : n;
	}

	@Override
	public String toString() {
		return name + "(" + id + ")";
	}
}
