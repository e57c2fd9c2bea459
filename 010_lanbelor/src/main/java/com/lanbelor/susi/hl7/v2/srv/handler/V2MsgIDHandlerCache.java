/*
 * Rejects HL7 v2 messages whose request message ID was already seen, by keeping each accepted ID
 * in a cache resolved at class load under the key StoreV2MsgIDCache. classLoaded must run before
 * execute, because execute uses the cache field it sets. execute first looks the ID up. If the ID
 * is new, execute stores it with a fresh random value and, unless useSyncGetCheck is off, reads
 * the entry back to confirm that value. Both kinds of duplicate end in a
 * DuplicateMessageIdentifierReceived SException.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.util.UUID;

public class V2MsgIDHandlerCache
		   extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
	private SusiBaseCacheProvider cache  = null;
	/**
	 * Read from the handler attribute useSyncGetCheck, which defaults to true when absent; it
	 * switches the read-back after the insert.
	 */
	private boolean               useSyncGetCheck = true;
	
	public void classLoaded()
				throws CodeSystemException
	{
		super.classLoaded();
		this.cache            = (SusiBaseCacheProvider)this.handler().filter().resolveHierarchical("StoreV2MsgIDCache");

		if(cache == null)  
			throw new CodeSystemException("StoreV2MsgIDCache is null => need a link to a cache with the key='StoreV2MsgIDCache' in handler :"+this.handler().buildCfgHierarchyInfo());
		this.useSyncGetCheck = this.handler().getAttrValBool("useSyncGetCheck",true);
	}
	
	public HandlerTerminationCondition execute(V2TransactionInstance trans) 
															 throws SException
	{
		String msgId = trans.data().rqMsgID();
		trans.stl().debug("Try to insert V2MessageID :"+msgId);
	
		try
		{
		   // Per-call marker stored as the cache value; a transaction whose marker was replaced by
		   // another transaction's reads a different value back and fails.
		   String  checkID        = UUID.randomUUID().toString();
		   ObjectCacheAccess cacheA        = new ObjectCacheAccess(trans.stl(), this.cache);
			   
		   Object existingID = cacheA.get(msgId);
		   if(existingID != null)
		     throw new SException(SExceptionInfoDTO.DuplicateMessageIdentifierReceived,"message ID '"+msgId+"' already stored",this.handler().buildCfgHierarchyInfo());
			   
		   trans.stl().debug("store message ID '"+msgId+"' with checkID :"+checkID);
		   cacheA.add(new ObjectCacheEntry(msgId,checkID));
			   
		   /**
		    * read the entry back to detect a concurrent insert of the same message ID
		    */
		   if(this.useSyncGetCheck)
		   {
		     Object checkIdFromCache = cacheA.get(msgId);
		     // A null read-back also fails here, because equals(null) is false.
		     if(!checkID.equals(checkIdFromCache))
		       throw new SException(SExceptionInfoDTO.DuplicateMessageIdentifierReceived,
		    		                "message ID '"+msgId+"' already stored"+", get after put received checkIdFromCache:"+checkIdFromCache+", expected :"+checkID,this.handler().buildCfgHierarchyInfo());
		   }
		}
		catch (Exception e)
		{
			// SExceptions, including the duplicate ones thrown above, pass through with their own
			// code; anything else from the cache is wrapped as UnableToInsertReceivedMessageID.
			if(e instanceof SException)
				throw (SException)e;
			throw new SException(SExceptionInfoDTO.UnableToInsertReceivedMessageID,e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
		}
	  	
		return HandlerTerminationCondition.CONTINUE;
	}
}
