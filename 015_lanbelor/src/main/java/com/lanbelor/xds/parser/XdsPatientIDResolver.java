package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;

/**
 * Finds the patient id of an object a request refers to only by id (a retrieve, a query by id, an
 * association-only submit), e.g. in the metadata cache.
 */
public interface XdsPatientIDResolver {

	/** The patient id kept under patIdTag for the object with this entry UUID or unique id. */
	String getPatientID(XdsParser parser, String withUid, String patIdTag) throws SException;

	String buildCfgHierarchyInfo();

	/** True when a request without patient id is accepted (the id is then null). */
	boolean allowNullPatID();

	/** A tag to read instead of the object's patient id tag (e.g. a global patient id), or null. */
	String extraPatIdTag();
}
