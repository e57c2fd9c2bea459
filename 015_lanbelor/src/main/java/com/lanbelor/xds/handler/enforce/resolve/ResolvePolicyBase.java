/*
 * Resolves XDS access policies for a SOAP security handler from a policy cache, and fills them
 * with values read from the request's SAML assertions. classLoaded reads the configuration once:
 * the cache provider, the cache key, a default policy id, a list of policies ignored for citizen
 * access, and the communities setup. Subclasses then fetch a cached policy element by id and
 * either copy it with placeholder text replaced, or copy it only for patient access. The
 * replacement map comes from obtainValuesToMapInPolicies and is also stored in the transaction
 * data. The two underscore-prefixed helpers load document metadata from the XDS metadata cache to
 * find a patient id.
 */
package com.lanbelor.xds.handler.enforce.resolve;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.enforce.policy.provider.PolicyCacheProviderBase;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.cache.XdsCacheUtil;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Base for handlers that resolve a policy per transaction; the state below is set in classLoaded
 * and only read afterwards.
 */
public abstract class ResolvePolicyBase<A extends SusiSoapSecurityTransactionInstance> extends
              SOAPExecutionHandler<A>
{
	/** Under this key the values from the policy should be added.
	 *  This key is used to store a HashMap containing the extracted values */
	public static final String			APPC_MAP_VALUES							= "APPC_MAP_VALUES";

	/**
	 * Set in classLoaded or through the protected setter; getters ending in NN throw instead of
	 * returning null.
	 */
	private SusiBaseCacheProvider cacheProvider					= null;

	/**
	 * Normalised in classLoaded so that an empty list is held as null; a null check then means "no
	 * list configured".
	 */
	private String[]					ignorePoliciesForCitizenAccess	= null;
	private String						defaultPolicy					= null;

	/** The key in cache the enforce component should use to obtain the policy from cache. */
	private String						policyCacheKey					= null;
	private Communities 			communities = null;

	/**
	 * Must run before any resolving method, since every field is filled here and stays null until
	 * then.
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		// Both the cache lookup and the cast to the policy cache provider type fail here at load
		// time if the configured object has another type.
		this.cacheProvider = (PolicyCacheProviderBase) this.handler().resolveHierarchical(
						PolicyCacheProviderBase.COB_FILTER_POLICY_CACHE);

		String policyCacheKey = this.handler().getAttrVal("policyCacheKey", "defaultPolicyCacheKey");
		// The configured key is prefixed so policy entries get their own key, e.g. a value of abc
		// becomes POLICY:abc.
		this.policyCacheKey = "POLICY:" + policyCacheKey;

		CodeObject ignorePoliciesForCitizenAccessObj = this.handler().filter().resolveHierarchical("ignorePoliciesForCitizenAccess");

		if (ignorePoliciesForCitizenAccessObj != null) {
			this.ignorePoliciesForCitizenAccess = SUtil.str2Array(ignorePoliciesForCitizenAccessObj.getValue());
			if (this.ignorePoliciesForCitizenAccess != null && this.ignorePoliciesForCitizenAccess.length == 0) {
				this.ignorePoliciesForCitizenAccess = null;
			}
		}

		CodeObject defaultPolicyObj = this.handler().filter().resolveHierarchical("defaultPolicy");
		if (defaultPolicyObj != null) {
			defaultPolicy = defaultPolicyObj.getValue();
		}

		// Left null when no Communities object is found, so the failure shows later in
		// communitiesNN rather than at load time.
		communities = (Communities) this.handler().filter().resolveHierarchical(new COBIteratorFilterClass(Communities.class));
	}

	public final Communities communitiesNN() throws SException {

		if( this.communities == null)  {
			throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, this.handler().buildCfgHierarchyInfo());
		}

		return this.communities;
	}

	protected SusiBaseCacheProvider cacheProviderNN() throws SException {
		if (this.cacheProvider == null) {
			throw new SException(SExceptionInfoEnforce.PolicyCacheIsNullUnableToLoadRefPolicies,
							"PolicyCacheProvider is null", this.handler().buildCfgHierarchyInfo());
		}

		return this.cacheProvider;
	}

	protected String defaultPolicy() {
		return this.defaultPolicy;
	}

	protected void cacheProvider(SusiBaseCacheProvider cacheProvider) {
		this.cacheProvider = cacheProvider;
	}

	protected String policyCacheKey() {
		return this.policyCacheKey;
	}

	public String[] ignorePoliciesForCitizenAccess() {
		return this.ignorePoliciesForCitizenAccess;
	}

	/**
	 * Uses the configured default policy id, which is null when defaultPolicy is not configured.
	 */
	protected Element defaultPolicy(final STL stl, boolean isPatientAccess) throws SException {
		return this.toPolicyCacheInstance(this.defaultPolicy, stl, isPatientAccess);
	}

	/**
	 * Fetches the cached policy by id and hands it to the map-based copy below, so the cached
	 * element is never edited in place.
	 */
	protected Element toPolicyCacheInstance(String id, final STL stl, HashMap<String, String> map)
					throws SException {
		return this.toPolicyCacheInstance((Element) cacheProvider.getNN(id, stl), stl, map);
	}

	/**
	 * Makes an edited copy by serialising the element to text, replacing text, and parsing the
	 * result again.
	 */
	protected Element toPolicyCacheInstance(Element elem,
					final STL stl,
					HashMap<String, String> map) throws SException {

		stl.trace("clone the policy from the cache");
		// clone the policy from the cache
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new XmlSerializer().serialize(elem, out);
			byte[] data = out.toByteArray();
			String s = new String(data, "UTF-8");
			String value;

			// Each key goes to String.replaceAll, so it is read as a regular expression, and a $
			// or backslash in the value has special meaning. The order of replacements follows
			// HashMap iteration, so one replacement can change text another key would match. An
			// empty map yields an unchanged copy.
			for (String key : map.keySet()) {
				value = map.get(key);
				s = s.replaceAll(key, value);
				stl.trace("replace [" + key + "] -> [" + value + "]");
			}

			elem = XmlCreator.createDocument(new ByteArrayInputStream(s.getBytes("UTF-8")))
							.getDocumentElement();
		} catch (Exception e) {
			throw new SException(SExceptionInfoSTS.UnableToConvertPolicyByteDataToXML,
							e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
		}
		return elem;
	}

	protected Element toPolicyCacheInstance(String id, final STL stl, boolean isPatientAccess) throws SException {
		return this.toPolicyCacheInstance((Element) cacheProvider.getNN(id, stl), stl, isPatientAccess);

	}

	/**
	 * Copies the element only for patient access when an ignore list is configured, so the copy
	 * can be changed without touching the cached element. In every other case the element passed
	 * in is returned as is.
	 */
	protected Element toPolicyCacheInstance(Element elem, final STL stl, boolean isPatientAccess) throws SException {

		// clone the policy from the cache if the isPatientAccess is true
		if (isPatientAccess && ignorePoliciesForCitizenAccess != null) {
			stl.trace("clone the policy from the cache because isPatientAccess is true ");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				new XmlSerializer().serialize(elem, out);

				elem = XmlCreator.createDocument(new ByteArrayInputStream(out.toByteArray()))
								.getDocumentElement();
			} catch (Exception e) {
				throw new SException(SExceptionInfoSTS.UnableToConvertPolicyByteDataToXML,
								e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
			}
		}
		return elem;
	}

	/**
	 * Builds the placeholder map from the given value resolvers: key to the mapped assertion
	 * value.
	 */
	protected HashMap<String, String> obtainValuesToMapInPolicies(
					final SusiSoapSecurityTransactionInstance trans,
					Vector<SAMLAssertionValue> sAMLAssertionValueResolverV,
					List<String> filterValues) throws SException {

		// Map values read from the SAML assertions
		HashMap<String, String> map = new HashMap<String, String>();

		// A null resolver list gives an empty map, and nothing is stored in the transaction.
		if (sAMLAssertionValueResolverV != null) {
			SAMLAssertionContainer aContainer = (SAMLAssertionContainer) trans.data()
							.getCachedObject(
											"SAMLAssertionContainer");

			String value = null;
			String key = null;
			WrappedSAMLAssertion wa = null;
			Object type;

			for (SAMLAssertionValue sm : sAMLAssertionValueResolverV) {

				// Resolvers whose key is in filterValues are skipped, so their placeholders stay
				// unreplaced in the policy.
				if (filterValues != null && filterValues.contains(sm.getKey())) {
					trans.stl().debug("removing filterValue " + sm.getKey());
					continue;
				}

				// Selects the assertion: no identifiers means the single assertion in the
				// container; an array or a single identifier selects the matching assertion.
				type = sm.assertionIdents();
				if (type == null) {
					wa = aContainer.singleAssertion();
				} else if (type instanceof String[]) {
					wa = aContainer.assertionNN((String[]) type);
				} else {
					wa = aContainer.assertionNN((String) type);
				}

				value = SAMLAssertionReader.readString(sm.attribute(), wa, sm.isMandatory());
				value = sm.mapValue(value, trans.stl());

				key = sm.getKey();

				// If two resolvers share a key, the later one wins.
				map.put(key, value);
			}
		}

		// Stored so that later handlers can read the same values under APPC_MAP_VALUES.
		if (!map.isEmpty()) {
			trans.data().storeCachedObject(APPC_MAP_VALUES, map);
		}

		return map;
	}

	/**
	 * Gives the patient id of the first document in the retrieve request, as found in the cached
	 * metadata, or null when no document is found.
	 */
	protected String _getPatIDforDocUniqueID(XdsTransactionInstance trans)
					throws SException {

		// startPart is paired with stopActPart in the finally block, so the log part is closed
		// even when an exception is thrown.
		trans.stl().startPart("ResolvePolicyFromBPPC",
						"_getPatIDforDocUniqueID");
		try {
			trans.stl().debug("start to enforceRetrieve");

			XdsDocs docs = this._docContainerFromCache(trans,
							trans.retrieveRequestParser().itemsToArray());

			// only the first document is used
			Iterator<XdsDoc> iterator = docs.iterator();
			if (!iterator.hasNext()) {
				return null;
			}
			XdsDoc xdsDoc = iterator.next();

			// The patient id is read with the flag set to true, which may make a missing value
			// raise an error rather than return null.
			XdsValueString patIDValue = XdsDoc.T_PatId.read(xdsDoc, true);

			return patIDValue.value();

		} finally {
			trans.stl().stopActPart();
		}
	}
	
	/**
	 * Collects the cached metadata of each unique id, in the order given; no ids give an empty
	 * container.
	 */
	protected XdsDocs _docContainerFromCache(XdsTransactionInstance trans, String... uniqueIDs)
					throws SException {

		trans.stl().startPart("ResolvePolicyFromBPPC",
						"_docContainerFromCache");
		try {
			ObjectMapCacheAccess cacheProvider = trans.serviceXds().metadataCacheNN(trans.stl());
			String doc2Retrieve;
			// Guards the metadata cache lookup and names both the service and this handler
			// configuration in the error.
			if (cacheProvider == null) {
				throw new SException(
								SExceptionInfoXDS.CacheProvIsNullUnableToGetMetadataFromCache,
								"service :" + trans.service().buildCfgHierarchyInfo(),
								this.handler().buildCfgHierarchyInfo());
			}

			trans.stl().debug(
							"using cache provider '" + cacheProvider.cacheKey()
											+ "' to retrieve metdata for request - having '"
											+ uniqueIDs.length + "' to enforce");
			XdsDocs container = new XdsDocs(null);
			for (int index = 0; index < uniqueIDs.length; index++) {

				doc2Retrieve = uniqueIDs[index];

				// Each id is looked up on its own; whether a missing entry fails or is added as
				// null depends on docFromCache.
				container.add(XdsCacheUtil.docFromCache(cacheProvider, trans,
								this.handler().buildCfgHierarchyInfo(), doc2Retrieve, null));
			}

			return container;
		} finally {
			trans.stl().stopActPart();
		}
	}
}
