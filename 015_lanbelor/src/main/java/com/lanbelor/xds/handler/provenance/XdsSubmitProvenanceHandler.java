/*
 * Records provenance on a HyperLedger ledger for each document of a successful
 * ProvideAndRegisterDocumentSet-b submission, working only in the response phase. classLoaded must
 * run first: it fills the ledger consumer configuration, signing key and certificate, agent XPaths
 * and location fields that execute reads. For each request attachment, execute finds the
 * ExtrinsicObject whose id equals the attachment's Content-ID and hashes the bytes as CDA, plain
 * XML or generic data. It then pulls agent details from the SAML assertion in the request header
 * by XPath and inserts one provenance record per hashed attachment.
 */
package com.lanbelor.xds.handler.provenance;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.blockchain.HLClientCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.hyperledger.client.AgentInfo;
import com.lanbelor.hyperledger.client.DoccumentLocationInfo;
import com.lanbelor.hyperledger.client.HLException;
import com.lanbelor.hyperledger.client.ProvenanceHLConsumer;
import com.lanbelor.hyperledger.client.configuration.HLClientConfiguration;
import com.lanbelor.hyperledger.client.configuration.HLConsumerConfiguration;
import com.lanbelor.hyperledger.xml.digest.CDAHashFunction;
import com.lanbelor.hyperledger.xml.digest.GenericHashFunction;
import com.lanbelor.hyperledger.xml.digest.XMLHashFunction;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.sxpath.XPathEvaluator;
import net.sf.saxon.trans.XPathException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ledger client, key, certificate, XPath expressions and location fields are set once in
 * classLoaded and only read afterwards in execute.
 */
public class XdsSubmitProvenanceHandler extends XdsHandler{
	
	/*
	 * Namespace prefixes used by the agent XPath expressions
	 */
	private static NamespaceResolver namespaceResolver;	
	static{
		// The prefixes here must match those used in the default XPath constants below; an unknown
		// prefix resolves to null.
		final Hashtable<String, String> namespaces = new Hashtable<String, String>();
		namespaces.put("env", "http://www.w3.org/2003/05/soap-envelope");
		namespaces.put("saml2", "urn:oasis:names:tc:SAML:2.0:assertion");
		namespaces.put("wsse", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
		namespaces.put("hl7", "urn:hl7-org:v3");
		
		namespaceResolver = new NamespaceResolver() {
			
			@Override
			public String getURIForPrefix(String prefix, boolean useDefault) {
				return namespaces.get(prefix);
			}
			
			@Override
			public Iterator<String> iteratePrefixes() {
				return namespaces.keySet().iterator();
			}
		};
	}
	
	/**
	 * Each default expression is wrapped in string(), so it yields a single string value and the
	 * cast in selectValue holds; a missing node gives an empty string rather than null.
	 */
	private static final String DEFAULT_OPERATOR_ID_XPATH = "string(/env:Envelope/env:Header/wsse:Security/saml2:Assertion/saml2:Subject/saml2:NameID/text())";
	private static final String DEFAULT_OPERATOR_NAME_XPATH = "string(/env:Envelope/env:Header/wsse:Security/saml2:Assertion/saml2:AttributeStatement/saml2:Attribute[@Name='urn:oasis:names:tc:xacml:1.0:subject:subject-id']/saml2:AttributeValue/text())";
	private static final String DEFAULT_OPERATOR_ROLE_XPATH = "string(/env:Envelope/env:Header/wsse:Security/saml2:Assertion/saml2:AttributeStatement/saml2:Attribute[@Name='urn:oasis:names:tc:xacml:2.0:subject:role']/saml2:AttributeValue/hl7:Role/@code)";
	private static final String DEFAULT_IDP_NAMEID = "string(/env:Envelope/env:Header/wsse:Security/saml2:Assertion/saml2:Issuer/text())";
	private static final String XML_MIME_TYPE = "text/xml";
	private static final String CDA_DOC_ROOT_ELT_NAME = "ClinicalDocument";
	private static final String CDA_DOC_ROOT_ELT_NAMESPACE = "urn:hl7-org:v3";
	
	
	/**
	 * Replaced in classLoaded by the configured "cdaFormatCodes" list; while it is empty, isCDA
	 * returns false and every XML attachment is hashed as plain XML.
	 */
	private List<String> cdaFormatCodes = new ArrayList<String>();
	private PrivateKey privateKey = null;
	private X509Certificate cert = null;
	private HLConsumerConfiguration hlConsumerConfiguration = null;
	private String operatorIdXPath = null;
	private String operatorNameXPath = null;
	private String operatorRoleXPath = null;
	private String idpNameIdXPath = null;
	private String locationId = null;
	private String locationLocality = null;
	private String locationName = null;
	
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		// The empty-string default is passed through to getAttrValStrgList as it stands.
		this.cdaFormatCodes = handler().getAttrValStrgList("cdaFormatCodes", "");

		try{
			HLClientConfiguration hlClientConfiguration = new HLClientConfiguration((HLClientCfg)handler().filter().resource("hlClient"));
			// The STL log entry is passed to the consumer configuration and committed afterwards,
			// so any logging done while the configuration is built belongs to this start-service
			// entry.
			STL stl = new SLog(STLType.Backend, STLDevice.SpiritHealthServiceBus, STLActor.XDS, new STLActorInstance("Provenance"), STLAction.Action_StartService);
			this.hlConsumerConfiguration = new HLConsumerConfiguration(hlClientConfiguration, stl);
			stl.commitCatched();
		}catch(IOException | HLException e1){
			throw new CodeSystemException("Unable to read provided HyperLedger Client Configuration!", e1);
		}
		
		try{
			// The key entry found under the configured alias must be a private key entry; the key
			// and certificate are handed to the CDA and XML hash functions in execute.
			KeyStoreCfg ks = (KeyStoreCfg)handler().filter().resource("hashKeystore");
			KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.keyStore().getEntry(ks.keyStoreAlias(),new KeyStore.PasswordProtection(ks.keyStorePwd().toCharArray()));
			this.privateKey = keyEntry.getPrivateKey();
			this.cert = (X509Certificate)keyEntry.getCertificate();
		}catch(NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e){
			throw new CodeSystemException("Unable to read provided PrivateKey!", e);
		}
		
		/*
		 * NameId XPath
		 */
		this.operatorIdXPath = handler().getCPText("operatorIdXPath", DEFAULT_OPERATOR_ID_XPATH);

		/*
		 * Operator Name XPath
		 */
		this.operatorNameXPath = handler().getCPText("operatorNameXPath", DEFAULT_OPERATOR_NAME_XPATH);  
		
		/*
		 * Operator Role XPath
		 */
		this.operatorRoleXPath = handler().getCPText("operatorRoleXPath", DEFAULT_OPERATOR_ROLE_XPATH);

		/*
		 * IdP NameId XPath
		 */
		this.idpNameIdXPath = handler().getCPText("idpNameIdXPath", DEFAULT_IDP_NAMEID);
		
		/*
		 * Location 
		 */
		this.locationId = handler().getCINotNull("locationId").getValue();
		// All three location values are read through getCINotNull and are later combined with each
		// document id in DoccumentLocationInfo.
		this.locationLocality = handler().getCINotNull("locationLocality").getValue();
		this.locationName = handler().getCINotNull("locationName").getValue();
		
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		
		try{
			
			/*
			 * ProvideAndRegisterDocumentSet-b
			 */
			if(("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b".equalsIgnoreCase(trans.data().soapAction().rqAction()))){

				/*
				 * Just execute in the response phase ! 
				 */
				if(!trans.isResponsePhase()){
					// A request-phase call only logs and returns CONTINUE, so misplacing the
					// handler never blocks the transaction.
					trans.stl().critical("you are using the '" + getName() + "' handler in a request phase for a provenance submit transaction - use the handler in the response phase - do not execute handler");
				}else{
					/*
					 * Parse the response 
					 */
					XdsStatusParser resultParser  = new XdsStatusParser(trans.data().soapRspBodyRootElem(), trans.stl());
				
					/*
					 * If the response is SUCCESS 
					 */
					if(resultParser.success()){
						
						/*
						 * Request attachments
						 */
						List<SoapAttachment> attachments =  trans.data().soapAttachements(trans.data().soapRqMessage(), trans.stl());
				
						/*
						 * If there are attachments  
						 */
						if(!(attachments == null || attachments.size() == 0 )){
							
							/*
							 * Request
							 */
							Element request =  trans.data().soapRqBodyRootElem(); 
							
							/*
							 * ExtrinsicObject
							 */
							NodeList extrinsicObjects = request.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
							
							/*
							  * If there are extrinsic objects 
							  */
							if(extrinsicObjects == null || extrinsicObjects.getLength() == 0){

								// Attachments without any ExtrinsicObject metadata are ignored
								// rather than rejected.
								trans.stl().info("No ExtrinsicObject found, do nothing!");
								
							}else{
								
								/*
								 * Request Document
								 */
								Node rqSoapDocument = trans.data().soapRqMessage().getSOAPBody().getOwnerDocument().getDocumentElement();
								
								
								/*
								 * FOR EACH ATTACHMENT 
								 */
								for(SoapAttachment a: attachments){
									
									/*
									 * Find the Correct Extrinsic Object 
									 */
									Element extrinsicObject = findElementById(extrinsicObjects,a.getContentID().replaceAll("<", "").replaceAll(">", "")); 
									
									/*
									 * If there is not extrinsicObject
									 */
									if(extrinsicObject == null){
										// An attachment without matching metadata fails the whole
										// handler, so none of the later attachments are recorded.
										throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocumentMetadata, "No ExtrinsicObject found with id: " + a.getContentID(), handler().buildCfgHierarchyInfo());
									}
									
									/*
									 * Attachment to byte array.
									 */
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// The full attachment content is buffered in memory, because
									// the same bytes feed either the DOM parser or the generic
									// hash.
									a.getAttachment().writeTo(baos);
									byte[] attachement = baos.toByteArray();
									
									/*
									 * Parse the Attachment
									 */
									Document doc = null;
									
									/*
									 * If is text/xml
									 */
									if(XML_MIME_TYPE.equalsIgnoreCase(extrinsicObject.getAttribute("mimeType"))){

										/*
										 * XML Parse with DOM
										 */
										DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
										// Namespace awareness is needed because isCDA checks
										// getLocalName and getNamespaceURI on the root element; a
										// non-aware parser would leave the local name null.
										dbf.setNamespaceAware(true);
										
										try{
										
											/*
											 * No external entities or DTDs
											 */
											dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
											// If the parser rejects any of these settings, the
											// exception is caught below, doc stays null, and the
											// attachment is hashed as generic bytes.
											dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
											dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
											dbf.setXIncludeAware(false);
											dbf.setExpandEntityReferences(false);
											
											doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(attachement));

										}catch(Exception e){
											
											/*
											 * Not parseable, hashed as a generic document
											 */
											doc = null;
											
										}
									
									}
									
									/*
									 * Compute Digest.
									 */
									String hash = null;
									// Stays null unless the document is treated as CDA, so the
									// segment hash table stays empty for other documents.
									List<String> sectionHash = null; 
									if(doc != null){
										
										
										// The mime type must be text/xml and the bytes must parse
										// before the CDA check is reached; anything else falls
										// through to GenericHashFunction.
										if(isCDA(extrinsicObject,doc,cdaFormatCodes)){
	
											/*
											 * Compute digest for Clinical Document 
											 */
											hash = new CDAHashFunction(privateKey, cert).getHash(doc);
											// Section digests are taken from the document element
											// and stored in order, so their index becomes the key
											// suffix below.
											sectionHash = new CDAHashFunction(privateKey, cert).getSectionHash(doc.getDocumentElement());
											
										}else{
											
											hash = new XMLHashFunction(privateKey, cert).getHash(doc);
											
										}
	
									}else{
										
										/*
										 * Generate Digest for Generic Document 
										 */
										hash = new GenericHashFunction().getHash(attachement);
										
									}
									
									
									// When a hash function returns null, nothing is recorded for
									// that attachment and no error is raised.
									if(hash != null){
										
										/*
										 * Agent instance
										 */
										AgentInfo agentInfo = extractAgentInfo(rqSoapDocument, operatorIdXPath, operatorNameXPath, operatorRoleXPath, idpNameIdXPath);
										// Keys are numbered from zero: three section digests give
										// "digest0", "digest1" and "digest2".
										Hashtable<String,String> segmentHash = new Hashtable<String,String>();
										if(sectionHash != null && sectionHash.size() > 0){
											for(int i = 0; i < sectionHash.size();i++){
												segmentHash.put("digest" + i,sectionHash.get(i));
											}
										} 
										
										String documentUniqueId = extractDocumentId(extrinsicObject);
										
										if(documentUniqueId == null){
											// This plain Exception is turned into an
											// IHE_XDSRepositoryError SException by the catch at
											// the end of execute.
											throw new Exception("No Document Unique Id Found!");
										}
										
										// One ledger insert is made per attachment, with action
										// "ex:CREATE" and the current time; a new consumer is
										// built for each call from the shared configuration.
										new ProvenanceHLConsumer(hlConsumerConfiguration,  trans.stl()).insertProvenance(hash, agentInfo, new DoccumentLocationInfo(documentUniqueId, locationId, locationName, locationLocality), "ex:CREATE", new Date(), segmentHash);
										
									}
								}
							}
						}else{ 
							trans.stl().info("No attachment found, do nothing!");
						}
	
					}else{
						trans.stl().info("The message was not successfully processed, do nothing!");
					}
				}		
			}
			
		}catch(Exception e){ 
			
			// SExceptions, such as the missing-metadata error, are rethrown unchanged; any other
			// exception is wrapped with its message and cause.
			if(e instanceof SException){
				throw (SException)e;
			}else{
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, e.getMessage(), handler().buildCfgHierarchyInfo(),e);
			}

		}
		
		// Reached after every path that does not throw, including transactions whose SOAP action
		// is not ProvideAndRegisterDocumentSet-b.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Callers strip the angle brackets from the Content-ID first, so "<doc1>" is looked up as
	 * "doc1" against each ExtrinsicObject's id attribute.
	 */
	private static Element findElementById(NodeList extrinsicObjects, String id){
		
		/*
		 * Return Node
		 */
		Element ret = null;
		
		/*
		 * Parameter check
		 */
		if(!(extrinsicObjects == null || id == null)){
	
			// The first element with an equal id wins, and the result is null when nothing matches
			// or either argument is null.
			int size = extrinsicObjects.getLength();
			
			/*
			 * Iterate the extrinsic objects
			 */
			for(int i = 0; i < size; i++){
	
				Element e = (Element)extrinsicObjects.item(i);
				
				if(id.equals(e.getAttribute("id"))){
					ret = e;
					break;
				}
				
			}
			
		}
		
		return ret;
	}
	
	private static boolean isSuccess(Element msg){
		
		boolean ret = false;
		
		if(!(msg == null)){
			
			NodeList nl = msg.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryResponse");
			if(!(nl == null || nl.getLength() == 0)){
				int size = nl.getLength();
				
				for(int i = 0; i < size;i++){
					
					boolean success = false;
					
					try{
						success = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success".equals(((Element)nl.item(i)).getAttribute("status"));
					}catch(Exception e){}
					
					ret &= success;
					
				}
			}
		}
		
		return ret;
	}
	
	
    /**
     * Returns true only if the root element is ClinicalDocument in the hl7 namespace (compared
     * case-insensitively), the configured format codes are non-empty, and a Classification under
     * the fixed scheme has a nodeRepresentation in that list. With codes ["CDA/IHE 1.0"] and a
     * classification carrying "CDA/IHE 1.0", the result is true.
     */
    private static boolean isCDA(Element extrinsicObject, Document doc, List<String> cdaFormatCodes)  {
			
		/*
		 * Return type 
		 */
		boolean ret =  false;
		
		/*
		 * Checing if the document is CDA 
		 */
		if(!(
				!(CDA_DOC_ROOT_ELT_NAME.equalsIgnoreCase(doc.getDocumentElement().getLocalName()) &&
				  CDA_DOC_ROOT_ELT_NAMESPACE.equalsIgnoreCase(doc.getDocumentElement().getNamespaceURI())
				 ) || 
				cdaFormatCodes == null || cdaFormatCodes.size() <= 0 ||
				extrinsicObject == null
				)){ 

			// Classification elements are searched at any depth below the ExtrinsicObject, not
			// only among its direct children.
			NodeList nl = extrinsicObject.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Classification");
			
			if(!(nl == null || nl.getLength() == 0)){ 
				
				for(int i = 0; i < nl.getLength();i++){

					Element e = (Element)nl.item(i);

					if("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d".equalsIgnoreCase(
							e.getAttribute("classificationScheme"))
								&& cdaFormatCodes.contains(e.getAttribute("nodeRepresentation"))){  
						ret = true;
						break;
					}
				}				
			}  
		}
	
		return ret;
	}
	 
	private static AgentInfo extractAgentInfo(Node doc, String operatorIdXPath, String operatorNameXPath, String operatorRoleXPath, String idpNameIdXPath) throws XPathException{
		AgentInfo ret = null; 
		
		if(doc != null){
			// The constructor takes the values in the order role, operator id, operator name,
			// issuer; the XPath results are passed in that order.
			ret = new AgentInfo(selectValue(doc, operatorRoleXPath), selectValue(doc, operatorIdXPath),  selectValue(doc, operatorNameXPath),  selectValue(doc, idpNameIdXPath));
		}
		
		return ret;
		
	}
	
	/**
	 * A new evaluator is created for each call, and the shared static resolver supplies the
	 * prefixes; the result is cast to String, which the string() wrapper in the expressions
	 * provides.
	 */
	private static String selectValue(Node d, String xpathExpression) throws XPathException{
	
		/*
		 * Return type 
		 */
		String ret = null;
		
		if(d != null){
			/*
			 * XPath Evaluator 
			 */
	    	XPathEvaluator xpath = new XPathEvaluator(); 
	    	xpath.setNamespaceResolver(namespaceResolver);
	    	ret = (String)xpath.createExpression(xpathExpression).evaluateSingle(new DOMSource(d));
	    
	
		}
		
		return ret;
	}
	
	/**
	 * Returns the value attribute of the first ExternalIdentifier whose identificationScheme
	 * matches the fixed UUID, compared case-insensitively; the loop stops as soon as a value is
	 * found.
	 */
	private static String extractDocumentId(Element extrinsicObject){
		
		String ret = null; 
		
		if(extrinsicObject != null){
			NodeList nl = extrinsicObject.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExternalIdentifier");
			
			
			if(!(nl == null || nl.getLength() == 0)){ 
				
				for(int i = 0; i < nl.getLength() && ret == null;i++){
	
					Element e = (Element)nl.item(i);
	
					if("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab".equalsIgnoreCase(e.getAttribute("identificationScheme"))){
						// DOM returns an empty string for a missing attribute, so a matching
						// identifier without a value gives an empty id rather than null.
						ret = e.getAttribute("value");
					}
					
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Loads an XDS request and a CDA file, then prints whether isCDA accepts the first
	 * ExtrinsicObject with the single format code "CDA/IHE 1.0".
	 */
	public static void main(String[] args){
		
		
		try{
		
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// Both arguments are used only when more than one is given; otherwise the built-in
			// file locations apply.
			Document xdsRequest = db.parse(new FileInputStream(new File(args.length > 1 ? args[0] : "/usr/local/wildfly-10.1.0.Final/bin/spiritCfg/cs/SpiritHealthServiceBus/xdsRequest.xml")));
			Document cda = db.parse(new FileInputStream(new File(args.length > 1 ? args[1] : "/Users/example/tmp/cda.xml")));
	 
			System.out.println(isCDA((Element)xdsRequest.getDocumentElement().getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject").item(0),cda, Arrays.asList("CDA/IHE 1.0")));
		
		}catch(Exception e){e.printStackTrace();}
	
	}

}
