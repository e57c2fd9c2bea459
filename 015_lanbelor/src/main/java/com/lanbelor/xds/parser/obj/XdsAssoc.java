/*
 * Wraps an Association element. Its type, source and target are read from attributes and its
 * status changes from slots, all through a fixed tag table. The source and target objects stay
 * null until relate is called; the parser's mapRelations calls it after matching the referenced
 * ids against the objects of the message. A null left after that means the id matched no object in
 * the message.
 */
package com.lanbelor.xds.parser.obj;

import java.util.Map;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

/**
 * An rim:Association. Source and target objects are set by the parser's mapRelations (null when
 * the referenced object is not in the message).
 */
public class XdsAssoc extends XdsObjBase {

	/**
	 * The full URN; isType also accepts just "HasMember".
	 */
	public static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

	public static final XdsTagString T_ASSOC_TYPE = new XdsTagString("associationType", "associationType", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_SOURCE_OBJECT = new XdsTagString("sourceObject", "sourceObject", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_TARGET_OBJECT = new XdsTagString("targetObject", "targetObject", XdsTagReaderFac.getTagReaderAttribute());
	/**
	 * These status values come from slots, unlike the three attribute tags above.
	 */
	public static final XdsTagString T_NEW_STATUS = new XdsTagString("NewStatus", "newStatus", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_ORIGINAL_STATUS = new XdsTagString("OriginalStatus", "originalStatus", XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagString T_SUBMISSION_SET_STATUS = new XdsTagString("SubmissionSetStatus", "submissionSetStatus", XdsTagReaderFac.getTagReaderSlot());

	private static final Map<String, XdsTagBase<?>> READERS = readerMap(T_ID, T_Home, T_Status, T_ASSOC_TYPE, T_SOURCE_OBJECT,
			T_TARGET_OBJECT, T_NEW_STATUS, T_ORIGINAL_STATUS, T_SUBMISSION_SET_STATUS);
	private static final Map<String, XdsTagBase<?>> NAMES = nameMap(READERS);

	private XdsObjBase source;
	private XdsObjBase target;

	public XdsAssoc(XdsObjFacCfg cfg, Element xmlRef) {
		super(cfg, xmlRef);
	}

	/** The association type URN. */
	public String relationType() throws SException {
		// Read with the mandatory flag set, and value() is called on the result with no null
		// check.
		return T_ASSOC_TYPE.read(this, true).value();
	}

	/** True for the type given as URN or as its last part ("RPLC", "HasMember"). */
	public boolean isType(String type) throws SException {
		String t = relationType();
		// Example: a type ending in ":RPLC" matches both its full URN and "RPLC"; the comparison
		// is case sensitive.
		return t.equals(type) || t.substring(t.lastIndexOf(':') + 1).equals(type);
	}

	public XdsObjBase getSource() {
		return source;
	}

	public XdsObjBase getTarget() {
		return target;
	}

	/**
	 * Both are set together and hold parsed objects, not ids; either may be null.
	 */
	public void relate(XdsObjBase source, XdsObjBase target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderMap() {
		return READERS;
	}

	@Override
	public Map<String, XdsTagBase<?>> getReaderNameMap() {
		return NAMES;
	}

	@Override
	public int getObjType() {
		// 3 identifies associations, while documents return 1.
		return 3;
	}
}
