/*
 * Answers an imaging document set retrieve by fetching each requested DICOM object from a WADO
 * endpoint over HTTP and returning the objects as SOAP attachments. retrieve walks the studies,
 * series and items from the request parser and builds one WADO URL per item. Each success adds
 * both an attachment and a DocumentResponse element. SException failures on single items are
 * collected in one RegistryErrorList and change the overall status. Any other exception replaces
 * the whole response with a failure document built by createRetrieveImagingDocumentSetError,
 * createRegistryErrorList and createRegistryError.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.activation.DataHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XDSI2WadoHandler extends XdsRetrieveHandler
{
	/**
	 * This factory is set up once in the constructor and reused to build every response document
	 * this handler creates.
	 */
	private javax.xml.parsers.DocumentBuilderFactory documentFactory=null;
	
	
	
	public XDSI2WadoHandler()
	{
		documentFactory=javax.xml.parsers.DocumentBuilderFactory.newInstance();
		documentFactory.setNamespaceAware(true);
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.xds.handler.XdsRetrieveHandler#retrieve(com.lanbelor.xds.transaction.XdsTransactionInstance)
	 */
	@Override
	public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException
	{	
		trans.stl().debug(this.handler().buildCfgHierarchyInfo()+" start to retrieve DICOM images using WADO");
		try {
			WSE wadoWSE=null;
			// The endpoint comes from the filter's wadoWSE entry. A configuration lookup failure
			// becomes an UnableToAccessConfigEntry SException, which the outer catch turns into a
			// failure response.
			try 
			{ wadoWSE=handler().filter().wsEndoint("wadoWSE");
			} catch (CodeSystemException ex)
			{	throw new SException(SExceptionInfoSoap.UnableToAccessConfigEntry,ex.getMessage(),handler().buildCfgHierarchyInfo(),ex);
			}
			XdsRetrieveRqParser parser=trans.retrieveRequestParser();
			// Only RetrieveImagingDocumentSetRequest is accepted; any other retrieve type is
			// answered with the failure response built in the outer catch.
			if (parser.type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest)==false)
				throw new SException(SExceptionInfoSoap.SoapActionNotSupported,"only support RetrieveImagingDocumentSetRequest - received:"+trans.data().soapActionRqStr(),handler().buildCfgHierarchyInfo());
			List<SoapAttachment> listAttachs=new ArrayList<SoapAttachment>();
			Document retrieveDocumentSetResponse=documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007","RetrieveDocumentSetResponse",null);
			Element registryResponse=retrieveDocumentSetResponse.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","rs:RegistryResponse");
			// The status starts as Success and is changed after the loop only when at least one
			// item failed.
			registryResponse.setAttribute("status","urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
			retrieveDocumentSetResponse.getDocumentElement().appendChild(registryResponse);
			
			// One HTTP client is created for the endpoint and reused for every item; each item
			// reconnects it with its own URL before processing.
			com.lanbelor.susi.http.SusiHttpClient httpClient=new com.lanbelor.susi.http.SusiHttpClient(wadoWSE,trans.stl(),"XdsISourceRetrieve",null,false);
			List<XdsIStudyItem> studies=parser.studies();
			// By default, all requested transfer syntax UIDs are sent as one joined string in the
			// transferSyntax query parameter.
			String tsx=SUtil.list2Str(parser.transferSyntaxUIDList());
			String contentType="application/dicom";
			String elgaTransferSyntax="1.2.40.0.34.11.4000.9";
			String rows=null;
			String columns=null;
			String transferSyntax=null;
			// an ELGA transfer syntax requests JPEG, its suffix gives the image size
			for (Iterator<String> it=parser.transferSyntaxUIDList().iterator();it.hasNext();)
			{	transferSyntax=it.next();
				// For a UID starting with elgaTransferSyntax, the prefix and then all dots are
				// removed, which leaves the size suffix. For example, the prefix plus ".512" gives
				// "512", so rows and columns both become 512. The content type switches to
				// image/jpeg, and tsx is cleared so that no transferSyntax parameter is sent. A
				// bare prefix leaves rows and columns null. Every UID in the list is checked, so a
				// later matching UID overwrites an earlier size.
				if (transferSyntax.startsWith(elgaTransferSyntax))
				{	transferSyntax=transferSyntax.replaceAll(elgaTransferSyntax,"");
					transferSyntax=transferSyntax.replaceAll("\\.","");
					if (transferSyntax.isEmpty()==false) rows = columns = transferSyntax;
					contentType="image/jpeg";
					tsx="";
				}
			}

				
			Element RegistryErrorList=null;
			for (XdsIStudyItem study:studies)
			{
				for (XdsISeriesItem series:study.series())
				{		for (Iterator<XdsRetrieveItem> it=series.items().iterator();it.hasNext();)
						{	XdsRetrieveItem item=it.next();
							try 
							{	
								// Query values are appended as they are, without URL encoding.
								// transferSyntax is added only when tsx is not blank, and rows and
								// columns only when a size suffix was found.
								String url=wadoWSE.url()+
										  "?requestType=WADO"+
										  "&contentType="+contentType+
										  "&studyUID="+study.studyInstanceUID()+
										  "&seriesUID="+series.seriesInstanceUID()+
										  "&objectUID="+item.docUid()+
										  (tsx.trim().length()>0?"&transferSyntax="+tsx:"")+
										  (rows!=null?"&rows="+rows:"")+
										  (columns!=null?"&columns="+columns:"");
								trans.stl().debug("retrieve image via WADO URL :"+url);
								httpClient.connect(new WSEWrapped(wadoWSE,url), com.lanbelor.susi.http.SusiHttpClient.HttpMethod.GET);
								byte[] dcmData=httpClient.process(null);
								trans.stl().debug("received bytes :"+dcmData.length);
								ByteArrayDataSource ds=new ByteArrayDataSource(dcmData,contentType);
								DataHandler datahandl=new DataHandler(ds);
								// The attachment is keyed by the document UID. The useXOP
								// attribute, default true, is negated before being passed, so this
								// flag is true only when XOP is turned off.
								SoapAttachment myAttachment=new SoapAttachment(datahandl,datahandl.getContentType(),item.docUid(),"urn:ihe:iti:xds-b:2007","Document",handler().getAttrValBool("useXOP",true)==false,"DocumentResponse");
								listAttachs.add(myAttachment);
								
								// Each DocumentResponse gets HomeCommunityId, RepositoryUniqueId,
								// DocumentUniqueId and mimeType in that child order. Its mimeType
								// is the content type that was requested from WADO.
								Element documentResponse=retrieveDocumentSetResponse.createElementNS("urn:ihe:iti:xds-b:2007","DocumentResponse");
								Element homeCommunityId=retrieveDocumentSetResponse.createElementNS("urn:ihe:iti:xds-b:2007","HomeCommunityId");
								Element repositoryUniqueId=retrieveDocumentSetResponse.createElementNS("urn:ihe:iti:xds-b:2007","RepositoryUniqueId");
								Element documentUniqueId=retrieveDocumentSetResponse.createElementNS("urn:ihe:iti:xds-b:2007","DocumentUniqueId");
								Element mimeType=retrieveDocumentSetResponse.createElementNS("urn:ihe:iti:xds-b:2007","mimeType");
								documentResponse.appendChild(homeCommunityId);
								documentResponse.appendChild(repositoryUniqueId);
								documentResponse.appendChild(documentUniqueId);
								documentResponse.appendChild(mimeType);
								homeCommunityId.setTextContent(item.hcID());
								repositoryUniqueId.setTextContent(item.repoUid());
								documentUniqueId.setTextContent(item.docUid());
								mimeType.setTextContent(contentType);
								retrieveDocumentSetResponse.getDocumentElement().appendChild(documentResponse);
								
								
							} catch (SException e)
							{ e.printStackTrace();
							  trans.stl().error("retrieve via wado failed!",e);
								// Only SException is caught per item, so a failing item is
								// recorded and the loop moves on to the next one. The error list
								// is created on the first failure and attached under
								// RegistryResponse once. Each error uses the document UID as its
								// location. Any other exception type escapes to the outer catch
								// and discards the partial response.
								if (RegistryErrorList==null)
								{ RegistryErrorList=this.createRegistryErrorList(retrieveDocumentSetResponse);
								  registryResponse.appendChild(RegistryErrorList);
								}
								RegistryErrorList.appendChild(createRegistryError(e,"RetrieveImagingDocumentSetError","urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error",item.docUid(),retrieveDocumentSetResponse));
							}
						}
					
				}
			}
			// With errors, the status becomes Failure when nothing was retrieved and
			// PartialSuccess otherwise. Without errors it stays Success, even when the request
			// listed no items.
			if (RegistryErrorList!=null)
			{	if (listAttachs==null || listAttachs.isEmpty()==true)
					registryResponse.setAttribute("status","urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure");
				else registryResponse.setAttribute("status","urn:ihe:iti:2007:ResponseStatusType:PartialSuccess");
			}
			
			// The response root and all collected attachments are handed over together as the SOAP
			// response.
			trans.data().createSetSoapRsp(retrieveDocumentSetResponse.getDocumentElement(),trans.stl(),listAttachs);
		} catch (Exception ex)
		{	ex.printStackTrace();
			trans.stl().error(ex);
			// The failure document uses the transaction location instead of a document UID. An
			// IOException while building or setting it is rethrown as an UnexpectedError
			// SException.
			try 
			{	Document failure=createRetrieveImagingDocumentSetError(ex,"RetrieveImagingDocumentSetError","urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error", trans.location());
				trans.data().createSoapRsp(failure.getDocumentElement(),trans.stl());
			} catch (IOException ex2)
			{	ex2.printStackTrace();
				trans.stl().error(ex2);
				throw new SException(SExceptionInfo.UnexpectedError,ex2.getMessage(),handler().buildCfgHierarchyInfo(),ex2);
			}
		}
		// CONTINUE is returned both when the response holds documents and when it holds the
		// failure document.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	
	
	
	/**
	 * Builds a standalone response whose RegistryResponse has status Failure and a single
	 * RegistryError. Any exception while building it, including a failed Throwable cast in
	 * createRegistryError, is rethrown as an IOException that keeps only the message.
	 */
	public Document createRetrieveImagingDocumentSetError(Object exception,String code, String severity, String location) throws IOException
	{	try {
		Document RetrieveDocumentSetResponse=documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007","xdsb:RetrieveDocumentSetResponse",null);
		Element root=RetrieveDocumentSetResponse.getDocumentElement();
		Element RegistryResponse = RetrieveDocumentSetResponse.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryResponse");
		RegistryResponse.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure");
		root.appendChild(RegistryResponse);
		Element RegistryErrorList = createRegistryErrorList(RetrieveDocumentSetResponse);
		RegistryErrorList.appendChild(createRegistryError(exception, code, severity, location, RetrieveDocumentSetResponse));
		RegistryResponse.appendChild(RegistryErrorList);
		
		return RetrieveDocumentSetResponse;
	} catch (Exception ex)
	{	 throw new IOException(ex.getMessage());
	}
	}
	
	/**
	 * Returns an empty list element that is not yet attached; callers append it to the response
	 * and add the errors themselves.
	 */
	protected Element createRegistryErrorList(Document response)
	{	Element RegistryErrorList=response.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","rs:RegistryErrorList");
	return RegistryErrorList;
	}
	
	/**
	 * exception must be a Throwable, or the cast throws ClassCastException. Its message goes into
	 * codeContext, and its stack frames, one per line, become the element text.
	 */
	protected Element createRegistryError(Object exception, String code, String severity, String location, Document response)
	{ Element RegistryError = response.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryError");
	  RegistryError.setAttribute("codeContext", ((Throwable)exception).getMessage());
	  RegistryError.setAttribute("errorCode", code);
	  RegistryError.setAttribute("severity", severity);
	  RegistryError.setAttribute("location", location);
	  RegistryError.setTextContent(getStacktrace(((Throwable)exception)));
	return RegistryError;
	}

	
	/**
	 * Lists only this throwable's own stack frames, each followed by a newline; the message and
	 * any causes are not included.
	 */
	private String getStacktrace(Throwable e)
	{	StringBuffer buffer=new StringBuffer();
		StackTraceElement[] ste=e.getStackTrace();
		for (int i=0;i<ste.length;i++)
		{	buffer.append(ste[i]);
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
