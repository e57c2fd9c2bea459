package com.lanbelor.xds.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagString;

/**
 * A submit request: Provide and Register (ITI-41), Register (ITI-42) or Update (ITI-57) document
 * set.
 */
public class XdsSubmitRqParser extends XdsSubmitRqQueryRspParser {

	public XdsSubmitRqParser(Element bodyRootElem, STL stl) throws SException {
		super(bodyRootElem, stl);
	}

	/**
	 * The associations of a type (URN or its last part, e.g. "RPLC"; null = any) with this source
	 * and target (null = any).
	 */
	public ArrayList<XdsAssoc> getAssocWithType(String assocType, String sourceId, String targetId) throws SException {
		ArrayList<XdsAssoc> l = new ArrayList<>();
		for (XdsAssoc a : getAssocs()) {
			if ((assocType == null || a.isType(assocType)) && (sourceId == null || sourceId.equals(attr(a, XdsAssoc.T_SOURCE_OBJECT)))
					&& (targetId == null || targetId.equals(attr(a, XdsAssoc.T_TARGET_OBJECT)))) {
				l.add(a);
			}
		}
		return l;
	}

	public boolean assocRelationTypeExists(String assocType) throws SException {
		return !getAssocWithType(assocType, null, null).isEmpty();
	}

	/**
	 * As for every message, and: an association must refer to objects of the submission or, by
	 * UUID, to objects of the registry; a symbolic id of no submitted object is an unresolved
	 * reference.
	 */
	@Override
	public void mapRelations() throws SException {
		super.mapRelations();
		for (XdsAssoc a : getAssocs()) {
			check(a, a.getSource(), XdsAssoc.T_SOURCE_OBJECT);
			check(a, a.getTarget(), XdsAssoc.T_TARGET_OBJECT);
		}
	}

	private void check(XdsAssoc a, XdsObjBase related, XdsTagString tag) throws SException {
		String ref = attr(a, tag);
		if (related == null && (ref == null || !ref.startsWith("urn:uuid:"))) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryUnresolvedReferenceException,
					tag.getName() + " '" + ref + "' of association " + a.getId().value() + " is neither in the submission nor a UUID");
		}
	}

	/** The documents no other document of the submission points to. */
	public XdsDocs getRootDocs() throws SException {
		mapRelations();
		Set<XdsObjBase> targets = new HashSet<>();
		for (XdsAssoc a : getAssocs()) {
			if (a.getSource() instanceof XdsDoc) {
				targets.add(a.getTarget());
			}
		}
		XdsDocs roots = new XdsDocs(this);
		for (XdsDoc d : getDocs()) {
			if (!targets.contains(d)) {
				roots.add(d);
			}
		}
		return roots;
	}

	/** The sourcePatientId of the first document having one, or null. */
	public String getSourcePatientID() throws SException {
		for (XdsDoc d : getDocs()) {
			XdsValueString v = XdsDoc.T_SourcePatientId.getXValue(d);
			if (v != null) {
				return v.value();
			}
		}
		return null;
	}

	/** The repositoryUniqueId of the first document having one (a register request), or null. */
	public String repositoryUid() throws SException {
		for (XdsDoc d : getDocs()) {
			XdsValueString v = XdsDoc.T_RepositoryUniqueId.getXValue(d);
			if (v != null) {
				return v.value();
			}
		}
		return null;
	}

	/** Writes another patient id into the documents, submission sets and folders. */
	public void changePatientID(String newPid, STL stl) throws SException {
		stl.info("change the patient id of " + this + " to '" + newPid + "'");
		change(getDocs(), XdsDoc.T_PatId, newPid);
		change(getSubSets(), XdsSubSet.T_PatId, newPid);
		change(getFodlers(), XdsFolder.T_PatId, newPid);
	}

	private static void change(List<? extends XdsObjBase> objs, XdsTagString tag, String newPid) throws SException {
		for (XdsObjBase o : objs) {
			XdsValueString v = tag.getXValue(o);
			if (v == null) {
				throw new SException(SExceptionInfoXDS.UnableToSwitchXdsPatID, "no " + tag + " in " + o);
			}
			((Element) v.getXmlRef()).setAttribute("value", newPid);
			o.getTagMap().remove(tag.getId());
		}
	}

	/** Counts of the objects and the patient id of the submission set (or of the first document). */
	public String toShortString() throws SException {
		String pid = null;
		if (!getSubSets().isEmpty() && XdsSubSet.T_PatId.getXValue(getSubSets().get(0)) != null) {
			pid = XdsSubSet.T_PatId.getXValue(getSubSets().get(0)).value();
		} else if (!getDocs().isEmpty() && XdsDoc.T_PatId.getXValue(getDocs().get(0)) != null) {
			pid = XdsDoc.T_PatId.getXValue(getDocs().get(0)).value();
		}
		return this + " patientID:" + pid;
	}
}
