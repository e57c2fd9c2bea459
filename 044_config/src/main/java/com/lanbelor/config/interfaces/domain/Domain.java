package com.lanbelor.config.interfaces.domain;

/**
 * A patient identifier domain (assigning authority): its OID, namespace, the kinds it has, and how
 * new patient IDs of the domain are made.
 */
public interface Domain {

	/** Kinds of domain; a domain may have several. */
	enum DomainType {
		/** Patient identifier domain. */
		PI,
		/** Home community ID. */
		HC_ID,
		/** Not used to look up the community it belongs to. */
		NON_INDEX
	}

	/** The domain ID (assigning authority OID). */
	String domain();

	String nameSpace();

	boolean hasType(DomainType type);

	/** Assigning authority type of the IDs of the domain. */
	String domainType();

	/** Identifier type code of the IDs of the domain. */
	String patientIDType();

	/** Prefix of new patient IDs created for the domain. */
	String patientIDPrefix();

	String getAttrVal(String name);
}
