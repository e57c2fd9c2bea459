package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.util.XdsXml;

/**
 * One ebRIM registry object of a message (ExtrinsicObject, RegistryPackage, Association,
 * AdhocQuery) backed by its DOM element. Its metadata is read through the tags of its reader map
 * and kept in the tag map; slots are changed in the XML.
 */
public abstract class XdsObjBase {

	public static final String STATUS_APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String STATUS_DEPRECATED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";

	public static final XdsTagString T_ID = new XdsTagString("id", "entryUUID", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_LID = new XdsTagString("lid", "logicalID", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_Home = new XdsTagString("home", "homeCommunityId", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_Status = new XdsTagString("status", "availabilityStatus", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_VersionInfo = new XdsTagString("versionName", "version", XdsTagReaderFac.getTagReaderVersionInfo());

	private final XdsObjFacCfg cfg;
	private Element xmlRef;
	private final Map<String, XdsValue<?>> tagMap = new HashMap<>();
	private final Map<String, Element> slotsCache = new HashMap<>();

	protected XdsObjBase(XdsObjFacCfg cfg, Element xmlRef) {
		this.cfg = cfg;
		this.xmlRef = xmlRef;
	}

	/** A reader map of the given tags, by id. */
	protected static Map<String, XdsTagBase<?>> readerMap(XdsTagBase<?>... tags) {
		Map<String, XdsTagBase<?>> m = new LinkedHashMap<>();
		for (XdsTagBase<?> t : tags) {
			m.put(t.getId(), t);
		}
		return Collections.unmodifiableMap(m);
	}

	protected static Map<String, XdsTagBase<?>> nameMap(Map<String, XdsTagBase<?>> readerMap) {
		Map<String, XdsTagBase<?>> m = new LinkedHashMap<>();
		for (XdsTagBase<?> t : readerMap.values()) {
			m.put(t.getName(), t);
		}
		return Collections.unmodifiableMap(m);
	}

	public XdsObjFacCfg cfg() {
		return cfg;
	}

	public Element getXmlRef() {
		return xmlRef;
	}

	public void setXmlRef(Element xmlRef) {
		this.xmlRef = xmlRef;
		tagMap.clear();
		slotsCache.clear();
	}

	/** The tags of this kind of object by id. */
	public abstract Map<String, XdsTagBase<?>> getReaderMap();

	/** The tags of this kind of object by name. */
	public abstract Map<String, XdsTagBase<?>> getReaderNameMap();

	/** 1 document, 0 submission set, 2 folder, 3 association, -1 other. */
	public abstract int getObjType();

	/** The tag with this id or name. */
	public XdsTagBase<?> getTagFromReaderMap(String idOrName) throws SException {
		XdsTagBase<?> t = getReaderMap().get(idOrName);
		if (t == null) {
			t = getReaderNameMap().get(idOrName);
		}
		if (t == null) {
			throw new SException(SExceptionInfoXDS.UnknownXdsTag, idOrName + " for " + getClass().getSimpleName());
		}
		return t;
	}

	/** The values read so far (and those set from the metadata cache), by tag id. */
	public Map<String, XdsValue<?>> getTagMap() {
		return tagMap;
	}

	/** The value of the tag with this id or name (null when absent); a value only held in the tag map is found too. */
	public XdsValue<?> getValue(String idOrName) throws SException {
		XdsTagBase<?> t = getReaderMap().get(idOrName);
		if (t == null) {
			t = getReaderNameMap().get(idOrName);
		}
		if (t == null && tagMap.containsKey(idOrName)) {
			return tagMap.get(idOrName);
		}
		return getValue(t == null ? getTagFromReaderMap(idOrName) : t);
	}

	public XdsValue<?> getValue(XdsTagBase<?> tag) throws SException {
		return tag.getXValue(this);
	}

	public XdsValueString getId() {
		return attribute(T_ID);
	}

	/** The logical id; without a lid attribute the id (a first version). */
	public XdsValueString getLid() {
		XdsValueString lid = attribute(T_LID);
		return lid != null ? lid : getId();
	}

	private XdsValueString attribute(XdsTagString tag) {
		try {
			return tag.getXValue(this);
		} catch (SException e) {
			return null;
		}
	}

	public boolean isApproved() {
		XdsValueString s = attribute(T_Status);
		return s != null && STATUS_APPROVED.equals(s.value());
	}

	public boolean isDeprecated() {
		XdsValueString s = attribute(T_Status);
		return s != null && STATUS_DEPRECATED.equals(s.value());
	}

	/** Slot elements by name, filled as slots are looked up; clear it after changing slots in the XML. */
	public Map<String, Element> getSlots_cache() {
		return slotsCache;
	}

	/** The direct slot with this name, or null. */
	public Element slotElement(String name) {
		if (xmlRef == null) {
			return null;
		}
		Element slot = slotsCache.get(name);
		if (slot == null || slot.getParentNode() != xmlRef) {
			slot = XdsXml.slot(xmlRef, name);
			if (slot != null) {
				slotsCache.put(name, slot);
			}
		}
		return slot;
	}

	public void addSlot(String name, String value) {
		List<String> l = new ArrayList<>();
		l.add(value);
		addSlot(name, l);
	}

	/** Adds a slot with these values behind the other slots. */
	public void addSlot(String name, List<String> values) {
		if (xmlRef != null) {
			XdsXml.insertSlot(xmlRef, XdsXml.createSlot(xmlRef, name, values));
		}
		changed(name);
	}

	/** Adds a value to the tag's slot, or adds the slot. */
	public void addSlotValue(XdsTagBase<?> tag, String value, STL stl) {
		Element slot = slotElement(tag.getId());
		if (slot == null) {
			stl.debug("add slot " + tag + " with value '" + value + "' to " + getId());
			addSlot(tag.getId(), value);
			return;
		}
		stl.debug("add value '" + value + "' to slot " + tag + " of " + getId());
		Element list = XdsXml.child(slot, XdsXml.NS_RIM, "ValueList");
		Element v = XdsXml.create(slot, XdsXml.NS_RIM, "Value");
		v.appendChild(slot.getOwnerDocument().createTextNode(value));
		list.appendChild(v);
		changed(tag.getId());
	}

	/** Removes the tag's slot (if written). */
	public void removeSlot(XdsTagBase<?> tag, STL stl) {
		Element slot = slotElement(tag.getId());
		if (slot != null) {
			stl.debug("remove slot " + tag + " of " + getId());
			slot.getParentNode().removeChild(slot);
		}
		changed(tag.getId());
	}

	private void changed(String id) {
		tagMap.remove(id);
		slotsCache.clear();
	}

	/** Sets a value from the metadata cache (by tag id or name); overwrite=false keeps a value already held. */
	public void setXdsCacheValue4Object(String key, Object value, boolean overwrite) {
		XdsTagBase<?> t = getReaderMap().get(key);
		if (t == null) {
			t = getReaderNameMap().get(key);
		}
		String id = t == null ? key : t.getId();
		if (value == null || (!overwrite && tagMap.get(id) != null)) {
			return;
		}
		if (value instanceof XdsValue) {
			tagMap.put(id, (XdsValue<?>) value);
		} else if (t != null) {
			tagMap.put(id, t.fromExternalObject(value));
		} else if (value instanceof String) {
			tagMap.put(id, new XdsValueString((String) value));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + (getId() == null ? null : getId().value()) + "]";
	}
}
