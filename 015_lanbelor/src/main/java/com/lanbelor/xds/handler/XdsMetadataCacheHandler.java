/*
 * Builds cache entries from the documents, submission sets and folders of a parsed submit request
 * or query response, and adds them to the XDS service's metadata cache. classLoaded sorts the
 * configured cache items by object type and reads two flags. execute then builds one value map per
 * object holding its type, its id, every configured value and, for documents, an optional global
 * patient ID taken from SAML assertions. Each entry is indexed by the object's id and unique id.
 * Without a parser, execute only raises an alert, and it always returns CONTINUE.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.xds.cache.XdsCacheItemCfg;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XdsMetadataCacheHandler extends XdsHandler
{
	/**
	 * Map key recording DOC, SUBSET or FOLDER, so entries of the three kinds can share one cache.
	 */
	private static final String OBJECT_TYPE_TAG = "ObjType";
	
	/**
	 * An empty list means documents are not cached at all, even when the parser holds some; the
	 * same holds for the two lists below.
	 */
	private List<XdsCacheItemCfg> docItems = new ArrayList<>();
	
	private List<XdsCacheItemCfg> subSetItems = new ArrayList<>();
	
	private List<XdsCacheItemCfg> folderItems = new ArrayList<>();
	
	/**
	 * When true, execute must find a global patient ID in the assertions or throw; when false, no
	 * entry gets one.
	 */
	private boolean addGlobalPatientID = true;
	
	private boolean printCacheStatsTrace = false;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		// Only the handler's configured children of class XdsCacheItemCfg are taken; items of any
		// other type are ignored by the loop.
		@SuppressWarnings("unchecked")
		List<XdsCacheItemCfg> items = new IteratorCOBImpl(
				new COBIteratorFilterClass(XdsCacheItemCfg.class), super.handler().getChilds()).getList();
		
		for (XdsCacheItemCfg item : items)
		{
			if (item.type() == XdsCacheItemCfg.XdsItemType.DOC)
			{
				this.docItems.add(item);
			}
			else if (item.type() == XdsCacheItemCfg.XdsItemType.SUBSET)
			{
				this.subSetItems.add(item);
			}
			if (item.type() == XdsCacheItemCfg.XdsItemType.FOLDER)
			{
				this.folderItems.add(item);
			}
		}
		
		this.addGlobalPatientID = super.handler().getAttrValBool("addGlobalPatientID", true);
		this.printCacheStatsTrace = super.handler().getAttrValBool("printCacheStatsTrace", false);
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException 
	{
		// A null parser leads straight to the alert branch at the end of execute; nothing is
		// cached.
		XdsSubmitRqQueryRspParser parser = trans.queryRspOrSubmitRqParser();
		
		if (trans.stl().shouldLog().debug())
		{
			trans.stl().debug("having '" + this.docItems.size() + "' doc-, '" + this.subSetItems.size() + 
					"' subSet- and '" + this.folderItems.size() + "' folder metadata to cache");
		}
		
if (parser != null)
{
		String globalPatID = null;
		
		if (this.addGlobalPatientID == true)
		{
			// prefer the cached treatment assertions, otherwise search all assertions for a global patient ID
			@SuppressWarnings("unchecked")
			List<WrappedSAMLAssertion> treatmentAssertions = (List<WrappedSAMLAssertion>) trans.data().getCachedObject("TreatmentAssertions");
			
			// Without a cached list, assertions are tried in order and the first non-null value
			// wins; if none resolves, globalPatID stays null and the check below throws.
			if (treatmentAssertions == null)
			{
				List<WrappedSAMLAssertion> ass = trans.assertionContainerNN().list();
				
				for (WrappedSAMLAssertion assertion : ass)
				{
					globalPatID = assertion.valuesResolverValue("GlobalPatientID", trans.data(), false);
					
					if (globalPatID != null)
					{
						break;
					}
				}
			}
			else
			{
				// An empty cached list is an error. Otherwise only the first assertion is used,
				// through the NN variant of the resolver.
				if (treatmentAssertions.size() == 0)
				{
					throw new SException (SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, 
							handler().buildCfgHierarchyInfo());
				}
				else
				{
					globalPatID = treatmentAssertions.get(0).valuesResolverValueNN("GlobalPatientID", trans.data());
				}
			}
			
			trans.stl().trace("store global patientID value '" + globalPatID + "' for key 'GlobalPatientID'");
			
			if (globalPatID == null)
			{
				
				throw new SException (SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, 
						"NO treatment assertion found with a global patID",
						handler().buildCfgHierarchyInfo());
			}
		}
		else
		{
			trans.stl().trace("do not store global patientID from assertion to metadata cache - addGlobalPatientID is false");
		}
		
		List<ObjectMapCacheEntry> cacheObjs = new ArrayList<>();
		
		if (this.docItems.size() > 0)
		{
			trans.stl().trace("Docs in Parser: " + parser.getDocs().size());
			
			for (XdsDoc doc : parser.getDocs())
			{
				// The type and id are added next to the configured values, so read overwrites them
				// if a config item uses the same tag id.
				Map<String, Object> values = new HashMap<>(this.docItems.size());
				values.put(OBJECT_TYPE_TAG, XdsCacheItemCfg.XdsItemType.DOC.name());
				
				values.put(XdsDoc.T_ID.getId(), doc.getId().value());
				
				for (XdsCacheItemCfg itemCfg : this.docItems)
				{
					read(itemCfg, values, doc, trans);
				}
				
				// Only document entries get the global patient ID; submission sets and folders
				// never do.
				if (globalPatID != null)
				{
					values.put("GlobalPatientID", globalPatID);
				}
				
				// The unique id is read with mandatory set to true, so every entry is reachable by
				// both its id and its unique id.
				List<String> indexKeys = new ArrayList<>(2);
				indexKeys.add(doc.getId().value());
				indexKeys.add(XdsDoc.T_UniqueID.read(doc, true).value());
				
				cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
			}
		}
		
		if (this.subSetItems.size() > 0)
		{
			for (XdsSubSet sub : parser.getSubSets())
			{
				Map<String, Object> values = new HashMap<>(this.subSetItems.size());
				values.put(OBJECT_TYPE_TAG, XdsCacheItemCfg.XdsItemType.SUBSET.name());

				values.put(XdsSubSet.T_ID.getId(), sub.getId().value());
				
				for (XdsCacheItemCfg itemCfg : this.subSetItems)
				{
					read(itemCfg, values, sub, trans);
				}
				
				List<String> indexKeys = new ArrayList<>(2);
				indexKeys.add(sub.getId().value());
				indexKeys.add(XdsSubSet.T_UniqueID.read(sub, true).value());
				
				cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
			}
		}
		if (this.folderItems.size() > 0)
		{
			for (XdsFolder folder : parser.getFodlers())
			{
				Map<String, Object> values = new HashMap<>(this.folderItems.size());
				values.put(OBJECT_TYPE_TAG, XdsCacheItemCfg.XdsItemType.FOLDER.name());

				values.put(XdsFolder.T_ID.getId(), folder.getId().value());
				
				for (XdsCacheItemCfg itemCfg : this.folderItems)
				{
					read(itemCfg, values, folder, trans);
				}
				
				List<String> indexKeys = new ArrayList<>(2);
				indexKeys.add(folder.getId().value());
				indexKeys.add(XdsFolder.T_UniqueID.read(folder, true).value());
				
				cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
			}
		}
		
		if (cacheObjs.size() > 0)
		{
			trans.stl().info("cache metadata for '" + cacheObjs.size() + "' XDS objects");
			
			// All entries are added in one call, and only when at least one was built.
			trans.serviceXds().metadataCacheNN(trans.stl()).add(cacheObjs);
			
			// Stats are only requested when the flag is on and trace logging is enabled.
			if (this.printCacheStatsTrace == true && trans.stl().shouldLog().trace())
			{
				trans.stl().trace(trans.serviceXds().metadataCacheNN(trans.stl()).stats());
			}
			
			if (trans.stl().shouldLog().trace())
			{
				trans.stl().trace(new STLContentString(cacheObjs.toString(), "metadataCache"));
			}
		}
		else
		{
			trans.stl().trace("NO metadata availabel for storage in cache");
		}
}
else
{
	trans.stl().alert("Unable to use handler :" + handler().getKey() + ", because of wrong transaction phase " +
			"for handler and action combination");
}
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Fills one configured value from one of three sources: a tag on the XDS object, a values
	 * resolver run over all assertions, or a named assertion type.
	 */
	private void read(XdsCacheItemCfg itemCfg, Map<String, Object> values, XdsObjBase obj, XdsTransactionInstance trans) throws SException
	{
		STL stl = trans.stl();
		
		XdsTagBase tag = itemCfg.tag();
		
		if (tag != null)
		{
			XdsValue<?> value = tag.read(obj, itemCfg.mandatory());
			
			// An optional tag with no value leaves the key out of the map entirely.
			if (value != null)
			{
				values.put(tag.getId(), value.toExternalObject());
			}
		}
		else
		{
			if (itemCfg.assertionValuesResolver() == true)
			{
				List<WrappedSAMLAssertion> assertions = trans.assertionContainerNN().list();
				String value = null;
				
				// first assertion that resolves the key wins
				for (WrappedSAMLAssertion assertion : assertions)
				{
					stl.trace("try to read ValuesResolverValue '" + itemCfg.tagKey() + 
							"' with assertionType :" + assertion.type());
					
					value = assertion.valuesResolverValue(itemCfg.tagKey(), trans.data(), false);
					
					if (value != null)
					{
						
						stl.trace("store assertion value '" + value + "' for key '" + itemCfg.tagKey() +
								"' from assertionType :" + assertion.type());
						
						break;
					}
				}
				
				// Unlike the tag branch, a missing optional value is still stored, as the key with
				// a null value.
				if (itemCfg.mandatory() == true && value == null)
				{
					throw new SException (SExceptionInfoXDS.MissingMandatoryXdsAttribute,
							"Unable to read SAML assertionValuesResolver value  :" + itemCfg.tagKey());
				}
				
				values.put(itemCfg.tagKey(), value);
			}
			else
			{
				// An item with no tag, no resolver flag and no assertion type cannot be read, so
				// the configuration is rejected here.
				if (itemCfg.assertionType() == null)
				{
					throw new SException (SExceptionInfo.UnexpectedError,
							"Unable to handle cache tag :" + itemCfg.tagKey() + ", tag==null, assertionType==null, " +
									"assertionValuesResolver==false");
				}
				
				@SuppressWarnings("deprecation")
				WrappedSAMLAssertion assertion = trans.assertionContainerNN().assertionNN(itemCfg.assertionType());
				
				String value = SAMLAssertionReader.readString(itemCfg.tagKey(), assertion, itemCfg.mandatory());
				
				stl.trace("store assertion value '" + value + "' for key '" + itemCfg.tagKey() + "'");
				values.put(itemCfg.tagKey(), value);
			}
		}
	}
}
