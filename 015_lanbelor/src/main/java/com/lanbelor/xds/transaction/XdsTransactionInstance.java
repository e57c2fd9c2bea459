package com.lanbelor.xds.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.service.XdsService;

import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.util.Set;

import org.w3c.dom.Element;

/**
 * A running XDS transaction. It tells the kind of XDS action from the SOAP action of the request
 * and parses the request and response bodies on first use (the parsers are kept for the
 * transaction, so the handlers share one object model; renew* parses again after an edit).
 */
public class XdsTransactionInstance extends SusiSoapSecurityTransactionInstance
{
	private static final Set<String> SUBMIT		= Set.of("ProvideAndRegisterDocumentSet-b", "RegisterDocumentSet-b", "UpdateDocumentSet",
													"CrossGatewayUpdateDocumentSet", "CrossGatewayDocumentProvide", "RegisterOnDemandDocumentEntry");
	private static final Set<String> QUERY		= Set.of("RegistryStoredQuery", "CrossGatewayQuery");
	private static final Set<String> RETRIEVE	= Set.of("RetrieveDocumentSet", "CrossGatewayRetrieve", "RetrieveImagingDocumentSet",
													"CrossGatewayRetrieveImagingDocumentSet");

	private XdsSubmitRqParser			submitRqParser		= null;
	private XdsQueryRqParser			queryRqParser		= null;
	private XdsQueryRspParser			queryRspParser		= null;
	private XdsRetrieveRqParser			retrieveRqParser	= null;
	private XdsRemoveDocumentsRqParser	removeDocRqParser	= null;
	private XdsDeleteRqParser			deleteRqParser		= null;
	private Object						rspParser			= null;

	public XdsTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException
	{
		super(data, transaction, stl, service);
	}

	public XdsService serviceXds()
	{
		return (XdsService) service();
	}

	/** the name of the requested action, e.g. "RegistryStoredQuery" for urn:ihe:iti:2007:RegistryStoredQuery */
	private String actionName()
	{
		String action = data().soapActionRqStr();
		return action == null ? "" : action.substring(action.lastIndexOf(':') + 1);
	}

	public boolean isSubmitAction()
	{
		return SUBMIT.contains(actionName());
	}

	public boolean isQueryAction()
	{
		return QUERY.contains(actionName());
	}

	public boolean isRetrieveAction()
	{
		return RETRIEVE.contains(actionName());
	}

	public boolean isUpdateAction()
	{
		return actionName().endsWith("UpdateDocumentSet");
	}

	public boolean isDeleteAction()
	{
		return actionName().equals("DeleteDocumentSet");
	}

	public boolean isRemoveDocumentAction()
	{
		return actionName().equals("RemoveDocuments");
	}

	/** a submit that carries the documents as attachments (ITI-41, XCDR) */
	public boolean isSubmitWithAttachment()
	{
		return actionName().equals("ProvideAndRegisterDocumentSet-b") || actionName().equals("CrossGatewayDocumentProvide");
	}

	/** the actions that a repository serves with MTOM messages: submits with attachments and retrieves */
	public boolean shouldBeMultiplartTransaction()
	{
		return isSubmitWithAttachment() || isRetrieveAction();
	}

	/**
	 * Throws when a received message is multipart but the action is not a multipart one, or the
	 * reverse.
	 */
	public void checkMultipartVsSimpleSoap(SOAPMessage soap) throws SException
	{
		if (isMultipartSoap(soap) != shouldBeMultiplartTransaction())
			throw new SException(SExceptionInfoXDS.SoapRequestException, "received " + (isMultipartSoap(soap) ? "a multipart" : "a simple") + " soap message for action :"
					+ data().soapActionRqStr(), location());
	}

	public PatIdImpl toPID(String cxPatID)
	{
		return new PatIdImpl(cxPatID);
	}

	private interface ParserFac<P>
	{
		P create() throws Exception;
	}

	private <P> P parse(ParserFac<P> fac, String what) throws SException
	{
		try
		{
			return fac.create();
		}
		catch (SException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, what + " - " + e.getMessage(), location(), e);
		}
	}

	private Element rspRoot() throws SException
	{
		return data().soapBodyRootElemRsp(data().soapRspMessage());
	}

	public XdsSubmitRqParser submitRequestParser() throws SException
	{
		if (submitRqParser == null)
			submitRqParser = parse(() -> new XdsSubmitRqParser(data().soapRqBodyRootElem(), stl()), "submit request");
		return submitRqParser;
	}

	/** parses the submit request again, after a handler has changed its body */
	public void renewSubmitRqParser() throws SException
	{
		submitRqParser = null;
		submitRequestParser();
	}

	public XdsQueryRqParser queryRequestParser() throws SException
	{
		if (queryRqParser == null)
			queryRqParser = parse(() -> new XdsQueryRqParser(data().soapRqBodyRootElem(), stl()), "query request");
		return queryRqParser;
	}

	/** the parser of the query response of this transaction (response phase) */
	public XdsQueryRspParser queryResponseParser() throws SException
	{
		if (queryRspParser == null)
			queryRspParser = newQueryRspParser(rspRoot());
		return queryRspParser;
	}

	public XdsQueryRspParser newQueryRspParser(Element rsp) throws SException
	{
		return parse(() -> new XdsQueryRspParser(rsp, stl()), "query response");
	}

	public XdsQueryRspParser newQueryRspParser(SOAPBody rsp) throws SException
	{
		return parse(() -> new XdsQueryRspParser(rsp, stl()), "query response");
	}

	/** the submit request of a submit, else the query response */
	public XdsSubmitRqQueryRspParser queryRspOrSubmitRqParser() throws SException
	{
		return isSubmitAction() ? submitRequestParser() : queryResponseParser();
	}

	public XdsRetrieveRqParser retrieveRequestParser() throws SException
	{
		if (retrieveRqParser == null)
			retrieveRqParser = parse(() -> new XdsRetrieveRqParser(data().soapRqBodyRootElem(), stl()), "retrieve request");
		return retrieveRqParser;
	}

	public void renewRetrieveRequestParser() throws SException
	{
		retrieveRqParser = null;
		retrieveRequestParser();
	}

	public XdsRemoveDocumentsRqParser removeDocRequestParser() throws SException
	{
		if (removeDocRqParser == null)
			removeDocRqParser = parse(() -> new XdsRemoveDocumentsRqParser(data().soapRqBodyRootElem(), stl()), "remove documents request");
		return removeDocRqParser;
	}

	public XdsDeleteRqParser deleteRequestParser() throws SException
	{
		if (deleteRqParser == null)
			deleteRqParser = parse(() -> new XdsDeleteRqParser(data().soapRqBodyRootElem(), stl()), "delete request");
		return deleteRqParser;
	}

	// ---- registry client: stored queries (ITI-18) ----

	private XdsB12Endpoint endpoint(WSE wse) throws SException
	{
		return new XdsB12Endpoint(wse, assertionElements4WSE(wse));
	}

	private XdsAuditParameter auditParameter(String patID)
	{
		return new XdsAuditParameter(stl().getDevice().name(), stl().getActor().name(), service().getKey(), patID);
	}

	private XdsQueryRspParser checkedQueryRsp(SOAPMessage rsp) throws SException
	{
		XdsQueryRspParser parser;
		try
		{
			parser = newQueryRspParser(rsp.getSOAPBody());
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRsp, e.getMessage(), location(), e);
		}
		parser.checkQueryRsp(stl(), location());
		return parser;
	}

	/** GetDocuments (ITI-18) by entry UUIDs or unique IDs at the registry */
	public XdsQueryRspParser xqDocuments(WSE registry, String[] uuids, String[] uniqueIds) throws SException
	{
		return checkedQueryRsp(new XdsQualifiedQuery(endpoint(registry), stl()).getDocumentsUnparsed(auditParameter(null), uuids, uniqueIds, null));
	}

	/**
	 * GetDocuments of the objects a request updates or deletes; an object the registry does not
	 * know fails with denyInfo, unless ignoreUnknown.
	 */
	public XdsQueryRspParser xqDocumentsForUpdate(WSE registry, Object[] uuids, String[] uniqueIds, boolean ignoreUnknown, SExceptionInfo denyInfo)
			throws SException
	{
		XdsQueryRspParser parser = checkedQueryRsp(new XdsQualifiedQuery(endpoint(registry), stl()).getDocumentsUnparsed(auditParameter(null), uuids,
				uniqueIds, null));
		for (Object id : uuids != null ? uuids : new Object[0])
		{
			if (parser.getDocs().objForID(String.valueOf(id)) == null)
			{
				if (!ignoreUnknown)
					throw new SException(denyInfo, "object '" + id + "' is unknown to the registry " + registry.url(), location());
				stl().warn("object '" + id + "' is unknown to the registry " + registry.url() + " - ignored");
			}
		}
		return parser;
	}

	/** FindDocuments (ITI-18) of the approved documents of a patient with these codes (null: any) */
	public XdsQueryRspParser xqDocsApproved(WSE registry, String patID, CodeQueryParameter classCode, CodeQueryParameter typeCode,
			CodeQueryParameter practiceSettingCode, CodeQueryParameter eventCode) throws SException
	{
		return checkedQueryRsp(new XdsQualifiedQuery(endpoint(registry), stl()).getDocumentsForPatientUnparsed(auditParameter(patID),
				new DocumentEntryPatientId(patID), classCode, typeCode, practiceSettingCode, null, null, null, null, null, null, null, eventCode,
				new String[] { XdsObjBase.STATUS_APPROVED }, null, null, null));
	}

	/** the parser of the request body, by action */
	public XdsParser rqParserForAction() throws SException
	{
		if (isSubmitAction())
			return submitRequestParser();
		if (isQueryAction())
			return queryRequestParser();
		if (isRetrieveAction())
			return retrieveRequestParser();
		if (isRemoveDocumentAction())
			return removeDocRequestParser();
		if (isDeleteAction())
			return deleteRequestParser();
		throw new SException(SExceptionInfoXDS.UnsupportedAction, data().soapActionRqStr(), location());
	}

	/**
	 * the parser of the response body, by action: the query response, the retrieve response, else
	 * the registry response (status) of a submit, delete or remove
	 */
	public Object rspParserForAction() throws SException
	{
		if (isQueryAction())
			return queryResponseParser();
		if (rspParser == null)
		{
			Element rsp = rspRoot();
			rspParser = isRetrieveAction() ? parse(() -> new XdsRetrieveRspParser(rsp, stl()), "retrieve response")
					: parse(() -> new XdsStatusParser(rsp, stl()), "registry response");
		}
		return rspParser;
	}
}
