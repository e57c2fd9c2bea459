/*
 * Serves canned XDS responses from files on disk instead of a real registry or repository. execute
 * picks query, submit or retrieve handling from the request's action. Queries load a stored XML
 * result for the patient ID and prune it according to the stored query ID. Submissions write each
 * attachment to a file. Retrievals attach the file named after each requested document ID. All
 * file names pass through fileInDir, so every read and write stays inside its fixed test-data
 * directory.
 */
package com.lanbelor.xds.handler.mocks;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.bytes.InputDataSource;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsFolders;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XdsDummyRspHandler extends SusiHandlerExecutionCallBack<XdsTransactionInstance>
{
	/**
	 * The three checks run in order and only one handler runs. Any other action raises
	 * UnsupportedTransaction. When a handler returns normally it has already set the SOAP
	 * response, and the chain always continues.
	 */
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		trans.stl().debug("handle action :" +  trans.data().soapActionRqStr());
		
		if(trans.isQueryAction())
			handleQuery(trans);
		else if(trans.isSubmitAction())
			handleRegister(trans);
		else if(trans.isRetrieveAction())
			handleRetrieve(trans);
		else
			throw new SException(SExceptionInfo.UnsupportedTransaction,trans.data().soapActionRqStr() + " not impl in XdsDummyRspHandler",handler().buildCfgHierarchyInfo());
				
		return HandlerTerminationCondition.CONTINUE;
	}

	private void handleQuery(XdsTransactionInstance trans) throws SException
	{
		XdsQueryRqParser parser				= trans.queryRequestParser();
		// The patient ID is used unchanged as the base of the file name, so each patient needs its
		// own file, for example query/P123.xml for ID P123.
		String			 patID  			= parser.getPatientID(null);
		trans.stl().info("handle query for patID :" +patID);
	
		
		File f;
		
		try
		{
			// The relative directory is resolved against the process working directory when
			// fileInDir makes it canonical.
			f = fileInDir("spiritCfg" + File.separatorChar + "testData" + File.separatorChar + "query", patID + ".xml");
		}
		catch (IOException e)
		{
			trans.stl().notice("invalid file name for patID :" + patID);
			
			// A name that would leave the query directory gets the same unknown-patient error as a
			// missing file, so callers cannot tell the two cases apart.
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId,patID,handler().buildCfgHierarchyInfo());
		}
		
		trans.stl().debug("searching file :" + f.getAbsolutePath());
		
		if(!f.exists())
		{
			trans.stl().notice("file not found :" + f.getAbsolutePath());
			
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId,patID,handler().buildCfgHierarchyInfo());  
		}
		
		Document xml;
		
		try
		{
			xml	= new XmlReader().read(f);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfo.UnexpectedError,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
		
		
		// The branch is chosen by an exact, case-sensitive string match on the stored query ID. In
		// this branch, logged as getAll, the file is returned without changes.
		if(parser.getQueryRq().getStoredQueryID().equals("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3"))
		{
			trans.stl().info("handle getAll - return complete result");
		}
		else if(parser.getQueryRq().getStoredQueryID().equals("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d"))
		{
			trans.stl().info("handle findDocuments - remove subsSets,assocs and folders from query result");
			
			// The parser reads the same DOM element that is later sent, so each getXmlRef node
			// belongs to xml. Removing it from its parent prunes the response itself.
			XdsQueryRspParser rspParser = trans.newQueryRspParser(xml.getDocumentElement());
			XdsSubSets subsets      	= rspParser.getSubSets();
			
			for(XdsSubSet subSet :subsets)
			{
				trans.stl().debug("handle findDocuments - remove subSet :" + subSet.getId());
				((Element) subSet.getXmlRef().getParentNode()).removeChild(subSet.getXmlRef());
			}
			
			XdsAssocs assocs      	= rspParser.getAssocs();
			
			for(XdsAssoc assoc :assocs)
			{
				trans.stl().debug("handle findDocuments - remove assoc :" + assoc.getId());
				((Element) assoc.getXmlRef().getParentNode()).removeChild(assoc.getXmlRef());
			}
			
			XdsFolders folders      	= rspParser.getFodlers();
			
			for(XdsFolder folder :folders)
			{
				trans.stl().debug("handle findDocuments - remove folder :" + folder.getId());
				((Element) folder.getXmlRef().getParentNode()).removeChild(folder.getXmlRef());
			}
		}
		else if(parser.getQueryRq().getStoredQueryID().equals("urn:uuid:958f3006-baad-4929-a4de-ff1114824431"))
		{
			trans.stl().info("handle findFolders - remove subsSets,assocs and documents from query result");
			
			// This branch mirrors the findDocuments branch, but it keeps folders and drops
			// documents. Subsets and associations are removed in both branches.
			XdsQueryRspParser rspParser = trans.newQueryRspParser(xml.getDocumentElement());
			XdsSubSets subsets      	= rspParser.getSubSets();
			
			for(XdsSubSet subSet :subsets)
			{
				trans.stl().debug("handle findDocuments - remove subSet :" + subSet.getId());
				((Element) subSet.getXmlRef().getParentNode()).removeChild(subSet.getXmlRef());
			}
			
			XdsAssocs assocs      	= rspParser.getAssocs();
			
			for(XdsAssoc assoc :assocs)
			{
				trans.stl().debug("handle findDocuments - remove assoc :" + assoc.getId());
				((Element) assoc.getXmlRef().getParentNode()).removeChild(assoc.getXmlRef());
			}
			
			XdsDocs docs      	= rspParser.getDocs();
			
			for(XdsDoc doc :docs)
			{
				trans.stl().debug("handle findDocuments - remove doc :" + doc.getId());
				((Element) doc.getXmlRef().getParentNode()).removeChild(doc.getXmlRef());
			}
		}
		else
			throw new SException(SExceptionInfoXDS.StoredQueryNotSupported,parser.getQueryRq().getStoredQueryID() + "/" + parser.getQueryRq().getStoredQueryName(),handler().buildCfgHierarchyInfo());
		
		// The whole loaded document, pruned or not, becomes the SOAP response body.
		trans.data().createSetSoapRsp(xml.getDocumentElement(),trans.stl());
	}

	private void handleRegister(XdsTransactionInstance trans) throws SException
	{
		XdsSubmitRqParser parser = trans.submitRequestParser();
		
			
		String patID = parser.getPatientID(null);
		
		trans.stl().info("received register transaction for patient :" + patID + " with action :" +  trans.data().soapActionRqStr());
		
		trans.stl().info(parser.toShortString());
		
		//save document
		Iterator<AttachmentPart> attachs = trans.data().soapRqMessage().getAttachments();
		
		// Attachments are handled one at a time. The first one that fails aborts the transaction
		// before any response is set, but files already written stay on disk.
		while(attachs.hasNext())
		{
			AttachmentPart attach = attachs.next();
			
			try
			{
				trans.stl().info("Received attachement :" + attach.getContentId() + ", size :" + attach.getSize() + ", type :" + attach.getContentType());
				
				// The attachment's content ID becomes the file name, so a second attachment with
				// the same ID overwrites the first. An ID that points outside the submit directory
				// fails in fileInDir and ends up as UnexpectedError.
				File f  = fileInDir("spiritCfg" + File.separatorChar + "testData" + File.separatorChar + "submit", attach.getContentId() + ".doc");
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				// The whole attachment is buffered in memory before it is written.
				FileSystemUtil.copyInOut(attach.getDataHandler().getInputStream(),out);
				
				FileSystemUtil.writeBytesToFile(f,out.toByteArray());
				
			}
			catch (Exception e)
			{
				throw new SException(SExceptionInfoXDS.UnexpectedError,e.getMessage(),handler().buildCfgHierarchyInfo());  
			}
			
		}
		
		// The success response is only built after every attachment has been saved.
		trans.data().createSetSoapRsp(new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans),trans.stl());
	}

	private void handleRetrieve(XdsTransactionInstance trans) throws SException
	{
		XdsRetrieveRqParser parser = trans.retrieveRequestParser();

			
		trans.stl().info("received retrieve transaction for patient with action :" +  trans.data().soapActionRqStr());
		
		trans.stl().info(parser.toString());
		
		//fill attachment
		List<SoapAttachment> list	= new ArrayList<>();
		Document 			 doc 	= null;
		
		try
		{
			// A fresh document whose root element is RetrieveDocumentSetResponse in the XDS-b
			// namespace holds the reply.
			doc								= DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetResponse", null);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfo.UnexpectedError,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
		
		// The RegistryResponse is appended before any DocumentResponse, so it is always the root's
		// first child, and its status is always Success.
		Element regRsp = doc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryResponse");
		regRsp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
		
		doc.getDocumentElement().appendChild(regRsp);
		
		// With no requested items, the reply holds only the RegistryResponse and the attachment
		// list stays empty.
		for(XdsRetrieveItem item : parser.items())
		{
			trans.stl().info("start to add document item :" + item.docUid() + " to retrieve response");
			
			try
			{
				Element elem = doc.createElementNS("urn:ihe:iti:xds-b:2007", "DocumentResponse");
				doc.getDocumentElement().appendChild(elem);
				
				Element e = doc.createElementNS("urn:ihe:iti:xds-b:2007", "RepositoryUniqueId"); 
				e.setTextContent(item.repoUid());
				elem.appendChild(e);
				
				e = doc.createElementNS("urn:ihe:iti:xds-b:2007", "DocumentUniqueId");
				e.setTextContent(item.docUid());
				elem.appendChild(e);
				
				e = doc.createElementNS("urn:ihe:iti:xds-b:2007", "mimeType");
				// The MIME type is fixed to image/jpg whatever the file holds, and the attachment
				// below uses the same value.
				e.setTextContent("image/jpg");
				elem.appendChild(e);
				
				// Each document is read from retrieve/<docUid>.doc. If one file is missing, the
				// exception becomes UnexpectedError and the whole retrieve fails, so no partial
				// reply is sent.
				list.add(new SoapAttachment(new DataHandler(new InputDataSource(FileSystemUtil.readFromFile(fileInDir("spiritCfg" + File.separatorChar + "testData" + File.separatorChar + "retrieve", item.docUid() + ".doc" )),"image/jpg")),
											"image/jpg", 
											item.docUid(),
											"urn:ihe:iti:xds-b:2007", 
											"Document", 
											false,
											"DocumentResponse", 
											"urn:ihe:iti:xds-b:2007"));
			}
			catch (Exception e)
			{
				throw new SException(SExceptionInfo.UnexpectedError,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
			}
		}
		
		try
		{
			// The XML body and the collected attachments are handed over together, one attachment
			// per DocumentResponse in the same order.
			trans.data().createSetSoapRsp(doc.getDocumentElement(),trans.stl(),list);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfo.UnexpectedError,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
	}

	/**
	 * Returns the canonical file for name inside dir, or throws IOException if the name resolves
	 * outside it. For example, dir query with name ../submit/a.xml canonicalizes to a sibling
	 * directory and is rejected.
	 */
	private static File fileInDir(String dir, String name) throws IOException
	{
		File base = new File(dir).getCanonicalFile();
		File f    = new File(base, name).getCanonicalFile();
		
		// Path.startsWith compares whole name elements, so a sibling such as testData/query2 does
		// not pass as being inside testData/query.
		if(!f.toPath().startsWith(base.toPath()))
			throw new IOException("invalid file name :" + name);
		
		return f;
	}
}
