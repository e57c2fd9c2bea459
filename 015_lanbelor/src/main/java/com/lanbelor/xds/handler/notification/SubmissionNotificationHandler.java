/*
 * Sends patient notifications after a successful XDS submission. classLoaded reads the handler
 * configuration once: the flags, the date format, the PDQ client, the reference domain, one
 * NotificationManager per notification resource and the optional value resolvers. execute then
 * works only in the response phase of a submit. It takes the patient ID of the first submitted
 * document, looks up exactly one patient through PDQ, and builds template values from the
 * resolvers. It picks an email address and a phone number and hands them to every manager in
 * configuration order.
 */
package com.lanbelor.xds.handler.notification;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.susi.hl7.resolver.HL7V3ValueResolver;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a notification to the patient based on the XDS Submission document.
 * 
 * <br/><br/>
 * 
 * The handler performs the following steps :<br/>
 * <ol>
 * <li>construct a query using the XDS patient ID</li>
 * <li>queries PDQ for a patient based on the ID</li>
 * <li>get the phone number and email address</li>
 * <li>send a notification, according to the given notification configuration</li>
 * </ol>
 * 
 *
 */
public class SubmissionNotificationHandler extends XdsHandler {

	private PdqV3ClientResource pdqClient = null;

	private Domain referenceDomain = null;

	/**
	 * Resolvers keyed by their own getKey(); a later resolver with the same key replaces an
	 * earlier one. It stays null when no valuesMap resource exists, and execute then passes null
	 * template values.
	 */
	private Map<String, ValueResolverBase<?>> valuesMapConfig = null;

	private boolean errorIfMissingEmail = false;
	private boolean errorIfMissingPhone = false;

	private String dateFormat = null;

	/**
	 * Built in the order of the child resources of notificationConfiguration; execute calls the
	 * managers in that same order.
	 */
	private List<NotificationManager> notificationMangers = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		errorIfMissingEmail = handler().getAttrValBool("errorIfMissingEmail", false);
		errorIfMissingPhone = handler().getAttrValBool("errorIfMissingPhone", false);

		// A pattern for SimpleDateFormat, used to reformat values whose resolver sets isDate.
		dateFormat = handler().getAttrVal("dateFormat", "dd.MM.yyyy");

		pdqClient = (PdqV3ClientResource) handler().filter().resource("pdqClient");

		referenceDomain = (Domain) handler().filter().resource("referenceDomain");
		
		notificationMangers = new ArrayList<>();

		SusiResource notificationConfiguration = handler().filter().resource("notificationConfiguration");

		for (SusiResource notificationResource : notificationConfiguration.filter().resourceList().getList()) {
			notificationMangers.add(new NotificationManager(notificationResource));
		}
		
		// The false argument makes valuesMap optional, so a null result is handled below instead
		// of failing the load.
		SusiResource valuesMapResource = handler().filter().resource("valuesMap", false);
		
		if(valuesMapResource != null) {
			
			valuesMapConfig = new HashMap<>();
			
			// Only children that are ValueResolverBase instances are kept; any other child
			// resource is skipped silently.
			valuesMapResource.getChilds()
						.stream()
						.filter(ValueResolverBase.class::isInstance)
						.map(ValueResolverBase.class::cast)
						.forEach(x -> valuesMapConfig.put(x.getKey(), x));
			
		}

	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		// Other transaction types fall through to CONTINUE without doing anything.
		if (trans.isSubmitAction()) {
			if (trans.isRequestPhase()) {
				// In the request phase there is no response to check yet, so the handler only logs
				// and lets processing go on.
				trans.stl().critical("you are using the '" + getName() + "' handler in a request phase for a submit transaction - use the handler in the response phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			else {
				// Notifications go out only when the registry response reports success; a failed
				// submission leaves the chain untouched.
				if (!(new XdsStatusParser(trans.data().soapRspBodyRootElem(), trans.stl())).success()) {
					trans.stl().info("The message was not successfully processed, do nothing!");
					return HandlerTerminationCondition.CONTINUE;
				}
				
				trans.stl().info(CommandUtils.currentTime() + ": Parsing the Document");
				
				XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
				
				// Only the first document of the submission is used to find the patient.
				XdsDoc doc = submitRqParser.getDocs().get(0);
				
				trans.stl().info(CommandUtils.currentTime() + ": Found 1 Document");
				
				String xdsId = XdsDoc.T_PatId.read(doc, true).value();
				
				trans.stl().info(CommandUtils.currentTime() + ": Found Xds-ID: " + xdsId);
				
				trans.stl().info(CommandUtils.currentTime() + ": Querying for Patient with ID: " + xdsId);
				
				// Any lookup failure, including zero or several matches, reaches here as an
				// SException and stops this handler.
				PRPAIN201306UV02 response = queryPatient(xdsId, referenceDomain, trans);
				
				Patient patient = FindCandidatesResponseExtractor.extractPatient(response, 0);
				
				trans.stl().info(CommandUtils.currentTime() + ": Patient Found for ID: " + xdsId);
				
				Telecom telecom = PatientExtractor.extractTelecom(patient);
				
				trans.stl().info(CommandUtils.currentTime() + ": Extracting Parameters");
				
				Map<String,String> templateValues = null;
				
				if(valuesMapConfig != null) {
					
					templateValues = new HashMap<>();
					
					for(String key : valuesMapConfig.keySet()) {
						
						String value = null;
						
						ValueResolverBase<?> resolver = valuesMapConfig.get(key);
						
						if(resolver instanceof HL7V3ValueResolver) {
							
							// HL7 V3 resolvers read from the PDQ response rather than the
							// transaction data. Only the first of their values is used, and an
							// empty or null list leaves the value null.
							List<String> vals = ((HL7V3ValueResolver) resolver).resolveValueList(null, response, trans.stl());
							if(vals != null && vals.size() > 0) {								
								value = vals.get(0);
							}
							
						} else {
							// Other resolvers read from the transaction data.
							value = resolver.resolveValue(trans.data(), null, trans.stl());
						}
						
						trans.stl().info(CommandUtils.currentTime() + ": Extracted Value: " + value + " for Parameter : " + key);
						
						// Null values are left out of the map, so the managers see the key as
						// absent.
						if(value != null) {
							
							if(resolver.getAttrValBool("isDate", false)) {
								
								try {
									
									// The value is parsed as an HL7 timestamp and reformatted with
									// dateFormat, which defaults to dd.MM.yyyy. If parsing or
									// formatting fails, the raw value is kept and only a warning
									// is logged.
									Date date = CommonTS.fromHl7TSFormat(value);
									
									value = new SimpleDateFormat(dateFormat).format(date);
									
								}catch(Exception e) {
									trans.stl().warn(CommandUtils.currentTime() + ": Can not format value, " + value +", with format, " + dateFormat, e);
									
									trans.stl().info(CommandUtils.currentTime() + ": Using the original Value: " + value);
								}
								
							}
							
							templateValues.put(key, value);
							
						}
					}
					
				}
				
				
				String emailAddress;
				
				// The home email address is preferred, and the business address is used only when
				// no home address exists.
				emailAddress = telecom.getHomeEmail();
				
				if (emailAddress == null)
					emailAddress = telecom.getBusinessEmail();
				
				if(emailAddress == null) {
					trans.stl().info(CommandUtils.currentTime() + ": Email Address is NULL!!");
					
					// Without errorIfMissingEmail, a null address is still passed on to the
					// managers.
					if (errorIfMissingEmail)
						throw new SException(SExceptionInfoXDSNotification.XDS_UNABLE_TO_FIND_EMAIL, "Unable to find Email", handler().buildCfgHierarchyInfo());				
				}
				
				String phoneNumber;
				
				// Phone numbers follow the same rule: home first, then business, and null is
				// passed on unless errorIfMissingPhone is set.
				phoneNumber = telecom.getHomePhone();
				
				if (phoneNumber == null)
					phoneNumber = telecom.getBusinessPhone();
				
				if(phoneNumber == null) {
					
					trans.stl().info(CommandUtils.currentTime() + ": Phone Number is NULL!!");
					
					if (errorIfMissingPhone)
						throw new SException(SExceptionInfoXDSNotification.XDS_UNABLE_TO_FIND_PHONE, "Unable to find Phone Number", handler().buildCfgHierarchyInfo());
						
				}
				
				// Every manager receives the same contact data and template values, and an
				// exception from one stops the ones after it.
				for(NotificationManager manager : this.notificationMangers) {
					
					manager.sendNotifications(emailAddress, phoneNumber, templateValues, trans);
					
				}
				

			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Sends a PDQ find-candidates query for the given ID, scoped to the reference domain, with the
	 * QARA match algorithm. It returns the raw response.
	 */
	private PRPAIN201306UV02 queryPatient(String patientID, Domain referenceDomain, XdsTransactionInstance trans) throws SException {
		
		PRPAIN201306UV02 ret = null;
				
		try {
		
			if(patientID == null)
				throw new IllegalArgumentException("Patient ID Can not be NULL!");
			
			trans.stl().info(CommandUtils.currentTime() + ": Querying for Patient");
			
			// The patient ID string is split by PatIdImpl into root and extension to form the HL7
			// V3 identifier.
			PatIdImpl patId = new PatIdImpl(patientID);
			
			II queryIdentifier = IdentifierCreator.createIdentifier(patId.getRoot(), patId.getExtension());
						
			PdqV3Consumer consumer = this.pdqClient.createConsumer(trans);
			
			consumer.addId(queryIdentifier);
			
			consumer.setOtherIDsScopingOrganization(Arrays.asList(IdentifierCreator.createIdentifier(referenceDomain.domain(), null)));
			
			consumer.setMatchAlgorithm(PdqV3ClientResource.PDQAlgorithm.QARA.name());
			
			ret = consumer.findCandidatesQuerySend(consumer.findCandidatesQueryParse());
			
			// The match count is checked only when parseResponse reports true; otherwise the
			// response is returned without a count check.
			if(ResponseParser.parseResponse(ret, trans.stl())) {
				
				int count = FindCandidatesResponseExtractor.countPatient(ret);
				
				if(count == 0)
					throw new IllegalArgumentException("No Patient Found!");
				
				if(count > 1)
					throw new IllegalArgumentException("More Than ONE Patient Found!");
								
			}
						
			return ret;
			
		}catch(Exception e) {
			// Every failure, including a null ID and the count checks above, is wrapped into one
			// XDS_UNABLE_TO_FIND_PATIENT error.
			throw new SException(SExceptionInfoXDSNotification.XDS_UNABLE_TO_FIND_PATIENT, "Unable to Find Patient", handler().buildCfgHierarchyInfo(), e);
		}
				
	}

}
