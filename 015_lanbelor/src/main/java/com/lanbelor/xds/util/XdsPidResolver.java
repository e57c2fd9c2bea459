/*
 * Looks up the patient ID of an object that a request only refers to: the value map cached under
 * the object's ID, then the value of the patient ID tag in that map. A missing cache provider, a
 * missing entry and a missing tag each raise their own SException, and getPatientID rethrows each
 * one wrapped as MissingPatientContext.
 */
package com.lanbelor.xds.util;

import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsPatientIDResolver;

import java.util.Map;

/**
 * Resolves the patient id of an object a request only refers to from the metadata cache: the
 * cache entry stored under the object's id, its value of the patient id tag. A missing cache,
 * entry or tag each throws (MissingPatientContext to the caller).
 */
public class XdsPidResolver implements XdsPatientIDResolver
{
	private final ObjectMapCacheAccess cacheProvider;
	private final boolean allowNullPatID;
	private final String patIdTag;
	private final String location;

	public XdsPidResolver(ObjectMapCacheAccess cacheProvider, boolean allowNullPatID, String patIdTag, String location)
	{
		this.cacheProvider = cacheProvider;
		this.allowNullPatID = allowNullPatID;
		this.patIdTag = patIdTag;
		this.location = location;
	}

	@Override
	public String getPatientID(XdsParser parser, String withUid, String patIdTag) throws SException
	{
		// The part opened here is closed in the finally block, so it is stopped even when a lookup
		// throws.
		parser.stl().startPart("XdsHandler", "getPatIdFromCacheProvider");
		try
		{
			if (cacheProvider == null)
				throw new SException(SExceptionInfoXDS.CacheProvIsNullUnableToGetPatientIDFromRq, "with ID:" + withUid, location);
			parser.stl().debug("start to lookup patientID from cacheProvider for ID:" + withUid + ", and patIdTag :" + patIdTag);
			@SuppressWarnings("unchecked")
			Map<String, Object> entry = (Map<String, Object>) cacheProvider.get(withUid);
			if (entry == null)
				throw new SException(SExceptionInfoXDS.UnableToGetPatientIDForRqFromCacheProvider, "ObjectMapCacheEntry for ID:" + withUid + " is null", location);
			// The tag comes from the method parameter; the patIdTag field is only handed out by
			// extraPatIdTag.
			String patID = (String) entry.get(patIdTag);
			if (patID == null)
				throw new SException(SExceptionInfoXDS.UnableToGetPatientIDForRqTagNullInCacheEntry, "cache entry found but no patID tag :" + patIdTag, location);
			parser.stl().debug("got patientID '" + patID + "' from cacheProvider for ID:" + withUid);
			return patID;
		}
		catch (SException e)
		{
			// The detailed reason stays as the cause, while callers see the single error
			// MissingPatientContext.
			throw new InternalExternalException(e, SExceptionInfoXDS.MissingPatientContext);
		}
		finally
		{
			parser.stl().stopActPart();
		}
	}

	@Override
	public String buildCfgHierarchyInfo()
	{
		return location;
	}

	@Override
	public boolean allowNullPatID()
	{
		// This class only hands the flag out; its own lookup throws on a missing tag either way.
		return allowNullPatID;
	}

	@Override
	public String extraPatIdTag()
	{
		return patIdTag;
	}
}
