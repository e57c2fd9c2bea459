package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id in its assigning domain.
 */
public interface PatID {

	String getID();

	/** The assigning authority's universal id (e.g. an OID). */
	String getDomain();

	/** The id as XDS writes it: id^^^&domain&ISO. */
	String getXdsCX();
}
