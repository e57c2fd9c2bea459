/*
 * Builds an XdsDoc for a document ID, taking its metadata from an object-map cache or, when the
 * cache has no entry, from a registry query. It also keeps a per-transaction map of enforced
 * scenarios. Both public docFromCache overloads go through one private method. The cache access
 * falls back to the transaction's XDS service when the caller passes none, and the registry
 * endpoint comes from the cache provider's XdsWse config item. Metadata that cannot be found ends
 * in an InternalExternalException tagged MissingPatientContext.
 */
package com.lanbelor.xds.cache;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XdsCacheUtil
{

	public static XdsDoc docFromCache(ObjectMapCacheAccess providerOptional, XdsTransactionInstance trans, String location, String uid, String uuid) throws SException
	{
		// Passes false, so the registry is queried only when the cache has no entry for the ID.
		return _docFromCache(providerOptional, trans, location, uid, uuid, false);
	}

	public static XdsDoc docFromCache(ObjectMapCacheAccess providerOptional, XdsTransactionInstance trans, String location, String uid, String uuid, boolean useXdsQueryInsteadOfCache) throws SException
	{
		return _docFromCache(providerOptional, trans, location, uid, uuid, useXdsQueryInsteadOfCache);
	}

	private static XdsDoc _docFromCache(ObjectMapCacheAccess providerOptional, XdsTransactionInstance trans, String location, String uid, String uuid, boolean useXdsQueryInsteadOfCache) throws SException
	{
		// A cache passed by the caller wins; otherwise the service's metadata cache for the
		// transaction's stl() is used, and a null from both ends in an SException naming the
		// service hierarchy.
		ObjectMapCacheAccess cacheAccess = providerOptional;
		if (cacheAccess == null)
		{
			cacheAccess = trans.serviceXds().metadataCacheNN(trans.stl());
		}
		if (cacheAccess == null)
		{
			throw new SException(SExceptionInfoXDS.CacheProvIsNullUnableToGetMetadataFromCache, "service: " + trans.service().buildCfgHierarchyInfo(), location);
		}

		// The unique ID takes precedence as the lookup key and the UUID is used only when uid is
		// null; the same choice appears in the log and error texts below.
		String id = uid != null ? uid : uuid;

		// With useXdsQueryInsteadOfCache set, the entry is treated as absent, which forces the
		// registry path below.
		@SuppressWarnings("unchecked")
		Map<String, Object> entry = useXdsQueryInsteadOfCache ? null : (Map<String, Object>) cacheAccess.get(id);

		if (entry == null)
		{
			// not cached: query the registry if an XdsWse is configured
			SusiBaseCacheProvider cacheProvider = cacheAccess.cacheProvider();
			WSE xdsWse = null;
			try
			{
				// Whether XdsWse is set decides between a registry lookup and an immediate
				// failure; errors while reading the item become UnableToAccessConfigEntry.
				xdsWse = (WSE) cacheProvider.getCI("XdsWse");
			}
			catch (CodeSystemException e)
			{
				throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, e.getMessage(), location, e);
			}
			if (xdsWse != null)
			{
				trans.stl().debug("Object not found in cache but XdsWse configured to lookup registry for metadata");
				// Only the non-null ID is sent; the other criterion is passed as null rather than
				// as an empty array.
				XdsQueryRspParser parser = trans.xqDocuments(xdsWse, uuid != null ? new String[] { uuid } : null, uid != null ? new String[] { uid } : null);
				// Outcome by hit count: with 0 hits it logs and fails, and a single hit is
				// returned as is. Several hits are accepted only when all share the first
				// document's logical ID and one of them is approved; the first approved one in
				// registry order wins.
				if (parser.getDocs().size() == 0)
				{
					trans.stl().warn("Object with ID " + id + " not found in registry: " + xdsWse);
				}
				else if (parser.getDocs().size() > 1)
				{
					String lid = (parser.getDocs().get(0)).getLid().value();
					boolean sameLid = true;
					for (XdsDoc document : parser.getDocs())
					{
						// Logs once for each document whose logical ID differs from the first, so
						// three mismatches give three warnings.
						if (!lid.equals(document.getLid().value()))
						{
							sameLid = false;
							trans.stl().warn("Multiple objects with different logical ID found for ID " + id + " in registry: " + xdsWse);
						}
					}
					if (sameLid)
					{
						for (XdsDoc document : parser.getDocs())
						{
							if (document.isApproved())
							{
								return document;
							}
						}
						trans.stl().warn("Multiple objects but no approved one for ID " + id + " in registry: " + xdsWse);
					}
				}
				else
				{
					return parser.getDocs().get(0);
				}

			}
			// Reached in every unresolved case: no XdsWse, no hit, conflicting logical IDs, or no
			// approved version.
			throw new InternalExternalException(new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, "the object: " + id, location), SExceptionInfoXDS.MissingPatientContext);
		}

		// The entry must hold the object's UUID under the T_ID key, because the new document is
		// built from it.
		String uuidD = (String) entry.get(XdsDoc.T_ID.getId());
		if (uuidD == null)
		{
			/**
			 * Shouldn't END here ever, so force MissingContex... !
			 */
			throw new InternalExternalException(new SException(SExceptionInfoXDS.MetadataValueIsNullInCacheProvider, "UUID", location), SExceptionInfoXDS.MissingPatientContext);
		}

		XdsDoc doc = new XdsDoc(new XdsObjFacCfg(), uuidD);
		// The requested ID is also stored as a tag: the unique ID if given, otherwise the
		// requested UUID under T_ID.
		if (uid != null)
		{
			doc.getTagMap().put(XdsDoc.T_UniqueID.getId(), new XdsValueString(uid));
		}
		else
		{
			doc.getTagMap().put(XdsDoc.T_ID.getId(), new XdsValueString(uuid));
		}

		// Every cached key/value, T_ID included, is traced and then handed to
		// setXdsCacheValue4Object with the flag true.
		Iterator<Map.Entry<String, Object>> it = entry.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> e = it.next();
			trans.stl().trace("XdsCacheUtil.docFromCache: add from cache to doc - key: " + e.getKey() + " --> value: " + e.getValue());
			doc.setXdsCacheValue4Object(e.getKey(), e.getValue(), true);
		}

		return doc;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, List<Code>> getSzenarioCache(XdsTransactionInstance trans, String location) throws SException
	{
		try
		{
			// Looked up in transaction data under a fixed key, so callers in one transaction share
			// one map; the handler supplies a new empty HashMap as the object to cache for that
			// key.
			return (HashMap<String, List<Code>>) trans.data().getCachedObject(TransCacheKey_EnforcedSzenariosMap, new SusiCacheObjectHandler()
			{
				@Override
				public Object getObject4Chache(String key)
				{
					return new HashMap<String, List<Code>>();
				}
			});
		}
		catch (Exception e)
		{
			// Any failure is wrapped together with the key name, including a cached object that is
			// not a HashMap.
			throw new SException(SExceptionInfoXDS.TransactionDataCacheObjectIsNull, TransCacheKey_EnforcedSzenariosMap, location, e);
		}
	}

	/**
	 * Key of the enforced-scenarios map in the transaction's data cache.
	 */
	public static final String TransCacheKey_EnforcedSzenariosMap = "TransCacheKey_EnforcedSzenariosMap";

}
