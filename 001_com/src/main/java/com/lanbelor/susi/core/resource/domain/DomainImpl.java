/*
 * Holds one configured domain. afterInitCS fixes its id from the "domain" attribute or, failing
 * that, from "id". Display name, name space, id identifier and the type list are read from
 * attributes on first request and then cached in fields. The other attributes are read again on
 * every call. Type checks go through types(), which turns each "type" attribute value into a
 * DomainType constant, and hasType(DomainType) delegates to the string form by constant name.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;

public class DomainImpl extends SusiResourceImpl implements Domain {
	private static final long serialVersionUID = 1293834927005766195L;
	private String domain;
	private String display;
	private String nameSpace;
	private String idIdent;
	private List<DomainType> types;

	public final void afterInitCS() throws CodeSystemException {
		// The domain id comes from the "domain" attribute (011's configurations: id names the Domain), else from "id";
		// without either initialisation fails.
		domain = getAttrVal("domain", null);
		if (domain == null)
			domain = getAttrValNotNull("id");
	}

	/**
	 * Index lookups may use either the "id" or the "key" attribute. Both lists are static and
	 * shared by all instances, and the accessors below return the same list objects.
	 */
	private static List<String> defaultIndexKeys = new ArrayList<String>();
	private static List<String> altKeys;
	static {
		defaultIndexKeys.add("id");
		defaultIndexKeys.add("key");
		altKeys = new ArrayList<String>();
		altKeys.add("id");
	}

	public List<String> alternativeIndexAttributes() {
		return defaultIndexKeys;
	}

	public List<String> alternativeKeyAttribute() {
		return altKeys;
	}

	public DomainImpl() throws CodeSystemException {
		super();
	}

	public final String domain() {
		return domain;
	}

	/**
	 * The value is cached only once it is non-null, so a null from getDisplay is asked for again
	 * on the next call; nameSpace and idIdent follow the same pattern.
	 */
	public final String display() {
		if (display == null)
			display = super.getDisplay();
		return display;
	}

	public final String nameSpace() {
		if (nameSpace == null)
			nameSpace = getAttrVal("nameSpace");
		return nameSpace;
	}

	public String domainType() {
		return getAttrVal("domainType");
	}

	public String patientIDType() {
		return getAttrVal("patientIDType");
	}

	public String patientIDPrefix() {
		return getAttrVal("patientIDPrefix");
	}

	public final String idIdent() {
		if (idIdent == null)
			idIdent = getAttrVal("idIdent");
		return idIdent;
	}

	/**
	 * Built once and then cached. DomainType.valueOf needs the exact constant name, so a "type"
	 * value that differs in spelling or case throws IllegalArgumentException.
	 */
	public final List<DomainType> types() {
		if (types == null) {
			types = new ArrayList<DomainType>();
			String[] t = getAttrValStrgA("type");
			for (int i = 0; i < t.length; i++)
				types.add(DomainType.valueOf(t[i]));
		}
		return types;
	}

	public final boolean hasType(DomainType type) {
		return hasType(type.name());
	}

	/**
	 * Calls types() first so the cached list exists before the loop; the match is exact and
	 * case-sensitive on the constant name.
	 */
	public final boolean hasType(String type) {
		types();
		for (DomainType ht : types)
			if (ht.name().equals(type))
				return true;
		return false;
	}

	public String toString() {
		return "Domain [" + domain + "/" + display() + "]";
	}

}
