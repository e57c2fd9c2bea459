package com.lanbelor.xds.handler.enforce;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.susi.enforce.policy.provider.PolicyCacheProviderBase;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.cache.XdsCacheUtil;
import com.lanbelor.xds.handler.ObligationPermitDocumentReplaceOnDocumentRestrictionDeny;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base of the XDS enforcement handlers (XACML policy enforcement point per XDS object). Configuration:
 * policyCacheKey (the transaction cache key of the resolved policy, as the resolve handlers use it),
 * the XdsEnforceAttributeList children "doc" and "subSet" (the resource attributes), assertionType
 * (the assertion(s) read for the XSPA ids), checkPIDFromAssertion, ignorePIDCheck,
 * localAuthorOrgIDs (regular expression: a denied document of such an author institution passes),
 * allowNullDisplay, idPrefixRplc; a policy cache below or above the handler resolves policy
 * references.
 */
public abstract class EnforceXdsBase extends XdsHandler
{
	private String policyCacheKey = null;
	private SusiBaseCacheProvider policyCache = null;
	private String[] assertionTypes = null;
	private CodeObject docCfg = null;
	private CodeObject subSetCfg = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		policyCacheKey = "POLICY:" + handler().getAttrVal("policyCacheKey", "defaultPolicyCacheKey");
		policyCache = (PolicyCacheProviderBase) handler().resolveHierarchical(PolicyCacheProviderBase.COB_FILTER_POLICY_CACHE);
		String types = handler().getAttrVal("assertionType", null);
		assertionTypes = types == null ? null : types.split(",");
		docCfg = handler().getCI("doc");
		subSetCfg = handler().getCI("subSet");
	}

	protected CodeObject enforceDocCfg()
	{
		return docCfg;
	}

	protected CodeObject enforceSubSetCfg()
	{
		return subSetCfg;
	}

	protected boolean checkPIDFromAssertion()
	{
		return handler().getAttrValBool("checkPIDFromAssertion", false);
	}

	protected boolean ignorePIDCheck()
	{
		return handler().getAttrValBool("ignorePIDCheck", false);
	}

	/**
	 * Decides each object of the container and hands the decision to the listener. A deny is taken
	 * as permit when an obligation handler asked for it (ObligationPermitDocumentReplaceOnDocumentRestrictionDeny).
	 */
	protected void enforceXdsObj(CodeObject cfg, boolean citizen, XdsTransactionInstance trans, XdsContainerBase<?> objs, String action, EnforceXdsObjectResult listener,
			XdsParser parser, XdsTagBase pidTag) throws SException
	{
		trans.stl().debug("enforce " + objs.size() + " " + action + ", citizen access :" + citizen);
		trans.data().storeCachedObject(ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.TRANSACTION_CACHE_KEY_PRE_ENFORCE_DONE, "true");
		EnforceUtil util = new EnforceUtil(handler(), cfg, policyCacheKey, policyCache);
		Iterator<?> it = objs.iterator();
		while (it.hasNext())
		{
			XdsObjBase obj = (XdsObjBase) it.next();
			PEPResponse decision = listener.enforce(obj, objs, util);
			if (!decision.permit() && "true".equals(trans.data().getCachedObject(ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.TRANSACTION_CACHE_KEY_IGNORE_DENY)))
			{
				trans.stl().notice("deny of " + obj.getId().value() + " ignored by obligation - permit");
				decision = new PEPResponse(PEPResponse.Decision.Permit, decision.obligations());
			}
			listener.enforceResult(obj, objs, decision, it, pidTag);
		}
		// a query response changed by the listener or the obligations is written back
		if (trans.isQueryAction())
			trans.data().forceRspSaveChanges(true);
	}

	protected XdsDocs docContainerFromCache(XdsTransactionInstance trans, Object[] uids) throws SException
	{
		XdsDocs docs = new XdsDocs(null);
		for (Object uid : uids)
			docs.add(XdsCacheUtil.docFromCache(trans.serviceXds().metadataCacheNN(trans.stl()), trans, handler().buildCfgHierarchyInfo(), String.valueOf(uid), null));
		return docs;
	}

	protected boolean isPatientAssertion(XdsTransactionInstance trans) throws SException
	{
		return hasPatientAssertion(trans, null);
	}

	private WrappedSAMLAssertion assertion(XdsTransactionInstance trans) throws SException
	{
		return (assertionTypes != null ? trans.assertionContainerNN().assertionNN(assertionTypes) : trans.assertionContainerNN().singleAssertion());
	}

	protected String xspaPIDNN(XdsTransactionInstance trans) throws SException
	{
		return SAMLAssertionReader.XSPA_PAT_ID.read(assertion(trans), true);
	}

	protected String xspaOrgIDNN(XdsTransactionInstance trans) throws SException
	{
		return SAMLAssertionReader.XSPA_ORG_ID.read(assertion(trans), true);
	}

	/** true: a denied object whose author institution is one of localAuthorOrgIDs passes */
	protected boolean checkIsLocalAuthorDocPassThrough(XdsObjBase obj, STL stl, String what) throws SException
	{
		String local = handler().getAttrVal("localAuthorOrgIDs", null);
		if (local == null || !(obj instanceof XdsDoc))
			return false;
		for (Object author : (List<?>) XdsDoc.T_AuthorInstitution.read(obj, true).value())
			if (String.valueOf(author).matches(local))
			{
				stl.info(what + " - local author " + author + " - pass " + obj.getId().value());
				return true;
			}
		return false;
	}

	protected void checkAuthorAndPIDInUpdateDocs(XdsTransactionInstance trans, XdsDocs docs, XdsValueString pid, String what, SExceptionInfo e) throws SException
	{
		String orgId = xspaOrgIDNN(trans);
		for (XdsDoc doc : docs)
			checkAuthorAndPIDInUpdateDoc(trans, orgId, doc, null, what, e, pid);
	}

	/** the document's author institution must be the assertion's organisation, its patient the given one (if any) */
	protected void checkAuthorAndPIDInUpdateDoc(XdsTransactionInstance trans, String orgId, XdsDoc doc, String idPrefixRplc, String what, SExceptionInfo e, XdsValueString pid)
			throws SException
	{
		checkOnDocSAMLOrg(trans, orgId, doc, what, "DOC", e, handler().getAttrValBool("allowNullDisplay", false), idPrefixRplc != null ? idPrefixRplc : handler().getAttrVal("idPrefixRplc"));
		if (pid != null && pid.value() != null && !pid.value().equals(XdsDoc.T_PatId.read(doc, true).value()))
			throw new SException(e, what + " - DENY DOC '" + doc.getId().value() + "' patient " + XdsDoc.T_PatId.read(doc, true).value() + " is not " + pid.value(),
					handler().buildCfgHierarchyInfo());
	}

	/** every association type must match allowedTypes (a regular expression) */
	protected void assocAllowed(XdsSubmitRqParser parser, String allowedTypes, boolean deny) throws SException
	{
		for (XdsAssoc assoc : parser.getAssocs())
		{
			String type = XdsAssoc.T_ASSOC_TYPE.read(assoc, true).value();
			if (deny && !type.matches(allowedTypes))
				throw new SException(SExceptionInfoXDS.DocumentSubmitDenied, "association type " + type + " not allowed", handler().buildCfgHierarchyInfo());
		}
	}

	/**
	 * The documents that are not root documents (replacements, transformations, addenda of a
	 * document) follow their parent: the author and the patient are checked, and with requireCache
	 * the parents outside the submit must be known in the metadata cache.
	 */
	protected void enforceWriteChildWithParent(XdsTransactionInstance trans, XdsSubmitRqParser parser, XdsValueString pid, boolean requireCache) throws SException
	{
		XdsDocs roots = parser.getRootDocs();
		String orgId = null;
		for (XdsDoc doc : parser.getDocs())
		{
			if (roots.contains(doc))
				continue;
			if (orgId == null)
				orgId = xspaOrgIDNN(trans);
			checkAuthorAndPIDInUpdateDoc(trans, orgId, doc, null, "enforceWriteChildWithParent", SExceptionInfoXDS.DocumentSubmitDenied, pid);
			if (requireCache)
			{
				List<String> parents = new ArrayList<>();
				for (XdsAssoc assoc : parser.getAssocs())
					if (doc.getId().value().equals(XdsAssoc.T_SOURCE_OBJECT.read(assoc, true).value()))
						parents.add(XdsAssoc.T_TARGET_OBJECT.read(assoc, true).value());
				docContainerFromCache(trans, parents.toArray());
			}
		}
	}

	/** the policy the resolve handler put into the transaction cache */
	protected Element xacmlPolicyElement(XdsTransactionInstance trans, boolean required) throws SException
	{
		Element policy = (Element) trans.data().getCachedObject(policyCacheKey);
		if (policy == null && required)
			throw new SException(SExceptionInfoEnforce.AccessDenied, "no policy in the transaction cache with key " + policyCacheKey, handler().buildCfgHierarchyInfo());
		return policy;
	}
}
