/*
 * Sends an email with a SAML artifact link after a successful ProvideAndRegisterDocumentSet-b
 * submission, during the response phase. classLoaded builds all collaborators from the handler
 * configuration: the signing key, the artifact client, the mail sender and content, the template,
 * the MPI PDQ client, the selectors and the association types. It then replaces any earlier
 * notifier. execute checks the action, the phase and the response status, then uses
 * filterDocuments to pick the documents that are not association targets and that match a
 * selector. Exactly one document must remain. Its CX patient ID is split into extension and root,
 * and the notification is queued without waiting for it.
 */
package com.lanbelor.xds.handler.artifact;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 
 * This Handler checks successful ProvideAndRegisterDocumentSet-b submissions against
 * configured metadata selectors and, for a matching document, sends an email
 * notification containing a SAML artifact link.
 * 
 */
public class XdsSamlArtifactHandler extends XdsHandler
{
	/**
	 * The list order matters: filterDocuments takes the first selector that matches. A null list
	 * means every document is accepted without filtering.
	 */
	private List<XdsDocumentMetadaSelector> xdsDocumentMetadaSelectors 		= null;
	/**
	 * Replaced on every classLoaded; the previous instance's pool is shut down first.
	 */
	private SamlArtifactEmailNotifier emailNotifier 									= null;
	/**
	 * Selects which assertion elements from the transaction are passed to the MPI query.
	 */
	private WSE mpiPDQEndpoint;
	/**
	 * Exact strings compared with List.contains, so a type must match the configured value
	 * character for character.
	 */
	private List<String> associationTypes = null;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		try
		{
			// Runs first so the handler configuration read below is available.
			super.classLoaded();
			KeyStoreCfg ks = (KeyStoreCfg)this.handler().filter().resource("signingKey");
			// The key and the certificate come from the same alias; a wrong entry type fails the
			// cast, and the error is wrapped below.
			PrivateKey signingKey 				= (PrivateKey)ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
			X509Certificate signingCertificate 	= (X509Certificate)ks.keyStore().getCertificate(ks.keyStoreAlias());
			
			// Retrieve the artifact retrieve client
			SusiResource artificatConfguration = this.handler().filter().resource("artifactConfiguration");
			SamlArtifiactIssueClient samlArtifiactRetrieveClient = new SamlArtifiactIssueClient((WSE)artificatConfguration.filter().resource("samlArtifactEndpoint"),
										artificatConfguration.getCINotNull("artifactAssertionConsumerServiceUrl").getValue(),
										artificatConfguration.getCINotNull("artifactIssuer").getValue(),
										artificatConfguration.getCINotNull("artifactDestination").getValue(),
										signingKey, 
										signingCertificate);
			
			// Mail Server Configuration
			SusiResource mailServerConfguration = this.handler().filter().resource("mailServerConfguration");
			// A non-numeric mailPort raises NumberFormatException, which is reported as a
			// configuration load error.
			EmailSender emailSender = new EmailSender(mailServerConfguration.getCINotNull("mailServer").getValue(), 
										Integer.parseInt(mailServerConfguration.getCINotNull("mailPort").getValue()), 
										mailServerConfguration.getCINotNull("mailUser").getValue(), 
										mailServerConfguration.getCINotNull("mailPwd").getValue());
			
			// EMAIL Content Configuration
			SusiResource mailContentConfguration = this.handler().filter().resource("mailContentConfguration");
	        
			EmailContentConfiguration email_content_cfg = new EmailContentConfiguration();
			email_content_cfg.setFromAddress(mailContentConfguration.getCINotNull("emailFromAddress").getValue());
			email_content_cfg.setFromName(mailContentConfguration.getCINotNull("emailFromName").getValue());
			email_content_cfg.setSubject(mailContentConfguration.getCINotNull("emailSubject").getValue());
			// Entries are not trimmed, so a value such as "a, b" yields the second address with a
			// leading space.
			email_content_cfg.setToAddresses(Arrays.asList(mailContentConfguration.getCINotNull("emailToAddresses").getValue().split(",")));
			email_content_cfg.setContentType(mailContentConfguration.getCINotNull("emailContentType").getValue());

	        // Template, the body
	        String emailContentTmeplate = Files.readAllLines(Paths.get(mailContentConfguration.getCINotNull("emailContentTemplateFile").getValue()), 
	        										StandardCharsets.UTF_8).stream()
										 										   .collect(Collectors.joining(System.getProperty("line.separator")));
	        
			// Shut down the pool of a previous initialization before creating a new one
			if(this.emailNotifier != null)
				this.emailNotifier.shutdown();
			
			// MPI PDQ client and endpoint
			PdqV3ClientResource pdqV3ClientResource = (PdqV3ClientResource)this.handler().filter().resource("mpiPdqClient");
			this.mpiPDQEndpoint = pdqV3ClientResource.wse();

			// Create the notifier
			this.emailNotifier = new SamlArtifactEmailNotifier(pdqV3ClientResource, 
												samlArtifiactRetrieveClient, 
												email_content_cfg, 
												emailSender, 
												(Domain)this.handler().filter().resource("kvnrDomain"), 
												emailContentTmeplate, 
												this.handler().buildCfgHierarchyInfo(),
												this.handler().getAttrValInt("executorPoolSize", 3));

			// Parse the metadata we must handle
			this.xdsDocumentMetadaSelectors = new ArrayList<>();
			// Each child resource becomes one selector, kept in configuration order.
			ArrayList<CodeObject> xdsDocumentMetadaSelectorsResource = this.handler().filter().resource("xdsDocumentMetadataSelectors").getChilds();
	        for(CodeObject selectorResource : xdsDocumentMetadaSelectorsResource)
	        {
	        	XdsDocumentMetadaSelector xdsDocumentMetadaSelector = new XdsDocumentMetadaSelector();
	        	xdsDocumentMetadaSelector.parseSelector((SusiResource)selectorResource);
	        	this.xdsDocumentMetadaSelectors.add(xdsDocumentMetadaSelector);
	        }
	        
			// Comma separated list of association types
			this.associationTypes = Arrays.asList(this.handler().getAttrVal("associationTypes", "urn:ihe:iti:2007:AssociationType:APND").split(","));
		}
		catch(Exception e)
		{
			// Any failure in building the configuration surfaces as a CodeSystemException with the
			// cause attached.
			throw new CodeSystemException("An error happened when loading the Handler configuration", e);
		}
	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException 
	{
		try
		{
			// Send the Notification
			if("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b".equalsIgnoreCase(trans.data().soapAction().rqAction()))
			{
				// This handler can not be used during the Request phase!
				if(trans.isRequestPhase())
				{
					// The request phase has no response status yet, so the submission's outcome
					// cannot be known.
					trans.stl().warn("The Handler can not be used during the request phase.");
					return HandlerTerminationCondition.CONTINUE;
				}
				
				// Parse the status
				XdsStatusParser xdsStatusParser = new XdsStatusParser(trans.data().soapRspBodyRootElem(), trans.stl());
				// A failed submission is not an error for this handler; it just skips the
				// notification.
				if(!xdsStatusParser.success())
				{
					trans.stl().info("The message was not successfully processed, do nothing!");
					return HandlerTerminationCondition.CONTINUE;
				}
				
				// Parse the ProvideAndRegisterDocument message 
				XdsSubmitRqParser parser = new XdsSubmitRqParser(trans.data().soapRqBodyRootElem(), trans.stl());
				// Called before filterDocuments, which reads the association targets.
				parser.mapRelations();
				
				// identify the metadata that match the configuration
				List<XdsDoc> docs = filterDocuments(parser, this.xdsDocumentMetadaSelectors, this.associationTypes, trans.stl());

				// Check!
				if(docs.size() == 0)
				{
					// No selector matched, or every document was an association target or had no
					// uniqueId.
					trans.stl().info("The Document Metadata doesn't match the configured accepted Metadata, do nothing!");
					return HandlerTerminationCondition.CONTINUE;
				}
				
				// Check not more than ONE document must be sent
				if(docs.size() > 1)
					throw new Exception("The handler can process submission with only 1 document! Found " + docs.size());
				else
					trans.stl().info("The Document Metadata was matched against a configured entry, proceed with email notification!");
				
				XdsDoc document = docs.get(0);

				// Extract the patient id, domain, uniqueId
				String patientId 	= XdsDoc.T_PatId.getXValue(document).value();
				String root 		= null;
				String extension	= null;
				
				// Parses an escaped CX value: "P1^^^&amp;1.2.3&amp;ISO" unescapes to
				// "P1^^^&1.2.3&ISO". Splitting on ^ gives ["P1","","","&1.2.3&ISO"], and splitting
				// component 3 on & gives root "1.2.3". For a bare "P1", split drops the empty
				// parts, so components[3] throws; extension stays "P1" and root stays null.
				if(patientId != null && patientId.trim().length() > 0)
				{
					try
					{
						// HTML4 Unescape
						String[] components = StringEscapeUtils.unescapeHtml4(patientId).split("\\^");
	
						extension 			= components[0];
						root				= components[3].split("&")[1];
					}
					catch (Exception e)
					{
						/* Just sink it */
					}
				}
				
				// Log it
				trans.stl().info("PID extension extracted from document metadata: " + extension);
				trans.stl().info("PID root extracted from document metadata: " + root);

				// Checks
				if(extension == null)
					throw new SException(SExceptionInfo.PatientIdentifierIsNull, "NULL Patient ID", this.handler().buildCfgHierarchyInfo(), null);
				if(root == null)
					throw new SException(SExceptionInfo.PatientIdentifierDomainIsNull, "NULL Patient ID Domain", this.handler().buildCfgHierarchyInfo(), null);
				
				// Parse UniqueID
				String uniqueId = XdsDoc.T_UniqueID.getXValue(document).value();

				// Submit the email notification
				this.emailNotifier.submitNotification(
						SusiSoapSecurityTransaction.assertionElements4WSE(this.mpiPDQEndpoint, trans),
						IdentifierCreator.createIdentifier(root, extension), uniqueId);
			}
		}
		catch(Exception e)
		{
			// SExceptions keep their original info; any other exception becomes
			// IHE_XDSRepositoryError with its message and the configuration location.
			if(e instanceof SException)
				throw (SException)e;
			else
				throw new SException(
							SExceptionInfoXDS.IHE_XDSRepositoryError, 
							e.getMessage(), 
							this.handler().buildCfgHierarchyInfo(), 
							e);
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * 
	 * @param xdsSubmitRqParser
	 * @param xdsDocumentMetadaSelectors
	 * @param associationTypes
	 * @param stl
	 * @return
	 * @throws Exception
	 */
	public static List<XdsDoc> filterDocuments(
					XdsSubmitRqParser xdsSubmitRqParser, 
					List<XdsDocumentMetadaSelector> xdsDocumentMetadaSelectors,
					List<String> associationTypes, 
					STL stl) 
							throws Exception
	{
		List<XdsDoc> docs = new ArrayList<>();
		XdsDocumentMetadaSelector selectorFound = null;
		// With no selectors, all documents are returned as-is, skipping the association and
		// uniqueId checks; an empty but non-null list instead matches nothing.
		if(xdsDocumentMetadaSelectors != null)
		{
			// Keep only the associations of the configured types
			List<XdsAssoc> associations = xdsSubmitRqParser.getAssocs();
			// Keeps only associations whose type is configured; a relationType failure becomes an
			// IllegalArgumentException that escapes the stream and aborts filtering.
			associations = associations.stream()
					.filter(x -> {
						try
						{
							return associationTypes.contains(x.relationType());
						}
						catch(Exception e)
						{
							throw new IllegalArgumentException("The association type could not be parsed!", e);
						}
					})
					.collect(Collectors.toList());

			// loop documents
			for(XdsDoc document : xdsSubmitRqParser.getDocs())
			{
				String uniqueId = XdsDoc.T_UniqueID.getXValue(document).value();
				stl.info("Processing the Document: " + uniqueId);

				/**
				 * Check the association first: if the document is the target of an association
				 * just skip it!
				 */
				stl.info("Filtering...");
				// A document targeted by a kept association is skipped even when a selector would
				// match it.
				if(isAssociationTarget(associations, document))
				{
					stl.info("Document is a Target of an association, do nothing!");
					continue;
				}

				// Let's match the metadata against the filters and retrieve the matching one
				selectorFound = null;
				for(XdsDocumentMetadaSelector selector : xdsDocumentMetadaSelectors)
				{
					if(selector.match(document, stl))
					{
						selectorFound = selector; 
						break;
					}
					else
						stl.info(uniqueId + "- Selector Doesn't Match: " + selector);
				}
				
				// Check
				if(selectorFound != null)
				{
					stl.info(uniqueId + "- The Document Metadata was matched against a configured entry");
					stl.addContent(STLLevel.INFO, new STLContentString(selectorFound.toString(), "Match Filter"));
					
					// Let's get the Document UniqueId
					if(uniqueId == null)
					{
						stl.info(uniqueId + "- uniqueId is null, do nothing!");
						continue;
					}
					else
					{
						stl.info(uniqueId + "- uniqueId is NOT null, adding it to the filtered list!");
						docs.add(document);						
					}
				}
				else
				{
					stl.info(uniqueId + "- No Filter matched the processed Document!");
				}
			}
		}
		else
			docs = xdsSubmitRqParser.getDocs();
		
		return docs;
	}

	/**
	 * 
	 * @param associations
	 * @param doc
	 * @return
	 */
	private static boolean isAssociationTarget(List<XdsAssoc> associations, XdsDoc doc) 
	{
		// Returns false when either the list or the document is null.
		boolean ret = false;
		
		if(associations != null && doc != null)
		{
			// Matches by comparing the association target's id with the document's id; any one
			// match is enough.
			ret = associations.stream()
							  .filter(x -> x.getTarget() != null && x.getTarget().getId().equals(doc.getId()))
							  .findAny()
							  .isPresent();
		}
		
		return ret;
	}
}
