/*
 * Classifies the running SOAP transaction by the last segment of its SOAP action. It builds the
 * XDS parsers of the request and response on first use and caches each one, so every handler of
 * the transaction shares one object model. It also acts as a client for the transaction: it asks
 * the PIX manager for a patient id, runs stored queries at a registry through XdsQualifiedQuery,
 * retrieves document content from a repository and sends deprecation updates, each with the
 * assertions configured for the target WSE.
 */
package com.lanbelor.xds.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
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
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.service.XdsService;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A running XDS transaction. It tells the kind of XDS action from the SOAP action of the request
 * and parses the request and response bodies on first use (the parsers are kept for the
 * transaction, so the handlers share one object model; renew* parses again after an edit).
 */
public class XdsTransactionInstance extends SusiSoapSecurityTransactionInstance
{
	/**
	 * Action names without their URN prefix, as actionName returns them; the update actions are
	 * listed here and so count as submits too.
	 */
	private static final Set<String> SUBMIT		= Set.of("ProvideAndRegisterDocumentSet-b", "RegisterDocumentSet-b", "UpdateDocumentSet",
													"CrossGatewayUpdateDocumentSet", "CrossGatewayDocumentProvide", "RegisterOnDemandDocumentEntry");
	private static final Set<String> QUERY		= Set.of("RegistryStoredQuery", "CrossGatewayQuery");
	private static final Set<String> RETRIEVE	= Set.of("RetrieveDocumentSet", "CrossGatewayRetrieve", "RetrieveImagingDocumentSet",
													"CrossGatewayRetrieveImagingDocumentSet");

	/**
	 * Lazily filled caches; null means not parsed yet, and the renew methods set them back to
	 * null.
	 */
	private XdsSubmitRqParser			submitRqParser		= null;
	private XdsQueryRqParser			queryRqParser		= null;
	private XdsQueryRspParser			queryRspParser		= null;
	private XdsRetrieveRqParser			retrieveRqParser	= null;
	private XdsRemoveDocumentsRqParser	removeDocRqParser	= null;
	private XdsDeleteRqParser			deleteRqParser		= null;
	/**
	 * Holds either a retrieve response parser or a status parser, hence Object; query responses
	 * are cached in queryRspParser instead.
	 */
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
		// Keeps the text after the last colon, e.g. "RegistryStoredQuery" from
		// "urn:ihe:iti:2007:RegistryStoredQuery"; a missing action gives "", which matches none of
		// the sets.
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
		// The suffix matches both UpdateDocumentSet and CrossGatewayUpdateDocumentSet.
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
		// The message must be multipart exactly when the action is a submit with attachment or a
		// retrieve; a mismatch either way throws SoapRequestException.
		if (isMultipartSoap(soap) != shouldBeMultiplartTransaction())
			throw new SException(SExceptionInfoXDS.SoapRequestException, "received " + (isMultipartSoap(soap) ? "a multipart" : "a simple") + " soap message for action :"
					+ data().soapActionRqStr(), location());
	}

	public PatIdImpl toPID(String cxPatID)
	{
		return new PatIdImpl(cxPatID);
	}

	/**
	 * the patient's id in the first of the domains that the PIX manager knows one of (the cached PIX answer when cached),
	 * null when there is none; a patient unknown to the manager is IHE_XDSUnknownPatientId when errorIfUnknown, several
	 * ids in that domain are IHE_XDSPatientIDReconciliationError when errorIfSeveral
	 */
	public static PatID query4InsertableIDInPix(XdsTransactionInstance trans, PatID pid, DomainsImpl domains, boolean errorIfUnknown,
			boolean errorIfSeveral, Element[] assertions, boolean cached) throws SException
	{
		PixV3ClientResource pix = trans.serviceXds().pixClientResourceNN();
		// With cached, the cached PIX answer is used; otherwise the PIX manager is queried
		// directly with the given assertions.
		PixQueryRsp rsp = cached ? pix.queryCachedPix(pid, true, trans) : pix.queryForIdentfiers(pid, null, trans.stl(), assertions);
		// Without errorIfUnknown an unknown patient does not throw here, and the domain search
		// below still runs.
		if (!rsp.patientExists() && errorIfUnknown)
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, pid.getXdsCX() + " not known to the PIX manager " + pix.wse().url(),
					trans.location());
		try
		{
			// Domains are tried in list order and the first one with any id wins. For example,
			// with domains A then B and ids only in B, the B id is returned; with two ids in A and
			// errorIfSeveral set, it throws before B is looked at.
			for (Domain domain : domains.list())
			{
				List<PatID> ids = rsp.getIDs().stream().filter(id -> domain.domain().equals(id.getDomain())).toList();
				if (ids.size() > 1 && errorIfSeveral)
					throw new SException(SExceptionInfoXDS.IHE_XDSPatientIDReconciliationError, pid.getXdsCX() + " has several ids of domain " + domain.domain()
							+ " in PIX: " + ids, trans.location());
				if (!ids.isEmpty())
					return ids.get(0);
			}
		}
		catch (CodeSystemException e)
		{
			// A configuration lookup that fails with CodeSystemException becomes
			// UnableToAccessConfigEntry, with the domains' configuration hierarchy.
			throw new SException(SExceptionInfoXDS.UnableToAccessConfigEntry, e.getMessage(), domains.buildCfgHierarchyInfo(), e);
		}
		// No listed domain had an id for the patient.
		return null;
	}

	/**
	 * Lets parser constructors that throw checked exceptions be passed as lambdas to parse.
	 */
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
			// SException is rethrown unchanged so that its info and location survive.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure becomes CouldNotParseMetadata, labelled with what was being
			// parsed.
			throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, what + " - " + e.getMessage(), location(), e);
		}
	}

	/**
	 * Root element of the response SOAP body, read from the transaction's response message.
	 */
	private Element rspRoot() throws SException
	{
		return data().soapBodyRootElemRsp(data().soapRspMessage());
	}

	public XdsSubmitRqParser submitRequestParser() throws SException
	{
		// Parsed once from the request body root, then reused by every caller.
		if (submitRqParser == null)
			submitRqParser = parse(() -> new XdsSubmitRqParser(data().soapRqBodyRootElem(), stl()), "submit request");
		return submitRqParser;
	}

	/** parses the submit request again, after a handler has changed its body */
	public void renewSubmitRqParser() throws SException
	{
		// Clearing first makes the next call parse the edited body; a parse error surfaces here
		// rather than at a later use.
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
		// Cached, unlike the two newQueryRspParser variants, which build a fresh parser on every
		// call.
		if (queryRspParser == null)
			queryRspParser = newQueryRspParser(rspRoot());
		return queryRspParser;
	}

	/**
	 * For responses other than this transaction's own, such as the answers of the client queries
	 * below.
	 */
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
		// Update actions are in SUBMIT, so they get the submit request parser here.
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
		// Clearing first makes the next call parse the edited retrieve request.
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
		// Each endpoint carries the assertions configured for that particular WSE.
		return new XdsB12Endpoint(wse, assertionElements4WSE(wse));
	}

	private XdsAuditParameter auditParameter(String patID)
	{
		// Device, actor and service key come from the transaction; patID may be null.
		return new XdsAuditParameter(stl().getDevice().name(), stl().getActor().name(), service().getKey(), patID);
	}

	private XdsQueryRspParser checkedQueryRsp(SOAPMessage rsp) throws SException
	{
		XdsQueryRspParser parser;
		try
		{
			// A SOAPException while reading the body becomes UnableToParseXDSQueryRsp; parse
			// failures come from newQueryRspParser as CouldNotParseMetadata.
			parser = newQueryRspParser(rsp.getSOAPBody());
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRsp, e.getMessage(), location(), e);
		}
		// The parser checks the response status, reporting with this transaction's log and
		// location.
		parser.checkQueryRsp(stl(), location());
		return parser;
	}

	/** GetDocuments (ITI-18) by entry UUIDs or unique IDs at the registry */
	public XdsQueryRspParser xqDocuments(WSE registry, String[] uuids, String[] uniqueIds) throws SException
	{
		// Sent without home community id and with an audit parameter that has no patient.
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
		// Only the UUIDs are checked against the answer; a null array checks nothing, and unique
		// ids are not checked here.
		for (Object id : uuids != null ? uuids : new Object[0])
		{
			// String.valueOf lets ids of any type be looked up by their text.
			if (parser.getDocs().objForID(String.valueOf(id)) == null)
			{
				// Without ignoreUnknown, the first unknown id throws with the caller's denyInfo.
				if (!ignoreUnknown)
					throw new SException(denyInfo, "object '" + id + "' is unknown to the registry " + registry.url(), location());
				// With ignoreUnknown, each unknown id is only warned about and the loop goes on.
				stl().warn("object '" + id + "' is unknown to the registry " + registry.url() + " - ignored");
			}
		}
		return parser;
	}

	/** FindDocuments (ITI-18) of the approved documents of a patient with these codes (null: any) */
	public XdsQueryRspParser xqDocsApproved(WSE registry, String patID, CodeQueryParameter classCode, CodeQueryParameter typeCode,
			CodeQueryParameter practiceSettingCode, CodeQueryParameter eventCode) throws SException
	{
		// Status is fixed to Approved; the null arguments leave out every time range, the facility
		// type, confidentiality, author and format code.
		return checkedQueryRsp(new XdsQualifiedQuery(endpoint(registry), stl()).getDocumentsForPatientUnparsed(auditParameter(patID),
				new DocumentEntryPatientId(patID), classCode, typeCode, practiceSettingCode, null, null, null, null, null, null, null, eventCode,
				new String[] { XdsObjBase.STATUS_APPROVED }, null, null, null));
	}

	/** the parser of the request body, by action */
	public XdsParser rqParserForAction() throws SException
	{
		// Order matters: update actions are also in SUBMIT and get the submit parser, and an
		// action in no group throws UnsupportedAction.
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
		// Query responses are cached in queryRspParser, not in rspParser.
		if (isQueryAction())
			return queryResponseParser();
		if (rspParser == null)
		{
			Element rsp = rspRoot();
			// The first call fixes the kind: a retrieve response parser for retrieves, else a
			// registry status parser for submits, deletes, removes and any other action.
			rspParser = isRetrieveAction() ? parse(() -> new XdsRetrieveRspParser(rsp, stl()), "retrieve response")
					: parse(() -> new XdsStatusParser(rsp, stl()), "registry response");
		}
		return rspParser;
	}

	// ---- registry and repository client: retrieve (ITI-43), status update (ITI-57) ----

	private static Element newRoot(String ns, String name) throws SException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(ns, name);
			// Unlike the newRoot of XdsQualifiedQuery, this one always declares the rim prefix on
			// the root, also for the retrieve request.
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", XdsXml.NS_RIM);
			doc.appendChild(root);
			return root;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	/**
	 * Creates the element in ns, adds a text node only when text is given, and appends it as the
	 * last child.
	 */
	private static Element child(Element parent, String ns, String name, String text)
	{
		Element e = XdsXml.create(parent, ns, name);
		if (text != null)
			e.appendChild(parent.getOwnerDocument().createTextNode(text));
		parent.appendChild(e);
		return e;
	}

	/** The content of the document, retrieved (ITI-43) from the repository endpoint: inline base64 or the MTOM attachment. */
	public InputStream xRetrieveDoc(WSE repository, XdsDoc doc) throws SException
	{
		Element rq = newRoot(XdsXml.NS_XDSB, "xdsb:RetrieveDocumentSetRequest");
		Element item = child(rq, XdsXml.NS_XDSB, "DocumentRequest", null);
		child(item, XdsXml.NS_XDSB, "RepositoryUniqueId", XdsDoc.T_RepositoryUniqueId.read(doc, true).value());
		child(item, XdsXml.NS_XDSB, "DocumentUniqueId", XdsDoc.T_UniqueID.read(doc, true).value());
		stl().info("retrieve document " + doc.getId().value() + " from " + repository.url());
		// Posted directly to the repository WSE with its assertions, under the RetrieveDocumentSet
		// action.
		SOAPMessage rsp = new SusiSoapClient(repository, assertionElements4WSE(repository), stl()).processSoap(rq, "urn:ihe:iti:2007:RetrieveDocumentSet").soap();
		try
		{
			NodeList docs = rsp.getSOAPBody().getElementsByTagNameNS(XdsXml.NS_XDSB, "Document");
			if (docs.getLength() == 0)
				throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no Document retrieved for " + doc.getId().value(), location());
			Element content = (Element) docs.item(0);
			List<Element> includes = XdsXml.children(content, XdsDoc.XOP_NS, "Include");
			// Without xop:Include the content is inline base64, decoded fully into memory.
			if (includes.isEmpty())
				return new ByteArrayInputStream(Base64.getMimeDecoder().decode(content.getTextContent().trim()));
			// The cid: prefix is stripped and the rest URL-decoded, so "cid:doc1%40host" becomes
			// "doc1@host".
			String cid = URLDecoder.decode(includes.get(0).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
			Iterator<?> it = rsp.getAttachments();
			while (it.hasNext())
			{
				AttachmentPart part = (AttachmentPart) it.next();
				// Content-IDs carry angle brackets, so the decoded id is wrapped in them before
				// comparing.
				if (("<" + cid + ">").equals(part.getContentId()))
					return new ByteArrayInputStream(XdsDoc.attachmentToByteArray(part, stl()));
			}
			// Reached when no attachment matches the referenced content id.
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no attachment " + cid + " retrieved for " + doc.getId().value(), location());
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, e.getMessage(), location(), e);
		}
	}

	/** Sets the documents to Deprecated at the registry (ITI-57 availability status update) in one submission set. */
	public void xDeprecateDocs(WSE registry, List<XdsDoc> docs, SubmissionSetMetadata subSet) throws SException
	{
		// Builds the same submission set layout as MetadataCreator.registryObjectList, but inline:
		// no authorPerson slot, the unique id passed as given, and the time formatted by
		// XdsValueDate.
		Element rq = newRoot(XdsXml.NS_LCM, "lcm:SubmitObjectsRequest");
		Element list = child(rq, XdsXml.NS_RIM, "RegistryObjectList", null);
		Element set = child(list, XdsXml.NS_RIM, "RegistryPackage", null);
		// Fixed symbolic id, referenced by the classification and by every association below.
		set.setAttribute("id", "SubmissionSet01");
		set.setAttribute("objectType", "urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:RegistryPackage");
		set.appendChild(XdsXml.createSlot(set, "submissionTime", List.of(XdsValueDate.format(subSet.getSubmissionTime().getTime()))));
		localized(set, "Name", subSet.getName());
		localized(set, "Description", subSet.getDescription());
		for (AuthorMetadata author : subSet.getAuthor())
		{
			Element cl = classification(set, "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", "");
			cl.appendChild(XdsXml.createSlot(set, "authorInstitution", author.getInstitutions()));
		}
		IHEClassification type = subSet.getContentTypeCode();
		if (type != null)
		{
			Element cl = classification(set, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", type.getNodeRepresentation());
			cl.appendChild(XdsXml.createSlot(set, "codingScheme", type.getSchema()));
			localized(cl, "Name", type.getValue());
		}
		identifier(set, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", subSet.getUniqueID(), "XDSSubmissionSet.uniqueId");
		identifier(set, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", subSet.getSourceID(), "XDSSubmissionSet.sourceId");
		identifier(set, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", subSet.getPatientID(), "XDSSubmissionSet.patientId");
		Element node = child(list, XdsXml.NS_RIM, "Classification", null);
		node.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		node.setAttribute("classifiedObject", "SubmissionSet01");
		node.setAttribute("classificationNode", XdsSubSet.CLASSIFICATION_NODE);
		// One UpdateAvailabilityStatus association per document, from Approved to Deprecated; an
		// empty list sends a submission set with no associations.
		for (XdsDoc doc : docs)
		{
			Element assoc = child(list, XdsXml.NS_RIM, "Association", null);
			assoc.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
			assoc.setAttribute("associationType", "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus");
			assoc.setAttribute("sourceObject", "SubmissionSet01");
			assoc.setAttribute("targetObject", doc.getId().value());
			assoc.appendChild(XdsXml.createSlot(assoc, "OriginalStatus", List.of(XdsObjBase.STATUS_APPROVED)));
			assoc.appendChild(XdsXml.createSlot(assoc, "NewStatus", List.of("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")));
		}
		stl().info("deprecate " + docs.size() + " document(s) at " + registry.url());
		SOAPMessage rsp = new SusiSoapClient(registry, assertionElements4WSE(registry), stl()).processSoap(rq, "urn:ihe:iti:2010:UpdateDocumentSet").soap();
		XdsStatusParser status;
		try
		{
			// Reading the SOAP body can throw SOAPException, which is wrapped as UnexpectedError.
			status = new XdsStatusParser(rsp.getSOAPBody(), stl());
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), location(), e);
		}
		// A failed registry response becomes UnexpectedError, with the status text and the
		// registry URL.
		if (status.failed())
			throw new SException(SExceptionInfoXDS.UnexpectedError, "deprecation failed at " + registry.url() + " : " + status, location());
	}

	/**
	 * classifiedObject is copied from obj's id, so the id must be set before this is called.
	 */
	private static Element classification(Element obj, String scheme, String node)
	{
		Element cl = child(obj, XdsXml.NS_RIM, "Classification", null);
		cl.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		cl.setAttribute("classificationScheme", scheme);
		cl.setAttribute("classifiedObject", obj.getAttribute("id"));
		cl.setAttribute("nodeRepresentation", node);
		return cl;
	}

	/**
	 * registryObject is copied from obj's id, so the owner's id must be set first.
	 */
	private static void identifier(Element obj, String scheme, String value, String name)
	{
		Element id = child(obj, XdsXml.NS_RIM, "ExternalIdentifier", null);
		id.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		id.setAttribute("identificationScheme", scheme);
		id.setAttribute("registryObject", obj.getAttribute("id"));
		id.setAttribute("value", value);
		localized(id, "Name", name);
	}

	private static void localized(Element obj, String name, String value)
	{
		// A null value leaves out the whole named element, not just its LocalizedString.
		if (value != null)
			child(child(obj, XdsXml.NS_RIM, name, null), XdsXml.NS_RIM, "LocalizedString", null).setAttribute("value", value);
	}
}
