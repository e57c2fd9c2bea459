package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import org.apache.xml.serialize.OutputFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SusiSoapTransactionData extends SusiHttpTransactionData
	{
	/* messageID for WS-Addressing */ 
	private String msgID;		 

	/* the soap message itself */
	SOAPMessage soapRq;
	SOAPMessage soapRsp;
	String replyTo;
	String rqSoapActionStr;

	SusiSoapAction soapAction;

	STLSoapBaseContent soapRqContent;

	Element rqBodyRoot;
	Element rspBoodyRoot;
	
	/**
	 * Holds the request and response SOAP messages of one transaction, with their cached body root
	 * elements and the action resolved for them.
	 */
	public SusiSoapTransactionData()
		{
		// Passes no SOAP version, sync mode or HTTP request and response to the parent, so
		// accessors that need the request message return null until one is set.
		super(null,null,null,null);
		}

	public SusiSoapTransactionData(SusiHttpSoapVersion soapVersion, SusiSoapSyncAsync syncAsync, HttpServletRequest httpRq, HttpServletResponse httpRsp, String action, String replyTo, SOAPMessage soapRq, String msgID)
		{
		super(soapVersion,syncAsync,httpRq,httpRsp);
		this.replyTo       = replyTo;
		this.soapRq        = soapRq;
		rqSoapActionStr = action;
		this.msgID         = msgID;
		}

	public String replyTo()
		{
		return replyTo;
		}

	public SOAPMessage soapRqMessage()
		{
		return (soapRq);
		}

	/**
	 * Returns null when no request message is set, and wraps the SOAPException of the message in
	 * an SException.
	 */
	public SOAPHeader soapRqHeader() throws SException
		{
		if (soapRq == null) return(null);
		try
			{
			return (soapRq.getSOAPHeader());
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapHeaderFromRqMessage,location(),e);
			}
		}

	public SOAPBody soapRqBody() throws SException
		{
		if (soapRq == null) return(null);
		try
			{
			return (soapRq.getSOAPBody());
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage,location(),e);
			}
		}

	/**
	 * Works on any message passed in, not only the request, but on failure it still reports the
	 * request-body error code.
	 */
	public SOAPBody soapBody(SOAPMessage soap) throws SException
		{
		if (soap == null) return(null);
		try
			{
			return (soap.getSOAPBody());
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage,location(),e);
			}
		}

	/**
	 * remove the original root node from the body, 
	 * add the new node as RootNode, return the original root node
	 */
	public Element soapRqBodyRootElem(Element newBody) throws SException
		{
		SOAPBody body = soapRqBody();
		// Also fills the rqBodyRoot cache if it is still empty, which is the element then removed.
		Element oldElem = soapRqBodyRootElem();
		// The old root is detached before the new document is added, so the body never holds both
		// roots; if adding fails, the body is left without a root element.
		body.removeChild(oldElem);
		try
			{
			body.addDocument(new XmlReader().read(newBody));
			// Clears the cache so the next call re-reads the new root from the body instead of
			// returning the removed element.
			rqBodyRoot = null;
			return (oldElem);
			}
		catch (Exception e)
			{
			throw new SException(SExceptionInfoSoap.UnableToSwitchSoapBodyRootElem,e.getMessage(),location(),e);
			}
		}
	
	/**
	 * read the root elem of the body, reading it lazily when needed
	 */
	public Element soapRqBodyRootElem() throws SException
		{
		// The root element is cached after the first lookup; it is recomputed only after
		// rqBodyRoot is reset to null.
		if (soapRq == null) return(null);
		if (rqBodyRoot == null)
			{
			rqBodyRoot = soapBodyRootElemRq(this.soapRq);
			}
		return(rqBodyRoot);
		}

	/**
	 * Same lazy caching as for the request, but keyed to soapRsp; setting a new response message
	 * clears rspBoodyRoot.
	 */
	public Element soapRspBodyRootElem() throws SException
		{
		if (soapRsp == null) return(null);
		if (rspBoodyRoot == null)
			{
			rspBoodyRoot = soapBodyRootElemRsp(this.soapRsp);
			}
		return(rspBoodyRoot);
		}

	
	/**
	 * generic handling of body root elem
	 */
	public Element soapBodyRootElem(SOAPMessage soap, String ns, String rootElem) throws SException
	{
		if (soap == null) throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromBody,"passed SoapMessage is null",location());
		try
			{
			if ( (ns == null) || (rootElem == null))
			{
			    return(STLSoapUtil.getBodyRootElem(soap)); /* no expected ns / root element known */
			}
			return(STLSoapUtil.getSingleElem(ns,rootElem,soap.getSOAPBody(),true,true));
			}
		catch (IOException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromBody,"for NS:"+ns+", and Elem:"+rootElem,location(),e);
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromBody,"for NS:"+ns+", and Elem:"+rootElem,location(),e);
			}
	}

	/**
	 * get root element in case of response SOAP Message
	 * @param soap - soap response as passed from client
	 * @return - own match of type Element
	 * @throws SException
	 */
	public Element soapBodyRootElemRsp(SOAPMessage soap) throws SException
	{
		if (soap == null) throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRspBody,"passed SoapMessage is null",location());
		// Without a soap action set, namespace and root name are passed as null, so the generic
		// body root lookup is used.
		return(soapBodyRootElem(soap,this.soapAction != null ? soapAction().rspNS() : null,this.soapAction!= null ? soapAction().rspRootElem() : null));
	}
	/**
	 * get root element in case of request SOAP Message
	 * @param soap - soap request as passed from client
	 * @return - own match of type Element
	 * @throws SException
	 */
	public Element soapBodyRootElemRq(SOAPMessage soap) throws SException
	{
		if (soap == null) throw new SException(SExceptionInfoSoap.UnableToGetSoapRootElementFromRqBody,"passed SoapMessage is null",location());
		return(soapBodyRootElem(soap,this.soapAction != null ? soapAction().rqNS() : null,this.soapAction != null ? soapAction().rqRootElem() : null));
	}

	public SOAPMessage soapRspMessage()
		{
		return(soapRsp);
		}

	public void soapRspMessage(SOAPMessage msg)
		{
		soapRsp = msg;
		rspBoodyRoot = null;
		}

	public SOAPHeader soapRspHeader() throws SException
		{
		if (soapRsp == null) return(null);
		try
			{
			return(soapRsp.getSOAPHeader());
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapHeaderFromRspMessage,location(),e);
			}
		}

	/**
	 * On failure this reports the request-header error code, although it reads the response body.
	 */
	public SOAPBody soapRspBody() throws SException
		{
		if (soapRsp == null) return(null);
		try
			{
			return(soapRsp.getSOAPBody());
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToGetSoapHeaderFromRqMessage,location(),e);
			}
		}
	
	public String soapActionRqStr()
		{
		return (rqSoapActionStr);
		}

	public void soapAction(SusiSoapAction action)
		{
		this.soapAction = action;
		}
	
	public SusiSoapAction soapAction()
		{
		return (this.soapAction);
		}

	/**
	 * Throws a NullPointerException unless soapRqContent was set before.
	 */
	public String soapRqMsgID()
		{
		return(soapRqContent.getMsgID());
		}
	
	public void soapRqContent(STLSoapBaseContent soapRqContent)
		{
		this.soapRqContent = soapRqContent;
		}

	public STLSoapBaseContent soapRqContent()
		{
		return (soapRqContent);
		}

	
	
	public void createSetSoapRsp(Element elem, STL stl) throws SException
		{
		soapRspMessage(createSoapRsp(elem,stl));
		}

	
	public void createSetSoapRsp(Element elem, STL stl, List<SoapAttachment> attachments) throws SException
		{
		soapRspMessage(createSoapRsp(elem,stl,attachments));
		}

	/**
	 * generate buffer for response from passed XML Elem document
	 * @param elem
	 */
	public ByteBuffer serializeElement(Element elem) throws SException
		{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
			{
		    new XmlSerializer().serialize(elem,out);
			}
		catch (IOException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToByteArray,e.getMessage(),location());
			}
		// Wraps the whole serialized output, so position is zero and limit equals the byte count.
		return(ByteBuffer.wrap(out.toByteArray()));
		}
	
	public org.w3c.dom.Document readXml(ByteBuffer xml) throws SException
		{
		try
			{
			// Reads the backing array, so the buffer must be array-backed and its position and
			// limit are not taken into account.
			return(new XmlReader().read(xml.array()));
			}
		catch (SAXException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToCreateXmlOutOfPassedDataStream,e.getMessage(),location());
			}
		catch (ParserConfigurationException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToCreateXmlOutOfPassedDataStream,e.getMessage(),location());
			}
		catch (IOException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToCreateXmlOutOfPassedDataStream,e.getMessage(),location());
			}
		}

	/**
	 * create SOAP Message out of passed arguments
	 * @param elem      - the XML which needs to be passed
	 * @param stl       - translog for module
	 * @return   - Simple created SOAPMessage
	 * @throws SException
	 */
	public SOAPMessage createSoapRsp(Element elem, STL stl) throws SException
	{
		return this.createSoapRsp(elem, stl, null);	
	}
	
	/**
	 * create SOAP Message out of passed arguments
	 * @param elem          - the XML which needs to be passed
	 * @param stl           - translog for module
	 * @param attachments   - attachements to send via MTOM
	 * @return   - Simple created SOAPMessage
	 * @throws SException
	 */
	public SOAPMessage createSoapRsp(Element elem, STL stl, List<SoapAttachment> attachments) throws SException
	{
		// Both paths take the response action from soapAction() and the message ID from
		// soapRqContent(), so both must be set before this call or it fails with an SException.
		SOAPMessage s;
		if (elem == null) throw new SException(SExceptionInfoSoap.RootElementToCreateSoapRspIsNull,location());
		stl.startPart(this.getClass(),"createSoapRsp");
		try
		{
			int attachCnt = 0;
			// The element is read into a new document, a detached one too (its owner document does
			// not hold it), so the caller's tree is left unchanged.
			Document doc = new XmlReader().read(elem);
			// The simple path is used only when the transaction is not multipart and there are no
			// attachments; an empty list counts as no attachments.
			if ((!isMultipart()) && ((attachments == null) || (attachments.size() <= 0)))
				{
				stl.debug("create SOAP response (SIMPLE) for action :" + this.soapAction().rspAction());				
				// The endpoint address "noTo" is a fixed value; only the SOAP protocol string
				// changes with the transaction SOAP version.
				s = new SoapMessageCreator().createSoap(new SoapParameter(new SoapEndpoint("noTo",this.soapVersion() == SusiHttpSoapVersion.SOAP1_2 ? "SOAP 1.2 Protocol" : "SOAP 1.1 Protocol"), this.soapAction().rspAction(), null, this.soapRqContent().getMsgID(), null, null), doc);	
				}
			else
				{
				if (attachments != null) attachCnt = attachments.size();
				stl.debug("create SOAP response (MULTIPART) for action :"+this.soapAction().rspAction()+" - attachment count :"+attachCnt);
				// A multipart transaction with a null attachment list still takes this path, with
				// an empty attachment array.
				s = new SoapMessageCreator().createSoapAttachment(new SoapParameter(new SoapEndpoint("noTo",this.soapVersion() == SusiHttpSoapVersion.SOAP1_2 ? "SOAP 1.2 Protocol" : "SOAP 1.1 Protocol"), this.soapAction().rspAction(), null, this.soapRqContent().getMsgID(), null, null), doc,attachments != null ? attachments.toArray(new SoapAttachment[attachments.size()]) : new SoapAttachment[0]);	
				}
		}
		catch (Exception e)
		{
			// On failure the translog part started above is not stopped, since stopActPart is only
			// reached on success.
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp,this.location(),e);
		}
		stl.stopActPart();
		return (s);
	}
	
	/**
	 * re-creates the request root element by serializing and re-reading the request document,
	 * so that the root element uses the other xml implementation
	 */
	private boolean nodeAdoptionWrkAroundDone = false;
	public void domAdoptionWorkaround(STL stl) throws SException
		{
		// Runs at most once per transaction; the flag is set only after the new root element has
		// been stored.
		if (nodeAdoptionWrkAroundDone) return;
		stl.startPart(this.getClass(),"domAdoptionWorkaround");
		stl.debug("reCreate the rq Root Element to have correct xml implementation of the root rq element");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputFormat format = new OutputFormat();
		// Indent 0 keeps the serialized form without added whitespace, so the re-read tree has no
		// extra text nodes.
		format.setIndent(0);
		try
			{
			/* serialize the current version of rq document */
			new XmlSerializer().serialize(soapRqBody().getOwnerDocument().getDocumentElement(),baos,format);
			/* read it again with new xml implementation */
			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
			/* and reset the element as new root elem */
			rqBodyRoot = STLSoapUtil.getSingleBodyRootElem(new XmlReader().read(is).getDocumentElement(), true);
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);			
			}
		catch (ParserConfigurationException e)
			{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
			}
		catch (SAXException e)
			{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
			}
		catch (IOException e)
			{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
			}
		nodeAdoptionWrkAroundDone = true;
		stl.stopActPart();
		}
	
    /**
     * get the attachements of a soap message
     * @param soap - the soap message
     * @param stl  - for getting the correct translog context
     */
	public List<SoapAttachment> soapAttachements(SOAPMessage soap, STL stl) throws SException
		{
		ArrayList<SoapAttachment> attachments = new ArrayList<SoapAttachment>();
		@SuppressWarnings("unchecked")
		Iterator<AttachmentPart> it = soap.getAttachments();
		try
			{
			while (it.hasNext())
				{
				AttachmentPart attachPart = it.next();
				String cid = attachPart.getContentId();
				// Content IDs are brought to the angle-bracket form, e.g. abc becomes <abc>; an ID
				// already in brackets is left as it is. A null ID would throw here.
				if (!cid.startsWith("<")) cid = "<"+cid;
				if (!cid.endsWith(">")) cid = cid+">";
				stl.debug("SusiSoapTransaction found attachment - contentType :"+attachPart.getContentType()+", ContentId :"+cid+", size :"+attachPart.getSize());
				attachments.add(new SoapAttachment(attachPart.getDataHandler(), attachPart.getContentType(), cid));
				}
			return(attachments);
			}
		catch (SOAPException e)
			{
			throw new SException(SExceptionInfoSoap.UnableToParseAttachementsOfSoapMessage,e.getMessage(),stl.getActIdent().toString());
			}
		}
 
	/**
	 * replaces the request SOAPMessage used for further processing
	 */
	public void soapRqMessage(SOAPMessage newRq)
		{
		// Clears the cached rqBodyRoot, so soapRqBodyRootElem() reads the root of the new message.
		this.soapRq = newRq;		
		rqBodyRoot = null;
		}

	/**
	 * force response creator to save the changes in SOAP process
	 */
	private boolean forceRspSaveChanges = false;
	public void forceRspSaveChanges(boolean b)
		{
		this.forceRspSaveChanges = b;
		}

	public boolean forceRspSaveChanges()
		{
		return(this.forceRspSaveChanges);
		}

	
	public String msgID()
		{
		return(msgID);
		}

	/**
	 * a copy of elem as the root of a new document (serialized and read again, so the namespace
	 * declarations it relies on come along); name tells the log what is adopted
	 */
	public static Element domAdoptionToNewDocument(STL stl, Element elem, String name) throws SException
		{
		stl.debug("adopt '"+name+"' to a new DOM document");
		try
			{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new XmlSerializer().serialize(elem,out);
			return(new XmlReader().read(out.toByteArray()).getDocumentElement());
			}
		catch (Exception e)
			{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,name,e);
			}
		}

	/**
	 * set when the transaction has answered the request itself (or has nothing to answer): the
	 * server then writes no SOAP response and sends no fault for the missing one
	 */
	private boolean emptySoapResponse = false;
	public void setEmptySoapResponse(boolean b)
		{
		this.emptySoapResponse = b;
		}

	public boolean isEmptySoapResponse()
		{
		return(emptySoapResponse);
		}

	/**
	 * the server writes the SOAP response straight to the servlet output stream instead of a
	 * buffer first
	 */
	private boolean soapSerializationToOutputStream = false;
	public void setIsSoapSerializationToOutputStream(boolean b)
		{
		this.soapSerializationToOutputStream = b;
		}

	public boolean isSoapSerializationToOutputStream()
		{
		return(soapSerializationToOutputStream);
		}
}
