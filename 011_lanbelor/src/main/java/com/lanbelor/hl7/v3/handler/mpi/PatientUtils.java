/*
 * Builds HL7 v3 patient messages and exchanges them with either a local PIX or a remote MPI
 * through PIX and PDQ consumer clients. Each query, insert, update, delete and merge helper
 * assembles a message with a creator, then hands a client call to callServer. callServer
 * optionally checks the message against the schema, runs the call, and turns thrown errors and
 * non-success acknowledgements into MPIIntegrationException. The local flag picks the match
 * algorithm, error info codes, receiver addressing and whether validation runs; local insert and
 * update failures are thrown, while MPI failures are returned to the caller. A patient can also be
 * rendered as an HL7 v2 PID segment string.
 */
package com.lanbelor.hl7.v3.handler.mpi;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.v25.message.ADT_A01;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.generalpurpose.utils.java.CheckedBiFunction;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.mapping.v3v2.segments.PIDConverter;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.DuplicatesResolvedCreator;
import com.lanbelor.hl7v3.messages.creators.RecordAddedCreator;
import com.lanbelor.hl7v3.messages.creators.RecordRevisedCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.FeedMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.DuplicatesResolvedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordNullifiedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.validator.HL7V3Validator;
import com.lanbelor.hl7v3.validator.ValidationReport;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.holders.AddressHolder;
import com.lanbelor.hl7v3.ws.holders.EntityNameHolder;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.translog.log.msg.STL;
import com.sun.xml.ws.client.ClientTransportException;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

public class PatientUtils
{
	/**
	 * Exception types that callServer treats as connection failures; it matches with isInstance,
	 * so subclasses also count. The list is filled once by the static block below.
	 */
	public final static List<Class<? extends Exception>> CONNECTION_EXCEPTIONS = new ArrayList<>();
	static
	{
		CONNECTION_EXCEPTIONS.add(ClientTransportException.class);
		CONNECTION_EXCEPTIONS.add(SocketException.class);
		CONNECTION_EXCEPTIONS.add(InterruptedIOException.class);
		CONNECTION_EXCEPTIONS.add(ProtocolException.class);
		CONNECTION_EXCEPTIONS.add(UnknownHostException.class);
		CONNECTION_EXCEPTIONS.add(UnknownServiceException.class);
		CONNECTION_EXCEPTIONS.add(SSLException.class);
	}
	/**
	 * HL7 acknowledgement codes for application and commit errors and rejects.
	 */
	protected static List<String> ERROR_CODES = Arrays.asList("AE", "AR", "CE", "CR");
	
	/**
	 * Returns null without contacting the server when consumer or id is null. The consumer is
	 * configured in place (id, then match algorithm) before the query is parsed from it, so those
	 * calls must come before findCandidatesQueryParse.
	 */
	public static PRPAIN201306UV02 queryById(PdqV3Consumer consumer, II id, boolean local, PIXMPIIntegrationConfiguration configuration) throws Exception
	{
		PRPAIN201306UV02 ret = null;
		if(consumer != null && id != null)
		{
			consumer.addId(id);
			consumer.setMatchAlgorithm(local ? configuration.getLocalPdsMatchAlgorithm() : configuration.getPdsMatchAlgorithm());
			PRPAIN201305UV02 query = consumer.findCandidatesQueryParse();
			
			// A local query uses the same info code for connection and transaction errors; only
			// MPI queries are schema-validated, and only when the configuration enables it.
			ret = 
				callServer
				(
						(client, request) -> client.findCandidatesQuerySend(request),
						consumer, 
						query, 
						"Forwarding The Patient to the " + (local ? "LOCAL PIX" : "MPI") + " failed.", 
						local ? SExceptionInfoLocalMPISync.LOCAL_MPI_INTEGRATION_FEED_PDQ_INFO : SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO,
						local ? SExceptionInfoLocalMPISync.LOCAL_MPI_INTEGRATION_FEED_PDQ_INFO : SExceptionInfoLocalMPISync.MPI_INTEGRATION_FEED_PDQ_INFO,
						!local && configuration.isOutgoingMPIXmlValidationEnabled()
				);
		}
		return ret;
	}
	
	/**
	 * Wraps queryById and returns the first patient of the response, so with errorIfManyFound
	 * false a response holding 3 patients yields the one at index 0.
	 */
	public static PRPAMT201310UV02Patient queryPatientById(PdqV3Consumer consumer, II id, boolean local, PIXMPIIntegrationConfiguration configuration, boolean errorIfNotFound, boolean errorIfManyFound) throws Exception
	{
		PRPAMT201310UV02Patient ret = null;
		PRPAIN201306UV02 response = queryById(consumer, id, local, configuration);
		
		if(response != null)
		{
			int count = FindCandidatesResponseExtractor.countPatient(response);
			if(errorIfManyFound && count > 1)
				throw new Exception("More Than 1 Patient Found " + (local ? "in the LOCAL PIX" : "in MPI") + "!");
			
			// ret stays null when queryById returned null, for example because consumer or id was
			// null.
			ret = FindCandidatesResponseExtractor.extractPatient(response, 0);
		}
		
		// With errorIfNotFound false a missing patient is reported as null instead of an
		// exception.
		if(errorIfNotFound && ret == null)
			throw new Exception("NO Patient Found " + (local ? "in the LOCAL PIX" : "in MPI") + "!");
		
		return ret;
	}
	
	/**
	 * Asks the PIX for the identifiers linked to id, restricted to returedDomain when one is
	 * given, and reports the response's success flag. Returns false for a null consumer, id or
	 * response.
	 */
	public static boolean isPatientPresent(PixV3Consumer consumer, II id, String returedDomain) throws Exception
	{
		boolean ret = false;
		
		if(consumer != null && id != null)
		{
			PixResponse response = consumer.getIdentifiersQuery(id, returedDomain != null ? Arrays.asList(IdentifierCreator.createIdentifier(returedDomain, null)) : null);
			
			if(response != null)
				ret = response.isSuccess();
		}
		
		return ret;
	}
	
	/**
	 * Sends a record-revised message carrying the patient. On success it returns null; an MPI
	 * failure is returned so the caller can continue, while a local failure is thrown.
	 */
	public static MPIIntegrationException updatePatient
	(
			PixV3Consumer pixConsumer, 
			PRPAMT201302UV02Patient patient, 
			String updateMode,
			boolean local,
			PIXMPIIntegrationConfiguration configuration, 
			SExceptionInfoMPISync transactionInfo
	) throws MPIIntegrationException
	{
		MPIIntegrationException ret = null;
		
		RecordRevisedCreator creator = new RecordRevisedCreator();
		// Sets sender, receiver and, for local updates, the reason code from updateMode before the
		// patient is attached.
		addMessageAttributes(updateMode, configuration, local, creator);
		// Relies on the creator's message already holding a first subject with a registration
		// event.
		creator.getMessage().getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().setPatient(patient);

		
		// callServer also throws on failed schema validation, so validation errors are caught here
		// and handled like send failures.
		try
		{
			callServer
			(
					(client, request) -> client.recordRevisedSend(request),
					pixConsumer, 
					creator.getMessage(),
					"Forwarding The Patient to the " + (local ? "LOCAL PIX" : "MPI") + " failed.",
					local ? SExceptionInfoLocalMPISync.LOCAL_MPI_INTEGRATION_UPDATE_INFO : SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO,
					transactionInfo,
					!local && configuration.isOutgoingMPIXmlValidationEnabled()
			);
		}
		catch(MPIIntegrationException e)
		{
			ret = e;
		}
		
		// A failed local write is rethrown so the caller stops; a failed MPI write is only
		// reported.
		if(local && ret != null)
			throw ret;
		
		return ret;
	}
	
	/**
	 * Same flow as updatePatient but with a record-added message and no reason code, since
	 * updateMode is passed as null.
	 */
	public static MPIIntegrationException insertPatient
	(
			PixV3Consumer pixConsumer, 
			PRPAMT201301UV02Patient patient,
			boolean local,
			PIXMPIIntegrationConfiguration configuration, 
			SExceptionInfoMPISync transactionInfo
			
	) throws MPIIntegrationException
	{
		MPIIntegrationException ret = null;
		
		RecordAddedCreator creator = new RecordAddedCreator();
		addMessageAttributes(null, configuration, local, creator);
		creator.getMessage().getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().setPatient(patient);

		try
		{
			callServer
			(
					(client, request) -> client.recordAddedSend(request),
					pixConsumer, 
					creator.getMessage(),
					"Forwarding The Patient to the " + (local ? "LOCAL PIX" : "MPI") + " failed.",
					local ? SExceptionInfoLocalMPISync.LOCAL_MPI_INTEGRATION_INSERT_INFO : SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO,
					transactionInfo,
					!local && configuration.isOutgoingMPIXmlValidationEnabled()
			);
		}
		catch(MPIIntegrationException e)
		{
			ret = e;
		}
		
		if(local && ret != null)
			throw ret;
		
		return ret;
	}

	/**
	 * Removes identifier from the MPI only when the local PIX no longer knows it; otherwise
	 * nothing is sent and null is returned.
	 */
	public static MPIIntegrationException deletePatient
	(
			PixV3Consumer localPixConsumer, 
			PixV3Consumer mpiPixConsumer, 
			II identifier, 
			STL stl, 
			PIXMPIIntegrationConfiguration configuration,
			SExceptionInfo transactionInfo
	) throws Exception
	{
		MPIIntegrationException ret = null;
		
		if(!isPatientPresent(localPixConsumer, identifier, null))
		{
			stl.info("PatientUtils.deletePatient: Patient has NO LOCAL Duplicate, Removing the CPID from the MPI.");
			
			// The configuration chooses between merging the identifier into a configured known
			// patient and sending a record-nullified message.
			if(configuration.isMergeMessageForDelete())
			{
				// Builds a merge where the configured known patient id survives and identifier is
				// passed as the id being merged away. Two provider organizations are added: one
				// with a null-flavored "NA" id, then the community domain.
				DuplicatesResolvedPatientCreator creator = new DuplicatesResolvedPatientCreator();
				creator.addPatientId(configuration.getMergeKnownPatientId());
				creator.addPersonName(new PN());
				creator.addProviderOrganization(BasicCreator.createNullID("NA"), null, null);
								
				II communityId = IdentifierCreator.createIdentifier(configuration.getCommunityDomain().domain(), null);
				creator.addProviderOrganization(communityId, configuration.getOrganizationName(), null);
				PRPAIN201304UV02 msg = mpiPixConsumer.duplicatesResolvedParse(creator.getPatient(), null, null, Arrays.asList(identifier));
				
				// A validation failure here is thrown to the caller, unlike the nullify branch
				// below where it is caught and returned.
				if(configuration.isOutgoingMPIXmlValidationEnabled())
					validate(msg);
				
				ret = sendMerge(mpiPixConsumer, msg, transactionInfo);
				
				if(ret != null)
					stl.info("PatientUtils.deletePatient: An Error happened when Deleting the CPID from the MPI.");
				else
					stl.info("PatientUtils.deletePatient: A CPID removed successfully from the MPI.");
			}
			else
			{
				// Any MPIIntegrationException from validation or sending in this branch is
				// returned, not thrown.
				try
				{
					RecordNullifiedPatientCreator creator = new RecordNullifiedPatientCreator();
					creator.addPatientId(identifier);
					creator.addPersonName(new PN());
					PRPAIN201303UV02 msg = mpiPixConsumer.recordNullifiedParse(creator.getPatient(), null, null, null);
					
					if(configuration.isOutgoingMPIXmlValidationEnabled())
						validate(msg);
					
					// Validation is turned off because the message was already checked just above
					// when enabled.
					callServer
					(
							(client, request) -> client.recordNullifiedSend(request),
							mpiPixConsumer, 
							msg, 
							"Patient Delete failed.", 
							SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO,  
							transactionInfo,
							false
					);
				}
				catch(MPIIntegrationException e)
				{
					ret = e;
				}
			}
		}
		//we should not remove the CPID from the MPI since it is in use by the local system...
		else
			stl.info("PatientUtils.deletePatient: Patient has LOCAL Duplicate, NO DELETE message sent to the MPI.");
		
		return ret;
	}
	
	/**
	 * Sends a duplicates-resolved message to the MPI and returns the failure as a value (null on
	 * success) instead of throwing. It does not validate the message.
	 */
	public static MPIIntegrationException sendMerge(PixV3Consumer pixConsumer, PRPAIN201304UV02 msg, SExceptionInfo transactionInfo)
	{
		MPIIntegrationException ret = null;
		
		try
		{
			callServer
			(
					(client, request) -> client.duplicatesResolvedSend(request),
					pixConsumer, 
					msg, 
					"Patient Merge failed.", 
					SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO, 
					transactionInfo,
					false
			);
		}
		catch(MPIIntegrationException e)
		{
			ret = e;
		}
		
		return ret;
	}

	/**
	 * Builds, but does not send, the MPI merge used for deletion, addressed with the non-local
	 * attributes. The known patient id survives and identifier is the merged id. If validation is
	 * enabled, an invalid message is thrown as MPIIntegrationException.
	 */
	public static PRPAIN201304UV02 createMergeForDeleteMessage(II identifier, PIXMPIIntegrationConfiguration configuration) throws Exception
	{
		DuplicatesResolvedCreator creator = new DuplicatesResolvedCreator();
		addMessageAttributes(null, configuration, false, creator);
		
		creator.addPatientId(configuration.getMergeKnownPatientId());
		creator.addPersonName(new PN());
		creator.addProviderOrganization(BasicCreator.createNullID("NA"), null, null);
		creator.addMegeId(identifier);
		
		if(configuration.isOutgoingMPIXmlValidationEnabled())
			validate(creator.getMessage());
		
		return creator.getMessage();
	}
	
	/**
	 * Fills in message routing. The sender comes from the configured sending device, with an
	 * organization only when one is configured.
	 */
	private static void addMessageAttributes
	(
			String updateMode, 
			PIXMPIIntegrationConfiguration configuration, 
			boolean local,
			FeedMessageCreator<?, ?> creator			
	)
	{
		if(configuration.getMpiPixClient().sendingDevice() != null)
		{
			II id = IdentifierCreator.createIdentifier(configuration.getMpiPixClient().sendingDevice().getRoot(), null);
			II organizationId = configuration.getMpiPixClient().senderOrganization() == null ? null : IdentifierCreator.createIdentifier(configuration.getMpiPixClient().senderOrganization().getRoot(), null);
			creator.setSender(id, organizationId);
		}
		
		// A local message is addressed back to the sender ids just read from the message itself,
		// so this step has to run after setSender.
		if(local)
		{
			creator.addReceiver(MessageExtractor.extractSenderID(creator.getMessage()), MessageExtractor.extractSenderOrganizationID(creator.getMessage()));
			
			if(updateMode != null)
				((FeedMessageCreator)creator).addControlActProcessReasonCode(CodeCreator.createCode(updateMode, CE.class));
		}
		else
		{
			// A remote message gets the configured receiver device, if any, plus the community
			// domain as both provider organization and custodian.
			if(configuration.getMpiPixClient().receiverDevice() != null)
				creator.addReceiver(IdentifierCreator.createIdentifier(configuration.getMpiPixClient().receiverDevice().getRoot(), null), configuration.getMpiPixClient().receiverOrganization() == null ? null : IdentifierCreator.createIdentifier(configuration.getMpiPixClient().receiverOrganization().getRoot(), null));
			
			II communityId = IdentifierCreator.createIdentifier(configuration.getCommunityDomain().domain(), null);
			creator.addProviderOrganization(communityId, configuration.getOrganizationName(), null);
			creator.addCustodian(communityId, configuration.getOrganizationName());
		}
	}
	
	/**
	 * Instantiates the creator class by reflection, so it needs an accessible no-argument
	 * constructor; any failure there is rethrown unchecked as RuntimeException. Then it copies
	 * attributes from patient and returns the built patient.
	 */
	public static <T extends Patient> T createPatient
	(
		Class<? extends PatientCreator<T>> clazz, 
		List<? extends II> ids, 
		List<? extends II> asOtherIds,
		Patient patient, 
		PIXMPIIntegrationConfiguration configuration, 
		boolean local
	) throws DataTypeException
	{
		PatientCreator<T> creator = null;
		
		try
		{
			creator = clazz.newInstance();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		setPatientAttributes(creator, ids, asOtherIds, patient, configuration, local);
		return creator.getPatient();
	}
	
	/**
	 * Does nothing if creator or patient is null. Every id in ids is added first, and the local
	 * flag then decides which attributes are copied.
	 */
	private static void setPatientAttributes
	(
		PatientCreator<?> creator, 
		List<? extends II> ids, 
		List<? extends II> asOtherIds, 
		Patient patient, 
		PIXMPIIntegrationConfiguration configuration, 
		boolean local
	) throws DataTypeException
	{
		if(creator != null && patient != null)
		{
			if(ids != null)
				ids.forEach(x -> creator.addPatientId(x));
			
			// For the local PIX only the update time, confidentiality codes and VIP code are
			// copied. For a revised record the person element is cleared, so no demographics go
			// with the local update.
			if(local)
			{
				creator.setPatientLastUpdateTime(patient.getEffectiveTime());
				
				if(patient.getConfidentialityCode().size() > 0)
					patient.getConfidentialityCode().forEach(x -> creator.addPatientConfidentialityCode(x));
				
				if(patient.getVeryImportantPersonCode() != null)
					creator.setPatientVIPCode(patient.getVeryImportantPersonCode());
				
				if(creator instanceof RecordRevisedPatientCreator)
					((RecordRevisedPatientCreator)creator).getPatient().setPatientPerson(null);
			}
			else
			{
				// Each other id is added together with a second identifier that keeps only its
				// root.
				if(asOtherIds != null)
					asOtherIds.forEach(x -> creator.addPersonOtherIDs(x, IdentifierCreator.createIdentifier(x.getRoot(), null), null, null));
				
				if(patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null)
				{
					CE gender = null;
					String genderCode = PatientExtractor.extractAdministrativeGenderCode(patient);
					
					// The code is first passed through the configured gender mapping. A mapped
					// value such as "NULLFLAVOR_UNK" becomes the null flavor "UNK"; any other
					// value becomes the code. When no gender code is found, null is passed to the
					// creator.
					if(genderCode != null)
					{
						gender = new CE();
						
						if(configuration.getGenderMapping() != null && configuration.getGenderMapping().containsKey(genderCode))
							genderCode = configuration.getGenderMapping().getOrDefault(genderCode, genderCode);
						
						if(genderCode.startsWith("NULLFLAVOR_"))
							gender.getNullFlavor().add(genderCode.replace("NULLFLAVOR_", ""));
						else
							gender.setCode(genderCode);
					}
					
					creator.setPersonAdministrativeGender(gender);
					String birthTime = PatientExtractor.extractHL7BirthTime(patient);
					
					if(birthTime != null)
						creator.setPersonBirthTime(new CommonTS(birthTime).getDateValue());
					
					EN name = null;
					
					// Picks the only name, otherwise the first one whose use includes "L",
					// otherwise the first name in the list.
					if(patient.getPatientPerson().getValue().getName() != null && patient.getPatientPerson().getValue().getName().size() > 0)
					{
						if(patient.getPatientPerson().getValue().getName().size() == 1)
							name = patient.getPatientPerson().getValue().getName().get(0);
						else
						{
							name = patient.getPatientPerson().getValue().getName().stream().filter(x -> x != null && x.getUse().contains("L")).findFirst().orElse(null);
							
							if(name == null)
								name = patient.getPatientPerson().getValue().getName().get(0);
						}
					}
					
					if(name != null)
					{
						EntityNameHolder holder = new EntityNameHolder(name);
						
						// Only the first family part and, if present, the first given part are
						// sent; a name without a family part adds nothing.
						if(holder.getFamily() != null && holder.getFamily().size() > 0)
							creator.addPersonName(holder.getFamily().get(0).getValue(), holder.getGiven() != null && holder.getGiven().size() > 0 ? holder.getGiven().get(0).getValue() : null, null, null);
					}
					
					AD address = null;
					
					// Address choice mirrors the name choice: the only address, else the first
					// with use "H", else the first.
					if(patient.getPatientPerson().getValue().getAddr() != null && patient.getPatientPerson().getValue().getAddr().size() > 0)
					{
						if(patient.getPatientPerson().getValue().getAddr().size() == 1)
							address = patient.getPatientPerson().getValue().getAddr().get(0);
						else
						{
							address = patient.getPatientPerson().getValue().getAddr().stream().filter(x -> x != null && x.getUse().contains("H")).findFirst().orElse(null);
							
							if(address == null)
								address = patient.getPatientPerson().getValue().getAddr().get(0);
						}
					}
					
					if(address != null)
					{
						AddressHolder holder = new AddressHolder(address);
						
						// An address is added only when it has a city; just street line, city and
						// postal code are carried over.
						if(holder != null && holder.getCity() != null)
							creator.addPersonAddress(holder.getStreetAddressLine(), holder.getCity(), null, holder.getPostalCode(), null);
					}
				}
				
				// Every MPI-bound patient gets the community domain as provider organization, even
				// without person data.
				creator.addProviderOrganization(IdentifierCreator.createIdentifier(configuration.getCommunityDomain().domain(), null), configuration.getOrganizationName(), null);
			}
		}
	}
	
	/**
	 * Returns null for a null patient. Otherwise it fills an empty PID segment taken from a v2.5
	 * ADT_A01 using the default mapper configuration. It encodes it with '|' as field separator
	 * and "^~\&" as component, repetition, escape and subcomponent characters.
	 */
	public static String toPID(Patient patient) throws MappingException, HL7Exception
	{
		String ret = null;
		
		if(patient != null)
		{
			Segment pid = new ADT_A01().getPID();
			PIDConverter.convertPID(pid, patient, AbstractMapper.getDefaultMapperConfiguration());
			ret = new PipeParser().doEncode(pid, new EncodingCharacters('|', "^~\\&"));
		}
		
		return ret;
	}
	
	/**
	 * Any exception, including one thrown by the validator itself, is rethrown as an
	 * MPIIntegrationException with the XML validation info and the report text in the message.
	 */
	public static void validate(Message message) throws MPIIntegrationException
	{
		try
		{
			ValidationReport report = HL7V3Validator.validate(message);
			
			if(!report.isValid())
			{
				throw new Exception
				(
					"The following elements are not valid against the HL7V3 schema.\n" + report.toString()
				);
			}
		}
		catch(Exception e)
		{
			throw new MPIIntegrationException(SExceptionInfoLocalMPISync.MPI_XML_VALIDATION_INFO, e.getMessage(), e, true);
		}
	}
	
	/**
	 * Returns null without any call when f or msg is null. Otherwise it validates if asked, runs
	 * the client call, and checks the acknowledgement of the response.
	 */
	public static <C extends V3Client, T extends Message, R extends ResponseMessage> R callServer
	(
		CheckedBiFunction<C, T, R> f,
		C client, 
		T msg, 
		String errorMessage, 
		SExceptionInfo connectionErrorInfo,
		SExceptionInfo transactionInfo,
		boolean validateMsg
	) throws MPIIntegrationException
	{
		R ret = null;
		
		if(f != null && msg != null)
		{
			if(validateMsg)
				validate(msg);
			
			try
			{
				ret = f.apply(client,  msg);
			}
			catch(Throwable e)
			{
				throw new MPIIntegrationException
				(
						transactionInfo, 
						errorMessage, 
						(
							CONNECTION_EXCEPTIONS.stream().filter(x -> x.isInstance(e)).findAny().isPresent() ? 
								new MPIIntegrationException(SExceptionInfoLocalMPISync.MPI_CONNECTION_INFO, "Unable to connect to Server", e) : 
								e
						), 
						true
				);
			}
			
			// A response whose acknowledgement is not successful is also thrown, with the error
			// details added to errorMessage and the acknowledgement details as cause.
			if(!AcknowledgementExtractor.isSuccess(ret))
			{
				throw new MPIIntegrationException
				(
						transactionInfo, 
						errorMessage + " with Error:" + AcknowledgementExtractor.extractErrorDetails(ret), 
						AcknowledgementExtractor.extractAcknowledgementDetails(ret, null, null),
						true
				);
			}
		}
		
		return ret;
	}		
}
