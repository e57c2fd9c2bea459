package com.lanbelor.susi.enforce;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.enforce.obligation.BaseObligationHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.xacml.pep.PEP;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.cfg.XdsEnforceAttribute;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the XACML request of one XDS object and decides it with the policy that a resolve handler
 * put into the transaction cache. The request: the attributes of the SAML assertions (subject,
 * by attribute name), the configured XdsEnforceAttribute values of the object (resource, by key)
 * and the SOAP action (action-id). Obligations of the decision run the handlers configured below
 * the enforcement handler whose obligationId matches the obligation's id.
 */
public class EnforceUtil
{
	public static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";
	/** transaction cache key of the object being enforced (read by the obligation handlers) */
	public static final String ENFORCED_XDS_OBJ = "EnforcedXdsObj";
	private static final String SAML2 = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final SusiHandler handler;
	private final CodeObject attributes;
	private final String policyCacheKey;
	private final SusiBaseCacheProvider policyCache;

	/** attributes: the XdsEnforceAttributeList of the object kind (null: no resource attributes) */
	public EnforceUtil(SusiHandler handler, CodeObject attributes, String policyCacheKey, SusiBaseCacheProvider policyCache)
	{
		this.handler = handler;
		this.attributes = attributes;
		this.policyCacheKey = policyCacheKey;
		this.policyCache = policyCache;
	}

	public PEPResponse buildRequestAndEnforce(XdsTransactionInstance trans, XdsObjBase obj) throws SException
	{
		Element policy = (Element) trans.data().getCachedObject(policyCacheKey);
		if (policy == null)
			throw new SException(SExceptionInfoEnforce.AccessDenied, "no policy in the transaction cache with key " + policyCacheKey, handler.buildCfgHierarchyInfo());
		Map<String, List<String>> request = new HashMap<>();
		for (Object a : trans.assertionContainerNN().list())
		{
			NodeList l = ((WrappedSAMLAssertion) a).assertionElement().getElementsByTagNameNS(SAML2, "Attribute");
			for (int i = 0; i < l.getLength(); i++)
			{
				Element attr = (Element) l.item(i);
				NodeList values = attr.getElementsByTagNameNS(SAML2, "AttributeValue");
				for (int v = 0; v < values.getLength(); v++)
					request.computeIfAbsent(attr.getAttribute("Name"), k -> new ArrayList<>()).add(values.item(v).getTextContent().trim());
			}
		}
		if (attributes != null)
			for (XdsEnforceAttribute a : new IteratorClassType<XdsEnforceAttribute>(XdsEnforceAttribute.class, attributes.getChilds()))
				request.computeIfAbsent(a.getKey(), k -> new ArrayList<>()).addAll(a.resolveValueList(trans.data(), obj, trans.stl()));
		request.put(ACTION_ID, List.of(String.valueOf(trans.data().soapActionRqStr())));
		trans.stl().debug("XACML request of " + obj.getId().value() + " :" + request);

		PEPResponse rsp = new PEP(id -> {
			try
			{
				return policyCache == null ? null : (Element) policyCache.get(id, trans.stl());
			}
			catch (SException e)
			{
				throw new IllegalStateException("policy set " + id + " could not be resolved", e);
			}
		}).enforce(policy, request);
		trans.stl().info("XACML decision for " + obj.getId().value() + " :" + rsp);

		trans.data().storeCachedObject(ENFORCED_XDS_OBJ, obj);
		for (PEPResponse.XACMLObligation o : rsp.obligations())
			for (SusiHandler h : new IteratorClassType<SusiHandler>(SusiHandler.class, handler.getChilds()))
				if (o.obligationID().matches(h.getAttrVal("obligationId", "")))
				{
					trans.stl().debug("obligation " + o.obligationID() + " - run " + h.buildCfgHierarchyInfo());
					trans.data().storeCachedObject(BaseObligationHandler.XACML_OBLIGATION, o);
					trans.loadHandlerClass(h).execute(trans);
				}
		return rsp;
	}
}
