/*
 * Blocks XDS document retrieval when any patient owning a requested document is not reported as
 * found by a remote KBS endpoint. execute accepts only retrieve actions and loads metadata for
 * each requested unique id from the service's metadata cache, passing the
 * useXdsQueryInsteadOfCache flag to the lookup. It then collects the distinct patient ids, sends
 * them with the assertions for the KBS endpoint to NoeKbsClientSoap, and fails with a missing-KBS
 * exception for any not-found id, unless returnAlwaysEmptyPids turns that into a warning. Unlike
 * the query handler, missing metadata is itself an error here.
 */
package com.lanbelor.noekbs.soap.enforce;

import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoNoeKbs;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.noekbs.soap.client.NoeKbsClientSoap;
import com.lanbelor.noekbs.util.xml.NoeKbsXmlUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.xds.cache.XdsCacheUtil;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class NoeKbsSenderEnforceRetrieveHandler extends SOAPExecutionHandler<XdsTransactionInstance> {
	/**
	 * The endpoint used both to select the assertions sent along and to send the status query.
	 */
	private WSE kbsWSE = null;	
	private boolean returnAlwaysEmptyPids = false;
	/**
	 * Passed to each metadata lookup in docContainerFromCache; read from configuration, default
	 * false.
	 */
	private boolean useXdsQueryInsteadOfCache = false;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		kbsWSE = handler().filter().wsEndoint("kbsWSE");
		useXdsQueryInsteadOfCache = handler().getAttrValBool("useXdsQueryInsteadOfCache", false);
		returnAlwaysEmptyPids = handler().getAttrValBool("returnAlwaysEmptyPids", false);
	}

	/**
	 * Missing metadata cannot be enforced, so a null or empty container throws a cache-not-found
	 * error wrapped as MissingPatientContext, listing the requested ids. Otherwise returns
	 * distinct patient ids in first-seen order.
	 */
	private List<String> _extractPatIdsFromRsp(XdsTransactionInstance trans, XdsDocs docs) throws SException{
		List<String> patL = new ArrayList<>();
		if(docs == null || docs.size() == 0) {
			throw new InternalExternalException(
					new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, 
						"Can't Docs in Cache and Registry [" + Arrays.toString(trans.retrieveRequestParser().itemsToArray()) + "]", 
						handler().buildCfgHierarchyInfo()), 
					SExceptionInfoXDS.MissingPatientContext);			
		}
		for(XdsDoc xdsDoc : docs){
			XdsValueString objType = XdsDoc.T_PatId.read(xdsDoc, true);
			if(patL.contains(objType.value()) == false) {
				patL.add(objType.value());									
			}				
		}
		return patL;
	}
	
	/**
	 * Builds one container entry per requested unique id, in request order, each fetched through
	 * XdsCacheUtil from the service's metadata cache.
	 */
	protected XdsDocs docContainerFromCache(
			XdsTransactionInstance trans,
			String... uniqueIDs)
					throws SException {
		ObjectMapCacheAccess cacheProvider = trans.serviceXds().metadataCacheNN(trans.stl());
		if(cacheProvider == null) {
			throw new SException(SExceptionInfoXDS.CacheProvIsNullUnableToGetMetadataFromCache,"service :" + trans.service().buildCfgHierarchyInfo(), handler ( ).buildCfgHierarchyInfo ( ) );
		}
		trans.stl().debug("using cache provider '" + cacheProvider.cacheKey() + "' to retrieve metdata for request - having '" + uniqueIDs.length + "' to enforce" );
		XdsDocs container = new XdsDocs(null);
		for(final String doc2Retrieve:uniqueIDs){
			container.add(XdsCacheUtil.docFromCache(cacheProvider, trans, handler().buildCfgHierarchyInfo(), doc2Retrieve, null, useXdsQueryInsteadOfCache));
		}
		return container;
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		// Only retrieve is checked; the phase is not, unlike in the query handler.
		if(trans.isRetrieveAction() == false) {
			throw new SException(SExceptionInfoEnforce.UnsupportedAction, "for handler " + handler().executionClass() + " only retrieve is allowed", handler().buildCfgHierarchyInfo());
		}
		// The request's own unique ids drive the metadata lookup, so patients are determined from
		// stored metadata rather than the response.
		XdsDocs docs = docContainerFromCache(trans, trans.retrieveRequestParser().itemsToArray());
		List<String> rspPatL = _extractPatIdsFromRsp(trans, docs);		
		if(rspPatL.size() == 0) {
			trans.stl().info("No Docs found.");
			return HandlerTerminationCondition.CONTINUE;			
		}
		//get assertions for the KBS endpoint
		Element[] assertions = trans.assertionElements4WSE(this.kbsWSE);

		//query KBS status for the patient ids
		NoeKbsClientSoap clntnoekbs = new NoeKbsClientSoap();
		// The returned list holds the patient ids the KBS query did not find; an empty list lets
		// the retrieval continue.
		List<String> notFoundPidsL = clntnoekbs.sendQueryKbsStatus(rspPatL, assertions, this.kbsWSE, trans.stl());
		
		if(notFoundPidsL.size() > 0){		
			if(this.returnAlwaysEmptyPids) {
				trans.stl().warn("!!! returnAlwaysEmptyPids [" + this.returnAlwaysEmptyPids + "] PIDS " + notFoundPidsL);
			} else {
				throw new SException(SExceptionInfoNoeKbs.NOEKBS_MISSINS_KBS, NoeKbsXmlUtil.createMissingPatientText(notFoundPidsL), handler().buildCfgHierarchyInfo());
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
