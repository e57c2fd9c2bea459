/*
 * Answers lookups for one wrapped SusiObject: typed, filtered iterators over its direct children,
 * keyed lookups that either throw or return null, hierarchical resolution passed on to the wrapped
 * object, and recursive searches down its child tree. Static instanceof filters pick children by
 * type, and the list overloads pair them with an attribute filter built from the call's arguments.
 * SSL configurations are read from the object's cache, then searched among its children, then
 * searched by a new wrapper around the parent, and the result is stored under "CERT_" plus the key
 * or type. An instance holds only the wrapped object, so one can be built cheaply for any node, as
 * the upward SSL search does.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemMultipleItemsFoundException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.UDPE;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.resource.cert.SSLConfigImpl;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointImpl;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.resource.endpoint.TCPEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SusiCOBFilterImpl implements SusiCOBFilter {

	/**
	 * Accepts children that are SusiService instances; every serviceList overload uses it as the
	 * type filter.
	 */
	public static final COBIteratorFilter COBItFilterService = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiService)
				return true;
			else
				return false;
		}
	};

	/**
	 * Accepts SusiBaseService instances; only serviceBaseList uses it.
	 */
	public static final COBIteratorFilter COBItFilterServiceBase = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiBaseService)
				return true;
			else
				return false;
		}
	};

	/**
	 * Runs the same instanceof SusiObject test as COBItFilterObject, so susiObjList and objectList
	 * select the same children.
	 */
	public static final COBIteratorFilter COBItFilterSusiObj = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiObject)
				return true;
			else
				return false;
		}
	};

	/**
	 * Accepts SusiResource instances for both resourceList overloads.
	 */
	public static final COBIteratorFilter COBItFilterResource = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiResource)
				return true;
			else
				return false;
		}
	};

	/**
	 * Accepts SusiTransaction instances for both transactionList overloads.
	 */
	public static final COBIteratorFilter COBItFilterTransaction = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiTransaction)
				return true;
			else
				return false;
		}
	};

	/**
	 * Accepts SusiHandler instances for both handlerList overloads.
	 */
	public static final COBIteratorFilter COBItFilterHandler = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiHandler)
				return true;
			else
				return false;
		}
	};

	public static final COBIteratorFilter COBItFilterObject = new COBIteratorFilter() {
		public boolean matches(CodeObject c) {
			if (c instanceof SusiObject)
				return true;
			else
				return false;
		}
	};

	/**
	 * The node that every lookup here starts from; it is set once by the constructor and never
	 * reassigned.
	 */
	private SusiObject cob;

	public SusiCOBFilterImpl(SusiObject cob) {
		this.cob = cob;
	}

	@Override
	public final IteratorCOB<SusiObject> objectList() throws CodeSystemException {
		// Each call builds a new iterator over cob.getChilds(), so it sees the children as they
		// are at that moment.
		return new IteratorCOBImpl<SusiObject>(COBItFilterObject, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiHandler> handlerList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiHandler>(COBItFilterHandler, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiHandler> handlerList(String attribute, String value, boolean useRegEx, boolean onlyActive) throws CodeSystemException {
		// This constructor form takes the children first, then the type filter, then an attribute
		// filter made from the attribute name, value, regex flag and active flag.
		return new IteratorCOBImpl<SusiHandler>(cob.getChilds(), COBItFilterHandler, new ResourceIteratorFilterAttribute(attribute, value, useRegEx, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiTransaction> transactionList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiTransaction>(COBItFilterTransaction, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiTransaction> transactionList(String attribute, String value, boolean useRegEx, boolean onlyActive) throws CodeSystemException {
		return new IteratorCOBImpl<SusiTransaction>(cob.getChilds(), COBItFilterTransaction, new ResourceIteratorFilterAttribute(attribute, value, useRegEx, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiResource> resourceList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiResource>(COBItFilterResource, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiResource> resourceList(String attribute, String value, boolean useRegEx, boolean onlyActive) throws CodeSystemException {
		return new IteratorCOBImpl<SusiResource>(cob.getChilds(), COBItFilterResource, new ResourceIteratorFilterAttribute(attribute, value, useRegEx, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiService> serviceList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiService>(COBItFilterService, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiBaseService> serviceBaseList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiBaseService>(COBItFilterServiceBase, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiObject> susiObjList() throws CodeSystemException {
		return new IteratorCOBImpl<SusiObject>(COBItFilterSusiObj, cob.getChilds()) {
		};
	}

	@Override
	public final IteratorCOB<SusiService> serviceList(STLType type, boolean onlyActive) throws CodeSystemException {
		// The attribute name is fixed to "type" and the value is the enum constant's name(), with
		// regex matching off; a null type throws NullPointerException here before any iterator is
		// built.
		return new IteratorCOBImpl<SusiService>(cob.getChilds(), COBItFilterService, new ServiceIteratorFilterAttribute("type", type.name(), false, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiService> serviceList(STLActor actor, boolean onlyActive) throws CodeSystemException {
		return new IteratorCOBImpl<SusiService>(cob.getChilds(), COBItFilterService, new ServiceIteratorFilterAttribute("actor", actor.name(), false, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiService> serviceList(STLDevice device, boolean onlyActive) throws CodeSystemException {
		return new IteratorCOBImpl<SusiService>(cob.getChilds(), COBItFilterService, new ServiceIteratorFilterAttribute("device", device.name(), false, onlyActive)) {
		};
	}

	@Override
	public final IteratorCOB<SusiService> serviceList(String attribute, String value, boolean useRegEx, boolean onlyActive) throws CodeSystemException {
		return new IteratorCOBImpl<SusiService>(cob.getChilds(), COBItFilterService, new ServiceIteratorFilterAttribute(attribute, value, useRegEx, onlyActive)) {
		};
	}

	@Override
	public final SusiResource resource(String instanceKey) throws CodeSystemException {
		return resource(instanceKey, true);
	}

	@Override
	public final boolean resourceExists(String instanceKey) throws CodeSystemException {
		// Uses the non-throwing lookup, so a missing key gives false instead of an exception.
		return (resource(instanceKey, false) != null);
	}

	@Override
	public final SusiResource resource(String instanceKey, boolean errorIfNull) throws CodeSystemException {
		// The cast throws ClassCastException when the key holds an object that is not a
		// SusiResource, so a key of the wrong type fails even when errorIfNull is false.
		SusiResource cs = (SusiResource) cob.getCI(instanceKey);
		if ((cs == null) && errorIfNull)
			throw new CodeSystemException("SusiResource with name :" + instanceKey + ", NOT FOUND in COB :" + cob.buildCfgHierarchyInfo());
		return cs;
	}

	@Override
	public final SusiService service(String instanceKey) throws CodeSystemException {
		return service(instanceKey, true);
	}

	@Override
	public final SusiBaseService serviceBase(String instanceKey) throws CodeSystemException {
		return serviceBase(instanceKey, true);
	}

	@Override
	public final boolean serviceExists(String instanceKey) throws CodeSystemException {
		return (service(instanceKey, false) != null);
	}

	@Override
	public final SusiService service(String instanceKey, boolean errorIfNull) throws CodeSystemException {
		// As in resource(key, flag), a non-service under the key fails the cast instead of
		// returning null.
		SusiService cs = (SusiService) cob.getCI(instanceKey);
		if ((cs == null) && errorIfNull)
			throw new CodeSystemException("SusiCoreService with name :" + instanceKey + ", NOT FOUND in COB :" + cob.buildCfgHierarchyInfo());
		return cs;
	}

	@Override
	public final SusiBaseService serviceBase(String instanceKey, boolean errorIfNull) throws CodeSystemException {
		SusiBaseService cs = (SusiBaseService) cob.getCI(instanceKey);
		if ((cs == null) && errorIfNull)
			throw new CodeSystemException("SusiCoreService with name :" + instanceKey + ", NOT FOUND in COB :" + cob.buildCfgHierarchyInfo());
		return cs;
	}

	@Override
	public final WSE wsEndoint4Url(String url) throws CodeSystemException {
		// The URL cache lives on the object returned by susiCfgObj(), not on cob; a missing cache
		// gives null rather than an error.
		SusiObject urlCache = (SusiObject) cob.susiCfgObj().getCachedObject("WSECache");
		if (urlCache == null)
			return null;
		return (WSE) urlCache.getCachedObject(url);
	}

	@Override
	public final WSEImpl wsEndoint(String instanceKey) throws CodeSystemException {
		return (WSEImpl) resource(instanceKey);
	}

	@Override
	public final TCPEImpl tcpEndpoint(String instanceKey) throws CodeSystemException {
		// Unlike wsEndoint and endpoint, this passes false, so a missing key returns null.
		return (TCPEImpl) resource(instanceKey, false);
	}

	@Override
	public final UDPE udpEndpoint(String instanceKey) throws CodeSystemException {
		// Also non-throwing; the resource is cast to the UDPE interface rather than an
		// implementation class.
		return (UDPE) resource(instanceKey, false);
	}

	@Override
	public final EndpointImpl endpoint(String instanceKey) throws CodeSystemException {
		return (EndpointImpl) resource(instanceKey);
	}

	@Override
	public final EndpointsImpl endpoints(String instanceKey) throws CodeSystemException {
		return (EndpointsImpl) resource(instanceKey);
	}

	@Override
	public final DomainsImpl domains(String instanceKey) throws CodeSystemException {
		return (DomainsImpl) resource(instanceKey);
	}

	@Override
	public final Domains domains(String instanceKey, boolean required) throws CodeSystemException {
		// required selects between throwing and returning null when the key is absent.
		return (Domains) resource(instanceKey, required);
	}

	@Override
	public final Domains domainsNN(String instanceKey) throws CodeSystemException {
		// Passes required as true, so the result is never null.
		return domains(instanceKey, true);
	}

	@Override
	public final Domain domain(String instanceKey) throws CodeSystemException {
		// The cast checks for DomainImpl even though the declared return type is the Domain
		// interface.
		return (DomainImpl) resource(instanceKey);
	}

	/**
	 * Performs the same two-step cache read as wsEndoint4Url.
	 */
	@Override
	public final WSE wseEndpoint4Url(String url) throws CodeSystemException {
		SusiObject susiCfg = cob.susiCfgObj();
		SusiObject wseCache = (SusiObject) susiCfg.getCachedObject("WSECache");
		if (wseCache == null)
			return null;
		return (WSE) wseCache.getCachedObject(url);
	}

	@Override
	public final SSLConfig resolveSSLConfig(String certificateCfgKey) throws CodeSystemException {
		// The lock on cob covers only the store, not the cache read or the resolution before it.
		SSLConfig cfg = (SSLConfig) cob.getCachedObject("CERT_" + certificateCfgKey);
		if (cfg == null) {
			// A miss runs the full search, which may climb the parent chain or throw when nothing
			// is found.
			cfg = resovleSSLConfigInt(certificateCfgKey);
			if (cfg != null)
				synchronized (cob) {
					cob.storeCachedObject("CERT_" + certificateCfgKey, cfg);
				}
		}
		return cfg;
	}

	@Override
	public final SSLConfig resolveSSLConfig(final SSLConfigType type) throws CodeSystemException {
		try {
			// Passes a handler whose getObject4Chache resolves the type; the key is "CERT_" plus
			// the enum's string form.
			return (SSLConfig) cob.getCachedObject("CERT_" + type, new SusiCacheObjectHandler() {
				@Override
				public SSLConfig getObject4Chache(String key) throws Exception {
					return resovleSSLConfigInt(type);
				}
			});

		} catch (Exception e) {
			// Every exception, including a CodeSystemException from the resolution, is wrapped in
			// a new CodeSystemException.
			throw new CodeSystemException(e);
		}
	}

	/**
	 * Climbs one level per call by building a wrapper around the parent and calling its public
	 * resolveSSLConfig, so each ancestor checks and fills its own cache first. Example: key "k"
	 * missing here and at the parent but found at the grandparent is stored at the grandparent,
	 * then at the parent, then at this node as the calls return.
	 */
	private SSLConfig resovleSSLConfigInt(String certificateCfgKey) throws CodeSystemException {
		SusiResource cfg = resource(certificateCfgKey, false);
		if (cfg == null && cob.getParent() != null)
			return (new SusiCOBFilterImpl(cob.parentObject())).resolveSSLConfig(certificateCfgKey);
		// Reached only at the root, where there is no parent left to search.
		if (cfg == null)
			throw new CodeSystemException("CertificateCfg with name :" + certificateCfgKey + ", NOT FOUND in any parent");
		// The cast throws ClassCastException if the named resource is not an SSLConfig.
		return (SSLConfig) cfg;
	}

	private SSLConfig resovleSSLConfigInt(final SSLConfigType type) throws CodeSystemException {
		// Looks only at direct children and keeps SSLConfig children that carry the requested
		// type.
		IteratorCOB<SSLConfigImpl> it = new IteratorCOBFilter<SSLConfigImpl>(new COBIteratorFilter() {
			public boolean matches(CodeObject c) {
				if (c instanceof SSLConfig && ((SSLConfig) c).hasSSLConfigType(type))
					return true;
				return false;
			}
		}, cob.getChilds());
		// The first matching child wins; the null check expects next() to return null when no
		// child matches.
		SSLConfig cfg = (SSLConfig) it.next();
		if (cfg == null && cob.getParent() != null)
			return (new SusiCOBFilterImpl(cob.parentObject())).resolveSSLConfig(type);
		// Unlike the key-based search, reaching the root with no match returns null instead of
		// throwing.
		return cfg;
	}

	@Override
	public final CodeObject resolveHierarchical(String key) throws CodeSystemException {
		return cob.resolveHierarchical(key);
	}

	@Override
	public final CodeObject resolveHierarchical(String... keys) throws CodeSystemException {
		// Keys are tried in order and the first non-null hit is returned; an empty keys array
		// returns null.
		for (String key : keys) {
			CodeObject c = cob.resolveHierarchical(key);
			if (c != null)
				return c;
		}
		return null;
	}

	@Override
	public final CodeObject resolveHierarchicalNN(String key) throws CodeSystemException {
		CodeObject c = cob.resolveHierarchical(key);
		if (c == null)
			throw new CodeSystemException("NO COB with key '" + key + "' found with resolveHierarchicalNN starting from:" + cob.buildCfgHierarchyInfo());
		return c;
	}

	@Override
	public final CodeObject resolveHierarchicalNN(String... keys) throws CodeSystemException {
		// Reuses the varargs search and adds the error, listing all keys in the message.
		CodeObject c = resolveHierarchical(keys);
		if (c == null)
			throw new CodeSystemException("NO COB with keys '" + SUtil.array2Str(keys) + "' found with resolveHierarchicalNN starting from:" + cob.buildCfgHierarchyInfo());
		return c;
	}

	@Override
	public final CodeObject resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException {
		return cob.resolveHierarchical(filter);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T resolveHierarchical(COBIteratorFilterClass<T> filter) throws CodeSystemException {
		// Unchecked cast: the caller's T is trusted to match whatever the filter returns.
		return (T) cob.resolveHierarchical(filter);
	}

	@Override
	public final CodeObject resolveHierarchicalNN(COBIteratorFilter filter) throws CodeSystemException {
		CodeObject c = cob.resolveHierarchical(filter);
		if (c == null)
			throw new CodeSystemException("NO COB with key '" + filter.toString() + "' found with resolveHierarchicalNN starting from:" + cob.buildCfgHierarchyInfo());
		return c;
	}

	@Override
	public final CodeObject resolveHierarchicalByElemName(String elemName) throws CodeSystemException {
		return cob.resolveHierarchicalByElemName(elemName);
	}

	@Override
	public final Domains resolveDomains(String key) throws CodeSystemException {
		return (Domains) resolveHierarchical(key);
	}

	@Override
	public final CodeObject findObject(String key, boolean mandatory) throws CodeSystemException {
		// The search starts at the wrapped node and descends through its children, unlike
		// resolveHierarchical, which delegates to cob.
		CodeObject o = findObjectWithKey(cob, key);
		if (mandatory && o == null)
			throw new CodeSystemItemNotFoundException("SusiObject with key :" + key + ", not found");
		return o;
	}

	private CodeObject findObjectWithKey(CodeObject cob, String key) throws CodeSystemException {
		// Checks the node's own key lookup before its children, so a hit on a node hides any match
		// below it.
		CodeObject obj = cob.getCI(key);
		if (obj != null)
			return obj;
		ArrayList<?> childs = cob.getChildCOBs();
		if (childs != null) {
			for (Object c : childs) {
				// Depth-first: a match deep in an earlier child is returned before a shallower
				// match in a later sibling; each child is cast to COB.
				CodeObject o = findObjectWithKey((COB) c, key);
				if (o != null)
					return o;
			}
		}
		return null;
	}

	@Override
	public final CodeObject findObject(COBIteratorFilter filter, boolean mandatory, boolean unique) throws CodeSystemException {
		ArrayList<SusiObject> list = new ArrayList<SusiObject>();
		// stopIfFound is true here and false in findObjects(filter); CodeObject.findObjects
		// decides what the flag does.
		findObjects(filter, cob, list, true);
		if (list.size() == 0) {
			if (mandatory)
				throw new CodeSystemItemNotFoundException("NO SusiObject found with filter :" + filter.getClass().getName());
			else
				return null;
		}
		// When unique is false and several objects match, the first in the list is returned
		// without error.
		if (unique && list.size() > 1)
			throw new CodeSystemException("Multiple results found with filter :" + filter.getClass().getName());
		return list.get(0);
	}

	@Override
	public final ArrayList<CodeObject> findObjects(COBIteratorFilter filter) throws CodeSystemException {
		ArrayList<CodeObject> list = new ArrayList<CodeObject>();
		findObjects(filter, cob, list, false);
		return list;
	}

	private void findObjects(COBIteratorFilter filter, CodeObject cob, List list, boolean stopIfFound) throws CodeSystemException {
		cob.findObjects(filter, list, stopIfFound);
	}

	@SuppressWarnings("unchecked")
	@Override
	public CodeObject singleChildObject(Class<?> c, boolean mandatory) throws CodeSystemException {
		// The class argument is the filter; the iterator walks the direct children only.
		Iterator<CodeObject> it = new IteratorCOBImpl<CodeObject>((Class<CodeObject>) c, cob.getChilds()) {
		};
		CodeObject obj = it.next();
		// A second next() checks for another match, so two or more matches throw before the
		// mandatory check. Example: zero matches gives obj null and a null second call, then
		// throws only if mandatory.
		if (it.next() != null)
			throw new CodeSystemMultipleItemsFoundException("Multiple CodeObject found with class '" + c.getName() + "' in COB :" + cob.buildCfgHierarchyInfo());
		if (mandatory && obj == null)
			throw new CodeSystemItemNotFoundException("NO CodeObject found with class '" + c.getName() + "' in COB :" + cob.buildCfgHierarchyInfo());
		return obj;
	}

	@Override
	public Communities communities() throws CodeSystemException {
		// Searches recursively from this node for the fixed key "Communities"; mandatory is true,
		// so a miss throws CodeSystemItemNotFoundException.
		return (Communities) findObject("Communities", true);
	}

	@Override
	public Communities communities(String cumminitiesKey) throws CodeSystemException {
		// Same recursive, mandatory search with a caller-supplied key.
		return (Communities) findObject(cumminitiesKey, true);
	}
}
