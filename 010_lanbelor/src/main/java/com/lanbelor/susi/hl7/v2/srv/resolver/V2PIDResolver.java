/*
 * Picks one patient identifier from the PID list of the HL7 v2 request and renders it as a string.
 * afterInitCS must run first to load the optional domain list, the domainFilter regex, the usedTag
 * selector and the enforceFilter flag. When the message holds several identifiers, or one
 * identifier with enforceFilter set, the first identifier accepted by the filter is chosen.
 * getStringValue returns a bare ID or domain, or the CX form with its domain passed through the
 * inherited mapValue. resolveValueList converts all identifiers and tolerates partial failures.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIDCX;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class V2PIDResolver extends ValueResolverBase<Object> {

	private static final long serialVersionUID = 1L;

	private String domainFilter = null;
	private CodeObject domainList = null;
	private String usedTag = null;
	/**
	 * When true, even a lone identifier must pass domainFilter or domainList. With one identifier
	 * and no filter configured, the call fails.
	 */
	private boolean enforceFilter = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The getCP result takes priority; getCI is consulted only when getCP yields null.
		domainList = getCP("domainList");
		if (domainList == null) {
			domainList = getCI("domainList");
		}
		domainFilter = getAttrVal("domainFilter", null);
		usedTag = getAttrVal("usedTag", null);
		enforceFilter = getAttrValBool("enforceFilter", false);
	}

	@Override
	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		PatIDList pids = v2Data.rqMsgPIDs();
		PatID id = null;
		if (pids.size() == 0) {
			return null;
		} else if (pids.size() == 1 && enforceFilter == false) {
			id = pids.get(0);
		} else {
			// Names the filter that was tried, for the error message. With no filter configured,
			// nothing can be picked and the call fails with "NOFilter".
			String usedFilter = "NOFilter";
			if (domainFilter != null) {
				usedFilter = "domainFilter";
				for (PatID i : pids) {
					// Full-string regex match; the first identifier in message order wins.
					if (i.getDomain().matches(domainFilter)) {
						id = i;
						break;
					}
				}
			} else if (domainList != null) {
				usedFilter = "domainList";
				// Take the first PatID whose domain is in the domain list
				for (PatID i : pids) {
					// A domain list that is also a ValueValidator decides through validate with
					// errors suppressed. Any other list uses a ciExists lookup on the domain key.
					if (domainList instanceof ValueValidator) {
						// Delegate validation to the ValueValidator
						if (((ValueValidator) domainList).validate(i.getDomain(), stl, false)) {
							id = i;
							break;
						}
					} else {
						try {
							if (domainList.ciExists(i.getDomain())) {
								id = i;
								break;
							}
						} catch (CodeSystemException e) {
							throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), buildCfgHierarchyInfo(), e);
						}
					}
				}
			}
			if (id == null) {
				throw new SException(SExceptionInfoHL7V2Server.UnableToResolveUniquePIDWithDomain, "usedFilter is :" + usedFilter, buildCfgHierarchyInfo());
			}

		}

		if (id == null) {
			return null;
		}
		String value;
		try {
			value = this.getStringValue(id, stl);
		} catch (Exception e) {
			throw new SException(SExceptionInfoHL7V2Client.UnableToReadDataFromMessage, e.getMessage(), buildCfgHierarchyInfo(), e);

		}
		return checkMandatory(value);
	}

	/**
	 * Domain mapping runs first, but the id and domain tags return the unmapped parts. Without a
	 * tag, an unchanged domain returns the stored CX text. A changed domain rebuilds the CX with
	 * the mapped domain, keeping the ID, authority type, namespace and ID type; an identifier that
	 * is not a PatIDCX throws ClassCastException.
	 */
	private String getStringValue(PatID id, STL stl) throws Exception {
		String mappedDomain = mapValue(id.getDomain(), stl);
		if (usedTag != null) {
			if (usedTag.equalsIgnoreCase("id")) {
				return id.getID();
			} else if (usedTag.equalsIgnoreCase("domain")) {
				return id.getDomain();
			}
			throw new Exception("unknown usedTag :" + usedTag);
		} else {
			if (id.getDomain().equals(mappedDomain)) {
				return id.getXdsCX();
			} else {
				return new PatIdImpl(
					id.getID(),
					mappedDomain,
					((PatIDCX) id).getAssigningAuthorityType(),
					((PatIDCX) id).getNameSpace(),
					((PatIDCX) id).getPatIDType()).getXdsCX();
			}
		}
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		List<String> ids = new ArrayList<>();
		// Failures are collected instead of thrown. With three PIDs of which one fails, two
		// strings come back and the error is dropped. The last caught exception is rethrown as
		// NOValidCXPatID only when no identifier succeeds, and an empty PID list gives an empty
		// list.
		Exception eTmp = null;
		boolean hasException = false;
		for (PatID id : v2Data.rqMsgPIDs()) {
			try {
				ids.add(checkMandatory(this.getStringValue(id, stl)));
			} catch (Exception e) {
				hasException = true;
				eTmp = e;
			}
		}

		if (ids.size() == 0 && hasException) {
			throw new SException(SExceptionInfo.NOValidCXPatID, eTmp.getMessage(), buildCfgHierarchyInfo(), eTmp);
		}
		return ids;
	}

	/**
	 * Looks up the domain only through ciExists and getCI, never through a ValueValidator. Returns
	 * null when no list is set or the domain is not in it.
	 */
	public Domain getDomainFromDomainList(PatID id, STL stl) throws Exception {
		if (domainList != null) {
			if (domainList.ciExists(id.getDomain())) {
				return (Domain) domainList.getCI(id.getDomain());
			}
		}
		return null;
	}

	@Override
	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.HL7V2;
	}

}
