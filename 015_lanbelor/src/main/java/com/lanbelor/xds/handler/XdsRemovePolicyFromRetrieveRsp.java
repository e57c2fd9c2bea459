/*
 * Strips configured XACML policy elements from documents returned in a retrieve response before
 * the response goes on. classLoaded reads two configured lists once into fields that every later
 * execute call shares read-only. For each retrieved item, execute resolves the document through
 * attachmentForDocUUID and parses it to DOM. It removes the matches found by the two recursive
 * finders, serializes the result with documentToByte and writes it back where it came from. The
 * response is then flagged for re-saving, and any failure along the way surfaces as one wrapped
 * SException.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Response-phase handler that strips configured XACML PolicySets and PolicySetIdReferences from
 * each retrieved document's attachment. The edited XML is written back into the same attachment
 * part, or into the Document element of a document inlined as Base64.
 */
public final class XdsRemovePolicyFromRetrieveRsp extends XdsHandler
{

	/**
	 * Child code objects whose keys are regular expressions matched against a PolicySet's
	 * PolicySetId; stays null when the configuration has no removePolicySetIdRegEx entry, and
	 * execute then skips the PolicySet pass.
	 */
	private	List<CodeObject>	removePolicySetIds = null;
	/**
	 * Child code objects whose keys are compared for exact equality with the text of
	 * PolicySetIdReference elements; null when removePolicySetReference is not configured.
	 */
	private	List<CodeObject>	removePolicySetReferences = null;
			
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		// Both lists are resolved hierarchically from the handler's filter only here, so a
		// configuration change reaches execute only after classLoaded runs again.
		CodeObject removePolicySetIdList = handler().filter().resolveHierarchical("removePolicySetIdRegEx");
		CodeObject removePolicySetReferenceList = handler().filter().resolveHierarchical("removePolicySetReference");
		
		if(removePolicySetIdList !=null)
		{
			removePolicySetIds = removePolicySetIdList.getChilds();
		}

		if(removePolicySetReferenceList !=null)
		{
			removePolicySetReferences = removePolicySetReferenceList.getChilds();
		}

	}

	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		trans.stl().info("remove from attachment for action :"+ trans.data().soapActionRqStr());
		
		// Submit transactions pass through untouched, and in a request phase nothing has been
		// retrieved yet, so both cases continue without editing anything.
		if(trans.isSubmitAction())
		{
			trans.stl().info("ignore handler :" + handler().buildCfgHierarchyInfo() +" for submit transactionF");
			return HandlerTerminationCondition.CONTINUE;
		}		
		else if(trans.isResponsePhase() == false)
		{
			trans.stl().critical("you are using the 'XdsEncryptAttachment' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
			return HandlerTerminationCondition.CONTINUE;
		}	
				
		try 
		{
			trans.stl().info("start to remove");
			
			// If the action's response parser is not a retrieve parser, no document is edited, yet
			// the response is still flagged for saving below.
			XdsParser	parser = (XdsParser)trans.rspParserForAction();
							
			if(parser instanceof XdsRetrieveRspParser){
					
				XdsRetrieveRspParser	retrieveParser = (XdsRetrieveRspParser)parser;
				List<XdsRetrieveItemRsp> items = retrieveParser.items();
				
				
				trans.stl().info("having:" + items.size() + " attachments");

				for(XdsRetrieveItemRsp item:items){
						// true asks for the AttachmentPart itself, so its content can be replaced
						// in place further down; a document inlined as Base64 comes as its bytes, and
						// a body without Document elements gives null (nothing to remove).
						Object content = attachmentForDocUUID(trans.data().soapRspMessage(), item.docUid(), trans.stl(), true);
						if(content == null)
							continue;
						// A null here means the content came back as inline Base64 bytes, which
						// also decides where the edited XML is written back at the end of the
						// loop.
						AttachmentPart attachmentPart = content instanceof AttachmentPart ? (AttachmentPart) content : null;
						trans.stl().info("try to convert attachment to xml");

						// getRawContentBytes gives the part's content as bytes without a content
						// handler turning it into an object, so the XML parser sees the document
						// as stored.
						byte[] attachment = attachmentPart != null ? attachmentPart.getRawContentBytes() : (byte[]) content;
						
						// A parse failure here, for example on a non-XML document, aborts the
						// whole handler through the catch below rather than skipping just this
						// item.
						Document xmlPolicy = XmlCreator.createDocument(attachment);
												
						trans.stl().trace(new STLXmlElemContent(xmlPolicy.getDocumentElement(),"Attachmentbefore"));
						
						trans.stl().info("start to remove PolicySets");
						
						if(removePolicySetIds!=null)
						{
							trans.stl().info("having:" + removePolicySetIds.size() + " to remove");
							// Each configured entry removes at most one element, the first match
							// in document order; a second PolicySet matching the same expression
							// stays unless the expression is listed twice.
							for(CodeObject cob : removePolicySetIds)
							{
								String id = cob.getKey();
																				
								// Entries without a key are skipped silently.
								if(id !=null)
								{									
									trans.stl().info("start to remove:" + id);

									// The whole PolicySetId must match the expression, since
									// String.matches anchors both ends: "urn:x:.*" matches
									// "urn:x:consent", while "consent" alone does not.
									Element elemPolSet = XdsRemovePolicyFromRetrieveRsp.getSpecificElementByNameAndAttributeWithRegex(xmlPolicy.getDocumentElement(), "PolicySet", "urn:oasis:names:tc:xacml:2.0:policy:schema:os", "PolicySetId", id);
									if(elemPolSet!=null)
									{
										// Detaching removes the element together with its whole
										// subtree, including any references nested inside it.
										elemPolSet.getParentNode().removeChild(elemPolSet);
									}
									else
									{
										trans.stl().info("could not found a match for:" + id);										
									}
								}
								
							}
						}
						else
						{
							trans.stl().info("no PolicySets to remove configured");
						}
						
						trans.stl().info("start to remove PolicySetReferences");
						// Runs after the PolicySet pass on the same DOM, so it only finds
						// references outside the PolicySets already removed.
						if(removePolicySetReferences!=null)
						{
							trans.stl().info("having:" + removePolicySetReferences.size() + " to remove");
							for(CodeObject cob : removePolicySetReferences)
							{
								String id = cob.getKey();
																				
								if(id !=null)
								{									
									trans.stl().info("start to remove:" + id);

									// Matching is by the exact text content of the element, so
									// whitespace around the id in the document makes " id " differ
									// from a configured "id".
									Element elemPolSet = XdsRemovePolicyFromRetrieveRsp.getSpecificElementByNameAndContent(xmlPolicy.getDocumentElement(), "PolicySetIdReference", "urn:oasis:names:tc:xacml:2.0:policy:schema:os", id);
									if(elemPolSet!=null)
									{
										elemPolSet.getParentNode().removeChild(elemPolSet);
									}
									else
									{
										trans.stl().info("could not found a match for:" + id);										
									}
								}
								
							}
						}
						else
						{
							trans.stl().info("no PolicySetReferences to remove configured");
						}
						
					
						trans.stl().info("replace attachent");
						trans.stl().trace(new STLXmlElemContent(xmlPolicy.getDocumentElement(),"Attachmentafter"));
						// Every resolved item is re-serialized and written back, including one
						// where nothing matched.
						byte[] newAttachment = documentToByte(xmlPolicy);
						
						DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(newAttachment, null));
						// The part is updated in place and keeps its Content-ID, so the XOP href
						// in the body still points at it; an inlined document is replaced in its
						// Document element.
						if(attachmentPart != null)
							attachmentPart.setDataHandler(dataHandler);
						else
							XdsXml.child(item.xmlRef(), XdsXml.NS_XDSB, "Document").setTextContent(new String(Base64.encodeBase64(newAttachment), "US-ASCII"));

					
				}
				
				
			}
			
		    // Reached only when all items were handled; it is set even when the parser was not a
		    // retrieve parser or nothing matched.
		    trans.data().forceRspSaveChanges(true);
		    
			
		} catch (Exception e)
		{
			trans.stl().info("unable to Remove from Attachment"+e.getMessage());
			e.printStackTrace(System.out);
			// Every failure, including an SException from attachmentForDocUUID such as a missing
			// document, is rewrapped under one error code that keeps only the message.
			throw new SException(SExceptionInfoXDS.UnexpectedErrorWhilePerformingXCARetrieve,e.getMessage());
		}

		return HandlerTerminationCondition.CONTINUE;
	}


	/**
	 * Serializes a DOM document to bytes with Santuario's XMLUtils; passing true adds an XML
	 * declaration before the root element.
	 */
	public byte[] documentToByte(Document document)

	{

	     ByteArrayOutputStream		baos = new ByteArrayOutputStream();

	     XMLUtils.outputDOM(document, baos, true);
	     return baos.toByteArray();
	}



	/**
	 * Depth-first, pre-order search below elemParent, which is never tested itself. It looks for
	 * the first element with the given local name and namespace whose attribute value fully
	 * matches strAttributeValue as a regular expression. Only element nodes (type 1) are inspected
	 * or descended into. A matching element is returned before its own children are searched, so
	 * an outer match wins over a nested one. Returns null for a null parent or when nothing
	 * matches.
	 */
	public static Element getSpecificElementByNameAndAttributeWithRegex(Element elemParent, String strChildLocalName, String strNamespaceUri, String strAttributeName, String strAttributeValue) throws Exception {
		Element objElement;
		Node objAttr;
		Node objChild = null;
		Node objRecursiveChild = null;
		NodeList objNodeList;
		int intNodeListLength;
		String strValue;
		int intIndex;
		objElement = null;
		if(elemParent == null)
			return null;
		objNodeList = elemParent.getChildNodes();
		intNodeListLength = objNodeList.getLength();
		intIndex = 0;
		if(0 < intNodeListLength)
		{
			do
			{
				objChild = objNodeList.item(intIndex);
				if(1 == objChild.getNodeType())
				{
					if(objChild.getLocalName().equals(strChildLocalName) && strNamespaceUri.equals(objChild.getNamespaceURI()) && objChild != null && objChild.getAttributes() != null)
					{
						objAttr = objChild.getAttributes().getNamedItem(strAttributeName);
						if(objAttr != null)
						{
							strValue = objAttr.getNodeValue();
							if(strValue != null && strValue.matches(strAttributeValue))
								return (Element)objChild;
						}
					}
					// Descends whether or not this element had the right name or attribute, so
					// matches nested inside unrelated elements are still found.
					if(objChild.hasChildNodes())
					{
						objRecursiveChild = getSpecificElementByNameAndAttributeWithRegex((Element)objChild, strChildLocalName, strNamespaceUri, strAttributeName, strAttributeValue);
						if(objRecursiveChild != null)
							return (Element)objRecursiveChild;
					}
				}
				intIndex++;
			} while(intIndex < intNodeListLength);
		}
		objElement = null;
		return objElement;
	}

	
	/**
	 * Same pre-order search as the attribute variant, but an element matches when its
	 * getTextContent, the concatenated text of all its descendants, equals strContent exactly. A
	 * null strContent or parent gives null without searching. Example:
	 * <PolicySetIdReference>urn:a</PolicySetIdReference> matches "urn:a" but not "urn:a ".
	 */
	public static Element getSpecificElementByNameAndContent(Element elemParent, String strLocalName, String strNamespaceUri, String strContent) throws Exception {
		Element objElement;
		Node objChild;
		Node objRecursiveChild;
		NodeList objNodeList;
		int intNodeListLength;
		int intIndex;
		objElement = null;
		if(elemParent == null)
			return null;
		if(strContent == null)
			return null;
		objNodeList = elemParent.getChildNodes();
		intNodeListLength = objNodeList.getLength();
		objChild = null;
		objRecursiveChild = null;
		intIndex = 0;
		if(0 < intNodeListLength)
		{
			do
			{
				objChild = objNodeList.item(intIndex);
				if(1 == objChild.getNodeType())
				{
					if(objChild.getLocalName().equals(strLocalName) && strNamespaceUri.equals(objChild.getNamespaceURI()) && objChild.getTextContent() != null && objChild.getTextContent().equals(strContent))
						return (Element)objChild;
					if(objChild.hasChildNodes())
					{
						objRecursiveChild = getSpecificElementByNameAndContent((Element)objChild, strLocalName, strNamespaceUri, strContent);
						if(objRecursiveChild != null)
							return (Element)objRecursiveChild;
					}
				}
				intIndex++;
			} while(intIndex < intNodeListLength);
		}
		objElement = null;
		return objElement;
	}

	
	/**
	 * Resolves the content of the retrieved document with unique id UUID from the SOAP body. Inline content is returned
	 * Base64-decoded as byte[]. A single XOP Include is resolved to the attachment whose
	 * Content-ID is "<href>", returned as the AttachmentPart or as its bytes depending on
	 * returnAttachmentPart. Returns null when the body has no xds-b Document element.
	 */
	public static Object attachmentForDocUUID(SOAPMessage soap, String UUID, STL log, boolean returnAttachmentPart) throws SException
    {
        Element									elemDoc = null;
        Element									elemInclude = null;
        NodeList								nl = null;
        NodeList								nlInculde = null;
        Element									body = null;
        int										len;
        int										lenNInclude;
        String									doc;
        String									hrefID;
        
        log.trace(
                    "XdsDoc attachmentForDocUUID :" + UUID
                     );
        // A null message is reported as its own error rather than as a missing document.
        if(soap == null)
            throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,
            						log.getActIdent().toString()
                                  );
        try
        {
            body = soap.getSOAPBody();
        }
        catch(SOAPException e)
        {
            throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage,
            						log.getActIdent().toString()
                                  );
        }
        // getElementsByTagNameNS collects Document elements at any depth in the body, in document
        // order.
        nl = body.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document");
        if(nl == null || nl.getLength() == 0)
        {
            log.debug(
                         "XdsDoc attachmentForDocUUID NodeList == NULL for NS 'urn:ihe:iti:xds-b:2007' and localName 'Document' return null"
                      );
            return null;
        }
        len = nl.getLength();
        log.debug(
                    "XdsDoc attachmentForDocUUID 'Document' NodeList len :"+len
                 );
        for(int i = 0; i < len; i++)
        {
            // Only the Document whose DocumentResponse carries the DocumentUniqueId UUID is read.
            elemDoc = (Element)nl.item(i);
            if(!UUID.equals(XdsXml.childText((Element)elemDoc.getParentNode(), XdsXml.NS_XDSB, "DocumentUniqueId")))
                continue;
            log.trace(
                        "XdsDoc attachmentForDocUUID UUID from Document Elem '"+UUID+"' matches UUID '"+UUID+"', read Attach with includeHref"
                     );
            nlInculde = elemDoc.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
            if(nlInculde == null || nlInculde.getLength() == 0)
            {
                // no XOP include - the document is inlined as Base64
                log.trace(
                             "XdsDoc attachmentForDocUUID 'nlInculde == NULL OR nlInculde.getLength() == 0' for NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' -> decode Base64 from Document"
                          );
                // The Base64 text is read from the first child node only; commons-codec skips
                // characters outside the Base64 alphabet, such as line breaks, when decoding.
                doc = elemDoc.getFirstChild().getNodeValue();
                return (new Base64()).decode(doc);
            }
            lenNInclude = nlInculde.getLength();
            // More than one Include under a single Document is ambiguous and throws.
            if(lenNInclude > 1)
                throw new SException(SExceptionInfoXDS.MultipleIncludeElementsFoundForOneDoc,
                					   "NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' - for UUID :" + UUID,
                					   log.getActIdent().toString()
                                  );
            elemInclude = (Element)nlInculde.item(0);
            hrefID = elemInclude.getAttribute("href");
            if(hrefID == null || hrefID.length() == 0)
                throw new SException(SExceptionInfoXDS.IncludeHrefIsNull,
                						log.getActIdent().toString()
                                  );
            // Example: href "cid:part1%40x" loses the cid: prefix and URL-decodes to "part1@x",
            // which is then looked for as Content-ID "<part1@x>".
            if(hrefID.startsWith("cid:"))
                hrefID = hrefID.substring("cid:".length());
            hrefID = URLDecoder.decode(hrefID);
            log.debug(
                         "XdsDoc attachmentForDocUUID found hrefIDPlain :" + elemInclude.getAttribute("href") + ", hrefIDUsed :" + hrefID
                     );
            // Attachments are scanned in message order; the loop ends only by break when they run
            // out, by returning the match or by throwing.
            Iterator itAttach = soap.getAttachments();
            int countAttachments = 0;
            do
            {
                if(!itAttach.hasNext())
                    break;
                AttachmentPart usedAttachPart = (AttachmentPart)itAttach.next();
                countAttachments++;
                if(log.shouldLog().debug())
                {
                    // size stays -1 if getSize fails; the integer division then logs 0.kb, as it
                    // does for any part under 1024 bytes.
                    int size = -1;
                    try
                    {
                        size = usedAttachPart.getSize();
                    }
                    catch(Exception e)
                    {
                        log.notice(e);
                    }
                    log.debug(
                                 "XdsUtil found attachment, contType :" + usedAttachPart.getContentType() + ", contID :" + usedAttachPart.getContentId() + ", size :" + size / 1024 + ".kb, search for hrefID :" + hrefID
                              );
                }
                // Any part without a Content-ID aborts the lookup, even one that comes before the
                // matching part.
                if(usedAttachPart.getContentId() == null || usedAttachPart.getContentId().length() == 0)
                    throw new SException(SExceptionInfoXDS.AttachmentPartContentIDisNull,
                    						"href is '" + hrefID + "', AttachmentPart.ContentID is null",
                    						log.getActIdent().toString()
                                   );
                // the Content-ID must be enclosed in angle brackets
                boolean missingStartEndHref = hrefID.equals(usedAttachPart.getContentId());
                // A Content-ID equal to the bare href, e.g. "part1@x" instead of "<part1@x>",
                // throws instead of matching.
                if(missingStartEndHref)
                    throw new SException(SExceptionInfoXDS.IllegalAttachementContentIDMissingStartEnd,
                    						"href is '" + hrefID + "' but should be '<" + hrefID + ">'",
                    						log.getActIdent().toString()
                                  );
                if(usedAttachPart.getContentId().equals("<" + hrefID + ">"))
                {
                    log.debug(
                                 "XdsDoc attachmentForDocUUID found matching hrefID :" + usedAttachPart.getContentId() + ", return AttachmentPart...."
                              );
                    if(returnAttachmentPart)
                        return usedAttachPart;
                    // Otherwise the part's content is converted to bytes by XdsDoc.
                    return XdsDoc.attachmentToByteArray(usedAttachPart, log);
                }
            } while(true);
            // No part matched this href; a further Document element of the same id is tried before giving up.
            log.error(
                         "XdsDoc NO attachment found for href :" + hrefID + ", countAttachments :"+countAttachments
                     );
        }

        // Reached when no Document element of UUID yields content.
        throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument,
        						"for UUID :" + UUID,
        						log.getActIdent().toString()
                           );
    }
	
}
