/*
 * Checks the target UUIDs of replace, UpdateAvailabilityStatus and NonVersioningUpdate
 * associations in a submit request against the registry reached through queryWse. All targets are
 * fetched in one query. When secondaryWse is configured, the first target whose registry document
 * fails the child validator reroutes the transaction there. Without secondaryWse, a missing target
 * or one with no approved version ends the transaction with a success response, and an unapproved
 * target with an approved sibling is replaced in the request by that sibling's UUID. classLoaded
 * accepts at most one child handler, which must be an XdsMetadataValidator, and requires the
 * validator and secondaryWse to be configured together or not at all.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * this handler checks the target UUIDs of replace, UpdateAvailabilityStatus and NonVersioningUpdate associations against the registry -
 * this handler allows to: 
 * <br/>- change the  workflow to a secondary wse if the registry doc does not pass the validateDocHandler 
 * <br/>- ignore requests for docs not found in registry
 * <br/>- redirect the target of not approved docs to the last approved doc with the same uniqueID
 */
public final class XdsCheckUpdRplcSubmitHandler extends XdsQueryRspSubmitRqHandler
{
	/**
	 * Registry endpoint queried for the association targets, both by UUID and, for unapproved
	 * documents, by uniqueID.
	 */
	private WSE queryWse=null;
	/**
	 * Forward target used instead of the normal one when a registry document fails
	 * validateDocHandler.
	 */
	private WSE secondaryWse=null;
	private XdsMetadataValidator validateDocHandler=null;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		queryWse = handler().filter().wsEndoint("queryWse");
		secondaryWse=(WSE)handler().filter().resource("secondaryWse",false);
		
		// Only the first child handler is used; a second non-null child is rejected, and the cast
		// below fails unless the child's execution class is an XdsMetadataValidator.
		Iterator<SusiHandler> it=handler().filter().handlerList().iterator(); 
		SusiHandler h=it.hasNext()?it.next():null;
		if (it.hasNext() && it.next()!=null)
			throw new CodeSystemException("XdsCheckUpdRplcSubmitHandler only supports one child validateDocHandler");
		
		if (h!=null)
			validateDocHandler=(XdsMetadataValidator)h.loadExecutionClass();

		// The validator decides when to switch to secondaryWse, so neither one is accepted without
		// the other.
		if ((secondaryWse!=null)&&(validateDocHandler==null))
			throw new CodeSystemException("not null secondaryWse requires also an XdsMetadataValidator as child of: "+handler().buildCfgHierarchyInfo());
		if ((secondaryWse==null)&&(validateDocHandler!=null))
			throw new CodeSystemException("not null XdsMetadataValidator handler requires also secondaryWse as child of: "+handler().buildCfgHierarchyInfo());
	}
	
	@Override
	protected HandlerTerminationCondition executeQueryRsp(
			XdsTransactionInstance trans) throws SException {
		// Query responses are never handled here, so this path reports the configuration as
		// UnsupportedAction.
		throw new SException(SExceptionInfo.UnsupportedAction,"the "+handler().buildCfgHierarchyInfo()+" only supports submit actions and not: "+trans.data().soapActionRqStr(),handler().buildCfgHierarchyInfo());
	}
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
	{
	if (!trans.isSubmitAction())
	{
		trans.stl().debug("ignore no submit transaction: "+trans.data().soapActionRqStr());
		return HandlerTerminationCondition.CONTINUE;
	}
	// Targets of all three association types are gathered into one list in this order, so a single
	// registry query covers them; duplicates are kept.
	List<XdsAssoc>rplcAssoc=trans.submitRequestParser().getAssocWithType("RPLC",null,null);
	List<XdsAssoc>updAssoc=trans.submitRequestParser().getAssocWithType("UpdateAvailabilityStatus",null,null);
	List<XdsAssoc>nonVersAssoc=trans.submitRequestParser().getAssocWithType("urn:elga-bes:AssociationType:NonVersioningUpdate",null,null);

	List<XdsValueString> uids2Check = new ArrayList<XdsValueString>();
	addTarget(rplcAssoc, uids2Check, trans.stl(),"Replace");
	addTarget(updAssoc, uids2Check, trans.stl(),"UpdateAvailabilityStatus");
	addTarget(nonVersAssoc, uids2Check, trans.stl(),"NonVersioningUpdate");
	if (uids2Check.size()>0)
	{
		// The finally block closes this log part on every exit, including the early returns inside
		// the loop and any exception.
		trans.stl().startPart(getClass(),"checkTargetUUIDsExist");
		try
		{
			trans.stl().info("having '"+uids2Check.size()+"' to check in the registry "+queryWse.url());
			XdsQualifiedQuery query = new XdsQualifiedQuery(new XdsB12Endpoint(queryWse,trans.assertionElements4WSE(queryWse)),trans.stl());
			XdsAuditParameter auditParams = new XdsAuditParameter(trans.stl().getDevice().toString(),null,null,null);
			ArrayList<String > uids2CheckStr = new ArrayList<String>();
			for (XdsValueString v:uids2Check)
				uids2CheckStr.add(v.value());
			// One registry query for all collected UUIDs; the reply is parsed and checked for
			// errors before any document is looked up.
			SOAPMessage soap = query.getDocumentsUnparsed(auditParams,uids2CheckStr.toArray(new String[uids2CheckStr.size()]), null, null);				
			
			XdsQueryRspParser rsp = trans.newQueryRspParser(trans.data().soapBody(soap));
			rsp.checkQueryRsp(trans.stl(),handler().buildCfgHierarchyInfo());
			
			for(XdsValueString u:uids2Check)
			{
				// objForID yields null when the registry returned no document with this UUID, and
				// both helpers treat null as not found.
				XdsDoc doc = rsp.getDocs().objForID(u.value());
				// Without secondaryWse, the first UUID whose helper returns a condition ends
				// processing. With it, the first document that fails validation reroutes the
				// transaction, and the remaining UUIDs are not examined.
				if (secondaryWse==null)
				{
					trans.stl().debug("handleOneRegistryDoc secondaryWse is NULL - handleIgnoreUnavailableDoc for uuid: "+u);
					HandlerTerminationCondition c=handleIgnoreUnavailableDoc(trans,query,auditParams,doc,u);
					if (c!=null)
					{
						trans.stl().trace("handleOneRegistryDoc returned not null HandlerTerminationCondition: "+c+", stop handler processing for uuid: "+u);
						return c;
					}
				}
				else
				{
					trans.stl().debug("handleOneRegistryDoc secondaryWse is NULL - handleChange to secondaryWse for uuid: "+u);
					if (handleChangeToSecondaryWse(trans,query,auditParams,doc,u))
					{
						trans.stl().info("handleOneRegistryDoc - setForwardTo - change to secondaryWse: "+secondaryWse+", for uuid: "+u);
						trans.setForwardTo(secondaryWse, null, null, null);
						return HandlerTerminationCondition.CONTINUE;
					}
					else
						trans.stl().info("handleOneRegistryDoc - do not change setForwardTo - filter for handleChangeToSecondaryWse did not match");
				}
			}	
		}
		finally
		{
			trans.stl().stopActPart();
		}	
	}	
	return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Returns true only when the registry document exists and fails validateDocHandler; the
	 * document is placed alone in a fresh parser so the validator sees just this one. A missing
	 * document returns false, because the submit will fail at the registry anyway.
	 */
	private boolean handleChangeToSecondaryWse(XdsTransactionInstance trans,XdsQualifiedQuery query,XdsAuditParameter auditParams,XdsDoc doc,XdsValueString docUuid)
		throws SException
	{
		if (doc==null)
		{
			trans.stl().notice("doc with UUID '"+docUuid+"' not found in registry - do not change to secondary wse - this submit to the registry will fail anyway");
			SExceptionInfoXDS.process(new SException(SExceptionInfoXDS.UUIDNotFoundInElgaRegIgnoreRplcOrUpd,handler().buildCfgHierarchyInfo()),trans.stl());
			return false;
		}
		else
		{
			XdsSubmitRqQueryRspParser newParser = new XdsSubmitRqQueryRspParser(trans.stl());
			newParser.getDocs().add(doc);
			return !validateDocHandler.validate(trans.data(), newParser, trans.stl(), false,false)?true:false;
		}
	}
	/**
	 * Returns a condition that ends the transaction, or null to go on with the next UUID. A
	 * missing document, or an unapproved one with no approved version sharing its uniqueID, gets a
	 * registry success response and STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE, so the submission is
	 * not forwarded. Approved documents pass through unchanged.
	 */
	private HandlerTerminationCondition handleIgnoreUnavailableDoc(XdsTransactionInstance trans,XdsQualifiedQuery query,XdsAuditParameter auditParams,XdsDoc doc,XdsValueString docUuid)
		throws SException
	{
		if (doc==null)
		{
			trans.stl().notice("doc with UUID '"+docUuid+"' not found in registry");
			SExceptionInfoXDS.process(new SException(SExceptionInfoXDS.UUIDNotFoundInElgaRegIgnoreRplcOrUpd,handler().buildCfgHierarchyInfo()),trans.stl());
				
			trans.data().createSetSoapRsp(new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans),trans.stl());
			return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
		}
		if (doc.isApproved()==false)
		{
			String uid = XdsDoc.T_UniqueID.read(doc,true).value();
			trans.stl().info("doc with UUID '"+docUuid+"' is not approved - search for last app roved with uniqueID: "+uid);
			// Second query by uniqueID; the first approved document in response order becomes the
			// new target.
			SOAPMessage soapuid = query.getDocumentsUnparsed(auditParams,null,new String[]{uid}, null);		
			XdsQueryRspParser rspuid = trans.newQueryRspParser(trans.data().soapBody(soapuid));
			rspuid.checkQueryRsp(trans.stl(),handler().buildCfgHierarchyInfo());
			XdsDocs docs = rspuid.getDocs();
			String usedUUID=null;
			for (XdsDoc udoc:docs)
				if (udoc.isApproved())
				{
					usedUUID=udoc.getId().value();
					break;
				}
			if (usedUUID==null)
			{	
				trans.stl().notice("doc with uniqueID '"+uid+"' not found in registry with status approved");
				SExceptionInfoXDS.process(new SException(SExceptionInfoXDS.UUIDNotFoundInElgaRegIgnoreRplcOrUpd,handler().buildCfgHierarchyInfo()),trans.stl());
				trans.data().createSetSoapRsp(new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans),trans.stl());
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			else
			{	
				trans.stl().info("doc with UUID '"+docUuid+"' is not approved - last approved with uniqueID: "+uid+" is: "+usedUUID+" - set as new targetObject uuid");
				((Element)docUuid.getXmlRef()).setAttribute("targetObject", usedUUID);
				return null;
			}
		}	
		return null;
	}
	
	/**
	 * Appends each association's required targetObject to uids2Check, logging it under the label
	 * passed in what.
	 */
	private void addTarget(List<XdsAssoc> assocs, List<XdsValueString> uids2Check,STL stl,String what) throws SException
	{
		for (XdsAssoc a:assocs)
		{	
			XdsValueString uuid = XdsAssoc.T_TARGET_OBJECT.read(a,true);
			stl.debug("having "+what+" target UUID '"+uuid+"' to check in the registry");
			uids2Check.add(uuid);
		}	
	}
}
