/*
 * Container of configured domains. Single domains are looked up by id through the resource filter.
 * list() returns the child objects that are Domain instances, and list(type) narrows them further
 * with hasType. singleDomain builds on list(type) to pick one domain, and its flags decide whether
 * finding none or several is an error.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domain.DomainType;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;

public class DomainsImpl extends SusiResourceImpl implements Domains {

	/**
	 * Shared filter that keeps only Domain children; both list methods use it.
	 */
	public static final COBIteratorFilter DomainFilter = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			return c instanceof Domain;
		}
	};
	
	private static final long serialVersionUID = 1293834927005766195L;

	public DomainsImpl() throws CodeSystemException {
		super();
	}

	public Domain domain(String domainID) throws CodeSystemException {
		return (Domain) filter().resource(domainID);
	}

	public boolean domainExists(String domainID) throws CodeSystemException {
		return filter().resourceExists(domainID);
	}

	public List<Domain> list() throws CodeSystemException {
		return (new IteratorCOBImpl(DomainFilter, getChilds()) {
		}.getList());
	}
	
	/**
	 * Combines the shared Domain filter with a check of hasType(type) on each child.
	 */
	public List<Domain> list(final DomainType type) throws CodeSystemException {
		return (new IteratorCOBImpl<Domain>(getChilds(),new COBIteratorFilter[] {
				DomainFilter,
				new COBIteratorFilter() {
					public boolean matches(CodeObject c) {
						return ((Domain)c).hasType(type) ;
					}
				}
		}) {
		}.getList());
	}
	
	
	
	/**
	 * One match returns that match. No match throws when mandatory is set, otherwise returns null.
	 * Several matches throw when requireSingle is set, otherwise return the first in list order;
	 * for example, two matches with requireSingle=false give list.get(0).
	 */
	public Domain singleDomain(DomainType type, boolean mandatory, boolean requireSingle) throws CodeSystemException { 
		List<Domain> list = list(type);
		if (list.size() == 1) 
			return list.get(0);
		if (list.size() == 0) { 
			if (mandatory)
				throw new CodeSystemException("NO domain found for type '"+type + "' in :" + buildCfgHierarchyInfo());
			return null; 
		}
		if (requireSingle)
			throw new CodeSystemException("Multiple domains found for type '"+type + "' in :" + buildCfgHierarchyInfo());
		return list.get(0); 
	}
}
