/*
 * Processes patient insert, update and merge SOAP requests during the request phase. It keeps
 * community identifiers in step between the local PIX/PDQ services and the remote MPI (the "ZPI"
 * in the log text), and answers each request with a generated acknowledgement. A merge that
 * carries only the configured merge-known id becomes a delete of its single replacement id. Other
 * requests go through these steps in order: decode the attached patients, query the local PDQ for
 * the current patient, query the remote PDQ by SSN, then revise community ids for insert/update or
 * reconcile donor and survivor ids for merge. Outcomes are passed to processUseCase, which stores
 * them, optionally builds a duplicates-resolved message to send or queue, and reports them to the
 * log.
 */
package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.SVNRValidator;
import com.lanbelor.hl7.v3.handler.HL7V3HandlerUtil;
import com.lanbelor.hl7.v3.handler.mpi.fq.MPIFQUtils;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.datatype.transformer.IITransformer;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.extractor.RecordRevisedExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.messages.creators.DuplicatesResolvedCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.BinaryDataEncoding;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientId;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientIdUpdateMode;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.TextMediaType;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.V3ClientResource;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.ListValue;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.StringValue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * The only instance state is the configuration built in classLoaded; everything else execute needs
 * is read from the transaction passed in, or from locals.
 */
public class PIXFeedMPIIntegrationHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

	/**
	 * Only these actions are handled. Any other action, or any call outside the request phase,
	 * returns CONTINUE without setting a SOAP response.
	 */
	private static List<HL7V3Action> RQ_SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PATIENT_INSERT,
			HL7V3Action.PATIENT_UPDATE, HL7V3Action.PATIENT_MERGE);

	/**
	 * Set once in classLoaded from handler() and read on every execute call without a null check,
	 * so classLoaded must have run before the first request.
	 */
	private PIXMPIIntegrationConfiguration configuration;

	@Override
	public void classLoaded() throws CodeSystemException {
		// The parent setup runs before handler() is read. A CodeSystemException from either step
		// propagates and leaves configuration unset.
		super.classLoaded();
		configuration = new PIXMPIIntegrationConfiguration(handler());
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

		// Resolved before the try block, so anything thrown while reading the action is not
		// wrapped into the MPI integration SException.
		HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
		try {

			if (trans.isRequestPhase() && RQ_SUPPORTED_ACTIONS.contains(action)) {

				Message msg = MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());
				Patient patient = PatientExtractor.extractPatient(msg);

				// The pseudo-merge test needs exactly one patient id, with non-null root and
				// extension, equal to the configured merge-known id. If that id is root R,
				// extension E, a merge carrying only R/E is deleted here; a merge with R/E plus a
				// second id takes the normal merge path further down.
				if (HL7V3Action.PATIENT_MERGE.equals(action) && patient != null && patient.getId() != null
						&& patient.getId().size() == 1 && patient.getId().get(0).getRoot() != null
						&& patient.getId().get(0).getExtension() != null
						&& patient.getId().get(0).getRoot().equals(configuration.getMergeKnownPatientId().getRoot())
						&& patient.getId().get(0).getExtension()
								.equals(configuration.getMergeKnownPatientId().getExtension())) {
					// this is a Pseudo PIX merge message, handled as a Delete
					trans.stl().info("PIXFeedIntegrationForward.forward: Deleting the Patient from ZPI");

					// The message is cast to PRPAIN201304UV02 because only a merge reaches this
					// point. The replacement id found here is the CPID that gets deleted.
					List<II> cpids = DuplicatesResolvedExtractor.extractReplacementIDs((PRPAIN201304UV02) msg);

					// A null or empty list, or more than one replacement id, aborts the request with a
					// generic exception, which is wrapped into an SException below.
					if (cpids == null || cpids.size() != 1)
						throw new Exception((cpids == null || cpids.isEmpty() ? "NO" : "MORE THAN ONE") + " CPID Found in the Merge Message");

					// The local PIX client (labelled "PATIENT DUPLICATE") and the MPI PIX client
					// both take part in the delete. A non-null result is an outcome reported
					// through ClientUtils.process rather than thrown, so the request is still
					// acknowledged normally.
					MPIIntegrationException transactionOutcome = PatientUtils.deletePatient(ClientUtils.createClient(
							(V3ClientResource) configuration.getLocalPixClient(), PixV3Consumer.class, trans,
							configuration.getDomainTypeMapping(), "PATIENT DUPLICATE"), ClientUtils.createClient(
									(V3ClientResource) configuration.getMpiPixClient(), PixV3Consumer.class, trans,
									configuration.getDomainTypeMapping()),
							cpids.get(0), trans.stl(), configuration,
							SExceptionInfoLocalMPISync.GENERIC_DELETE_INFO);
					
					if(transactionOutcome != null)
						ClientUtils.process(transactionOutcome, trans.stl());

					// Ends the pseudo-merge here, so none of the logging, identifier indexing or
					// synchronisation below runs for it.
					return defaultAck(trans, msg);
				}

				// The creation time is logged only when present; the action name is always logged.
				if (msg.getCreationTime() != null)
					trans.stl().addValue(
							new StringValue(STLTag.TAG_MessageDateTime, msg.getCreationTime().getValue()));
				trans.stl().addValue(new StringValue(STLTag.TAG_HV2MsgType, action.actionName));

				// The sender id's root and assigning authority name become the log organization.
				// With no sender id, the organization is left unset.
				II senderOid = MessageExtractor.extractSenderID(msg);

				if (senderOid != null)
					trans.stl().setOrganization(senderOid.getRoot(), senderOid.getAssigningAuthorityName());

				// Indexes the identifiers of the raw request message, before any ids are removed
				// further down.
				ClientUtils.indexIds(trans.stl(), trans.data().soapRqMessage(), configuration.getDomainTypeMapping());

				// Tags the log entry with the two fixed classification values shown.
				ListValue<String> TLTYP = new ListValue<>(STLTag.TAG_LogClassification, new ArrayList<>());
				TLTYP.value().add("PATIENT");
				TLTYP.value().add("NZ");
				trans.stl().addValue(TLTYP);

				// extract domain data once
				String regionalDomain = configuration.getRegionalDomain().domain();
				// The regional, community, SSN and interest domains are dereferenced directly and
				// must be configured. The BPKGH domain is optional and stays null when not
				// configured, which turns off the BPKGH handling below.
				String communityDomain = configuration.getCommunityDomain().domain();
				String ssnDomain = configuration.getSSNDomain().domain();
				String domainOfInterest = configuration.getDomainOfInterest().domain();
				String bPKGHDomain = configuration.getBPKGHDomain() != null ? configuration.getBPKGHDomain().domain()
						: null;

				// These PID strings start from the attached patients and some are recomputed
				// later. They are passed to processUseCase for the clearing-table entries.
				String oldPIDSegment = null;
				String newPIDSegment = null;
				String oldDonorPIDSegment = null;

				// extract updated patient
				trans.stl().info(
						"PIXFeedIntegrationForward.forward: Feed Successfully Processed in the LOCAL PIX: Preparing the ZPI Notification.");

				// Picks the first non-null id whose root equals any configured source domain.
				// Example: ids [null, root A, root S1 ext 7] with source domains {S1} give S1/7.
				// If none match, the feed fails with the patient's PID in the message.
				II localPID = patient.getId().stream()
						.filter(x -> x != null && x.getRoot() != null
								&& configuration.getSourceDomains().stream()
										.filter(y -> y.domain().equals(x.getRoot())).findAny().isPresent())
						.findFirst().orElse(null);

				if (localPID == null)
					throw new Exception(
							"The Patient Doesn't have a Source Identifier: \n" + PatientUtils.toPID(patient));

				// Keep only root and extension
				localPID = IdentifierCreator.createIdentifier(localPID.getRoot(), localPID.getExtension());

				// The trimmed source id is the key for the local PDQ query and the default
				// clearing-table patient id.
				trans.stl().info("PIXFeedIntegrationForward.forward: The Patient Source Identifier: "
						+ IITransformer.toCXFormat(localPID));

				// For the Merge Message, we should query the LOCAL PIX to
				// get the updated Survivor Patient
				PRPAMT201310UV02Patient updatedPatient = null;
				// Filled only from an attachment with status nullified. The merge branch reads its
				// grouped ids as the donor.
				PRPAMT201310UV02Patient oldDonorPatient = null;

				// Each Base64 text/xml attachment is decoded and unmarshalled as a PDQ patient.
				// Its status code picks its role: active is the updated patient, terminated is the
				// old patient, nullified is the old donor. Attachments with no status or another
				// status are ignored. If two attachments share a status, the later one wins.
				List<String> attachedText = MessageExtractor.extractAttachmentText(msg, BinaryDataEncoding.B_64,
						TextMediaType.TEXT_XML);
				if (attachedText != null) {
					for (String str : attachedText) {

						byte[] patientContent = Base64.decodeBase64(str);
						PRPAMT201310UV02Patient pat = (PRPAMT201310UV02Patient) MarshallerProvider
								.getPdqSupplierUnmarshaller().unmarshal(new ByteArrayInputStream(patientContent));

						if (pat.getStatusCode() != null) {

							// Ids are indexed for every attachment that has a status, including
							// unknown status codes that are then ignored.
							ClientUtils.indexPatientIds(trans.stl(), PatientExtractor.extractGroupedIDs(pat),
									configuration.getDomainTypeMapping());

							if ("active".equalsIgnoreCase(pat.getStatusCode().getCode())) {
								updatedPatient = pat;
								newPIDSegment = PatientUtils.toPID(updatedPatient);
								trans.stl().addContent(STLLevel.DEBUG,
										new STLContentByteArray(patientContent, "UPDATED Patient"));
								trans.stl().trace(
										"PIXFeedIntegrationForward.forward: Updated Patient PID: \n" + newPIDSegment);
							} else if ("terminated".equalsIgnoreCase(pat.getStatusCode().getCode())) {
								oldPIDSegment = PatientUtils.toPID(pat);
								trans.stl().addContent(STLLevel.DEBUG,
										new STLContentByteArray(patientContent, "OLD Patient"));
								trans.stl().trace("PIXFeedIntegrationForward.forward: Old Patient PID: \n" + oldPIDSegment);
							} else if ("nullified".equalsIgnoreCase(pat.getStatusCode().getCode())) {
								oldDonorPatient = pat;
								oldDonorPIDSegment = PatientUtils.toPID(oldDonorPatient);
								trans.stl().addContent(STLLevel.DEBUG,
										new STLContentByteArray(patientContent, "OLD DONOR Patient"));
								trans.stl().trace(
										"PIXFeedIntegrationForward.forward: Old Donor Patient PID: \n" + oldDonorPIDSegment);
							}
						}
					}
				}

				// Query the LOCAL PIX for the current version of the patient
				updatedPatient = PatientUtils.queryPatientById(ClientUtils.createClient((V3ClientResource) configuration.getLocalPdqClient(),
						PdqV3Consumer.class, trans, configuration.getDomainTypeMapping()), localPID, true,
						configuration, !action.equals(HL7V3Action.PATIENT_MERGE), true);

				// updatedPatient has just been replaced by the local PDQ result, so only the PID
				// strings survive from an active attachment. A null result aborts insert and
				// update. For a merge it is allowed and later reported as NZ_7.
				if (updatedPatient == null && (!action.equals(HL7V3Action.PATIENT_MERGE)))
					throw new Exception("Unable to extract the Updated Patient from the Incoming Message!");

				II ssn = null;
				II communityId = null;
				II identifierOnInterest = null;

				PRPAMT201310UV02Patient remotePatient = null;

				// Applicable: Scenario Forward
				List<AcknowledgementDetail> remoteQueryAckCodes = null;

				// Stays null when there is no SSN or no remote patient. The NZ_0 global-domain
				// check below is then skipped.
				List<II> remotePatientGroupedIds = null;
				II remoteCommunityId = null;

				// Based on the updated patient, extract the community id and
				// the SSN
				if (updatedPatient != null) {

					// Community id and SSN come from the grouped ids of the current local patient.
					// Without a current patient both stay null.
					List<II> updatedPatientIDs = PatientExtractor.extractGroupedIDs(updatedPatient);

					communityId = HL7V3HandlerUtil.extractId(updatedPatientIDs, communityDomain, "CommunityId", false,
							true);

					ssn = HL7V3HandlerUtil.extractId(updatedPatientIDs, ssnDomain, "SSN", false, true);

					// Ids in the regional domain are dropped from the patient's own id list, so
					// they are left out of every message and PID built from updatedPatient later.
					if (regionalDomain != null)
						updatedPatient.getId().removeIf(ii -> regionalDomain.equals(ii.getRoot()));

					// The remote query is keyed on the SSN alone. Without an SSN, remotePatient,
					// identifierOnInterest and the remote ack codes stay null.
					if (ssn != null) {

						trans.stl().info("PIXFeedIntegrationForward.forward: Patient SSN:" + IITransformer.toCXFormat(ssn));

						trans.stl().info(
								"PIXFeedIntegrationForward.forward: Query the ZPI for the Identifier Of Interest");

						// A failure of this query is recorded through ClientUtils.process, and the
						// request is acknowledged at once with no local or remote change.
						PRPAIN201306UV02 remoteResponse = null;

						try {
							remoteResponse = PatientUtils.queryById(ClientUtils.createClient((V3ClientResource) configuration.getMpiPdqClient(),
									PdqV3Consumer.class, trans, configuration.getDomainTypeMapping()),
									IdentifierCreator.createIdentifier(ssn.getRoot(), ssn.getExtension()), false,
									configuration);

						} catch (MPIIntegrationException e) {
							ClientUtils.process(e, trans.stl());
							return defaultAck(trans, msg);
						}

						// Any failure while extracting the response is swallowed. The patient and
						// ack codes then stay null, and the case is handled as "no remote
						// patient".
						try {

							// Only the first candidate (index 0) in the response is used.
							remotePatient = FindCandidatesResponseExtractor.extractPatient(remoteResponse, 0);
							remoteQueryAckCodes = AcknowledgementExtractor
									.extractAcknowledgementDetails(remoteResponse.getAcknowledgement(), null, null);
						} catch (Exception e) {
							// could not extract
						}

						if (remotePatient != null) {

							remotePatientGroupedIds = PatientExtractor.extractGroupedIDs(remotePatient);

							identifierOnInterest = HL7V3HandlerUtil.extractId(remotePatientGroupedIds, domainOfInterest,
									"Identifier Of Interest", true, true);

							if (remotePatientGroupedIds != null) {

								remoteCommunityId = HL7V3HandlerUtil.extractId(remotePatientGroupedIds, communityDomain,
										"remoteCommunityId", false, true);

								// If there is a local community id but no usable remote one, the
								// local id is removed and communityId cleared. An insert/update
								// then takes the record-added path and sends an id to the MPI,
								// reusing remoteCommunityId if it is non-null or else generating
								// one.
								if (communityId != null && communityId.getExtension() != null
										&& (remoteCommunityId == null || remoteCommunityId.getExtension() == null)) {

									// The ZPI Patient doesn't have a Community
									// ID, the LOCAL one should be fed to it.
									trans.stl().info(
											"PIXFeedIntegrationForward.forward: Patient Remote Community Id is NULL, the LOCAL One is "
													+ communityId.getExtension()
													+ " --> Feeding the Community ID to the MPI.");

									// Remove the local community ID and treat
									// it as null, which results in a record
									// add towards the end point
									updatedPatient.getId().removeIf(x -> communityDomain.equals(x.getRoot()));
									// From here on, the insert/update and merge branches treat
									// this patient as having no community id.
									communityId = null;
								}

								// A remote BPKGH id is copied onto the local patient only when no
								// local id already has the same root. An existing local value is
								// never overwritten.
								if (bPKGHDomain != null) {

									trans.stl().info(
											"PIXFeedIntegrationForward.forward: bPKGHDomain not null, extracting ID from domain: "
													+ bPKGHDomain);

									II remoteBPKGH = HL7V3HandlerUtil.extractId(remotePatientGroupedIds, bPKGHDomain,
											"remoteBPKGH", false, true);

									// if there's a BPKGH from the MPI that's
									// not present in the Patient Identifiers
									// add it to the patient Ids
									if (remoteBPKGH != null && updatedPatient.getId().stream()
											.noneMatch(x -> remoteBPKGH.getRoot().equals(x.getRoot()))) {
										trans.stl().info(
												"PIXFeedIntegrationForward.forward: Adding BPKGH to patient Identifiers");
										updatedPatient.getId().add(remoteBPKGH);
									}
								}
							}
						}

						trans.stl().info(
								"PIXFeedIntegrationForward.forward: Patient Identifier Of Interest From ZPI : "
										+ IITransformer.toCXFormat(identifierOnInterest));
					}

				}

				// Only MPIBlockingException is caught here; everything else reaches the outer
				// catch. First, when a remote patient lacks any id whose root matches the global
				// domain (compared ignoring case), NZ_0 is recorded without forwarding, and
				// processing goes on into the branches below.
				try {

					// In case we have patients without the global domain id
					if (remotePatientGroupedIds != null && configuration.getGlobalPatientDomain() != null
							&& !remotePatientGroupedIds.stream().filter(
									x -> configuration.getGlobalPatientDomain().domain().equalsIgnoreCase(x.getRoot()))
									.findAny().isPresent())
						processUseCase(Arrays.asList(new MPIIntegrationException(SExceptionInfoMPISync.NZ_0,
								"Remote Patient doesn't have an identifier in the following domain: "
										+ configuration.getGlobalPatientDomain(),
								remoteQueryAckCodes, true)),
								trans, msg, configuration, oldPIDSegment, newPIDSegment, oldDonorPIDSegment, null,
								localPID, null, false, null);

					// 2- Forward Logic
					// for patient insert and update
					if (action.equals(HL7V3Action.PATIENT_INSERT) || action.equals(HL7V3Action.PATIENT_UPDATE)) {

						// Remove those Ids with a N UpdateMode
						patient.getId().removeIf(x -> x instanceof PRPAMT201302UV02PatientId
								&& PRPAMT201302UV02PatientIdUpdateMode.N
										.equals(((PRPAMT201302UV02PatientId) x).getUpdateMode()));

						// The SSN format check runs only when enabled. With community id and SSN
						// both null: acknowledge only. No community id and no remote patient:
						// NZ_1. No community id with a remote patient: record added. A community
						// id with no remote patient: local removal (NZ_3 or NZ_4). A community id
						// with a remote patient: NZ_5 or NZ_6 revise. The N-mode removal above
						// changes only the request patient.
						if (ssn != null && configuration.isSsnValidationEnabled() && !SVNRValidator.checkSsnNumber(ssn.getExtension()))
							throw new Exception("The SSN doesn't have the appropriate Format.");

						// Check the CommunityId first
						if (communityId == null) {

							// From now CHECK SSN
							if (ssn == null) {

								trans.stl().info(
										"PIXFeedIntegrationForward.forward: CommunityId and SSN are NULL, do nothing.");
								// Nothing is stored or forwarded in this case; it is the normal
								// acknowledgement.
								return defaultAck(trans, msg);
							}
							// SSN is not NULL

							trans.stl().info(
									"PIXFeedIntegrationForward.forward: Query the ZPI for the Identifier Of Interest");

							if (remotePatient == null) {
								// NZ_1 is stored with fqForward false, so no duplicates-resolved
								// message is built and the local patient stays unchanged.
								processUseCase(
										Arrays.asList(
												new MPIIntegrationException(SExceptionInfoMPISync.NZ_1,
														"NO ZPI Patient found for the following SSN:"
																+ IITransformer.toCXFormat(ssn),
														remoteQueryAckCodes)),
										trans, msg, configuration, oldPIDSegment, newPIDSegment, oldDonorPIDSegment,
										null, localPID, null, false, null);
							}

							else {
								trans.stl().info(
										"PIXFeedIntegrationForward.forward: Forwarding a Record Added Message to the ZPI");
								// Do Forward
								// 1- Encrypt the Identifier Of interest
								// 2- Send Message
								// 3- Do the Local PIX Update
								if (remoteCommunityId != null) {
									// reuse the existing remote community id
									communityId = remoteCommunityId;
								} else {
									// here we should generate a community Id
									String communityIdValue = EncryptionUtil.encode(
											identifierOnInterest.getExtension(), configuration.isHashCPid(),
											configuration.isEncryptCPid(), configuration.getEncryptionKey());
									// An existing remote community id is reused. Otherwise one is
									// derived from the interest identifier's extension by
									// EncryptionUtil.encode, using the hash and encrypt flags and
									// the configured key.
									communityId = IdentifierCreator.createIdentifier(communityDomain, communityIdValue);
								}
								// The record-added patient carries the chosen community id and the
								// SSN together with the current local data.
								PRPAMT201301UV02Patient communityPatient = PatientUtils
										.createPatient(RecordAddedPatientCreator.class,
												Arrays.asList(communityId), Arrays.asList(ssn),
												updatedPatient, configuration, false);

								// insertPatient returns a failure as a value instead of throwing.
								// The local PIX update below runs either way, so the local patient
								// receives the community id even when the MPI insert failed.
								MPIIntegrationException transactionOutcome = PatientUtils.insertPatient(
										ClientUtils.createClient((V3ClientResource) configuration.getMpiPixClient(), PixV3Consumer.class,
												trans, configuration.getDomainTypeMapping()),
										communityPatient, false, configuration, SExceptionInfoMPISync.NZ_2);

								// 3- Do the Local PIX Update
								// Add the CommunityId to the updatedPatient
								updatedPatient.getId().add(communityId);

								// Set the New Patient PID: New Data + NEW
								// CommunityId
								newPIDSegment = PatientUtils.toPID(updatedPatient);

								// The community id was added before the PID string was recomputed,
								// so a stored failure shows the new id in its new PID.
								if (transactionOutcome != null) {
									trans.stl().info(
											"PIXFeedIntegrationForward.forward: A problem happened when forwarding the Patient to the ZPI.");

									trans.stl().info(
											"PIXFeedIntegrationForward.forward: Adding the error related informations to the clearing table.");

									processUseCase(Arrays.asList(transactionOutcome), trans, msg, configuration,
											oldPIDSegment, newPIDSegment, oldDonorPIDSegment, null, localPID, null,
											false, null);
								} else {
									trans.stl().info(
											"PIXFeedIntegrationForward.forward: The Patient was successfully Forwarded to the ZPI.");
								}

								trans.stl().info(
										"PIXFeedIntegrationForward.forward: Updating the LOCAL PIX with the new Patient CommunityId.");

								// The revised local patient carries the full id list, now
								// including the community id. It is sent with OVERLAY mode.
								PRPAMT201302UV02Patient updatedLocalPatient = PatientUtils
										.createPatient(RecordRevisedPatientCreator.class,
												updatedPatient.getId(), null, updatedPatient, configuration, true);

								PatientUtils.updatePatient(ClientUtils.createClient((V3ClientResource) configuration.getLocalPixClient(),
										PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
										updatedLocalPatient, "OVERLAY", true, configuration, SExceptionInfoMPISync.NZ_2);

								trans.stl().info(
										"PIXFeedIntegrationForward.forward: The Patient was successfully Updated in the LOCAL PIX.");
							}

						} else {
							trans.stl().info(
									"PIXFeedIntegrationForward.forward: The Patient has already a CommunityId.");

							// Reached both when there is no SSN and when the SSN found no remote
							// patient; the log text is the same for both.
							if (remotePatient == null) {
								trans.stl().info(
										"PIXFeedIntegrationForward.forward: Patient SSN is NULL. Removing the CommunityId/BPK-GH, locally, from the Patient data.");

								// The PDQ-type patient is turned into a PIX-manager patient by
								// marshalling it and unmarshalling the result. Removing ids from
								// the converted patient leaves updatedPatient and communityId
								// untouched.
								PRPAMT201302UV02Patient localPatient = (PRPAMT201302UV02Patient) MarshallingUtils.convert(
										updatedPatient, MarshallerProvider.getPdqSupplierMarshaller(),
										MarshallerProvider.getPixManagerUnmarshaller(), PRPAMT201302UV02Patient.class);

								localPatient.getId().removeIf(ii -> communityDomain.equals(ii.getRoot()));

								if (bPKGHDomain != null)
									localPatient.getId().removeIf(ii -> bPKGHDomain.equals(ii.getRoot()));

								// Set the New Patient PID:
								// - New Data
								// - CommunityId removed
								newPIDSegment = PatientUtils.toPID(localPatient);

								PRPAMT201302UV02Patient updatedLocalPatient = PatientUtils
										.createPatient(RecordRevisedPatientCreator.class,
												localPatient.getId(), null, localPatient, configuration, true);

								// This local update uses UPDATE mode instead of OVERLAY. Its
								// use-case code depends on whether an SSN was found.
								PatientUtils.updatePatient(ClientUtils.createClient((V3ClientResource) configuration.getLocalPixClient(),
										PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
										updatedLocalPatient, "UPDATE", true, configuration,
										ssn == null ? SExceptionInfoMPISync.NZ_3 : SExceptionInfoMPISync.NZ_4);

								// The removed community id is reported next, as both survivor and
								// replaced id, with fqForward true and a matching delete use case.
								// In automatic mode that id can then be deleted after any XDS/KBS
								// forwarding.
								trans.stl().info(
										"PIXFeedIntegrationForward.forward: The Patient CommunityId was successfully Removed in the LOCAL PIX.");

								// Report the removal of the CommunityId
								processUseCase(ssn == null
										? Arrays
												.asList(new MPIIntegrationException(SExceptionInfoMPISync.NZ_3,
														"Patient whose Community ID is "
																+ IITransformer.toCXFormat(communityId)
																+ " Doesn't have a SSNr",
														remoteQueryAckCodes))
										: Arrays.asList(new MPIIntegrationException(SExceptionInfoMPISync.NZ_4,
												"Patient whose Community ID is "
														+ IITransformer.toCXFormat(communityId) + " and whose SSNr is "
														+ IITransformer.toCXFormat(ssn)
														+ " Doesn't reference any Patient in the ZPI!",
												remoteQueryAckCodes)),
										trans, msg, configuration, oldPIDSegment, newPIDSegment, oldDonorPIDSegment,
										communityId, localPID, null, true,
										ssn == null ? SExceptionInfoMPISync.NZ_3_RE : SExceptionInfoMPISync.NZ_4_RE);

							} else {
								// there's indeed a ZPI patient
								String newCommunityId = EncryptionUtil.encode(identifierOnInterest.getExtension(),
										configuration.isHashCPid(), configuration.isEncryptCPid(),
										configuration.getEncryptionKey());
								// The id computed from the remote interest identifier is compared
								// exactly with the stored extension. If encode yields "X1" and the
								// local extension is "X1", this is the NZ_5 path; any other value
								// gives NZ_6.
								String oldCommunityId = communityId.getExtension();
								
								

								if (!newCommunityId.equals(oldCommunityId)) {
									trans.stl().info(
											"PIXFeedIntegrationForward.forward: Patient Identifier Of Interest Changed. "
													+ "Updating the ZPI with the OLD CommunityId.");

									// Update on ZPI with the OLD communityID
									PRPAMT201302UV02Patient communityPatient = PatientUtils
											.createPatient(RecordRevisedPatientCreator.class,
													Arrays.asList(IdentifierCreator
															.createIdentifier(communityDomain, oldCommunityId)),
													Arrays.asList(ssn), updatedPatient,
													configuration, false);

									// But Set the New Patient PID: New Data +
									// NEW CommunityId
									String remoteCommunityIdValue = remoteCommunityId.getExtension();
									// The MPI is revised with the old community id, but the local
									// community-domain ids are rewritten to the remote patient's
									// community id extension, not to newCommunityId. The PID
									// string then reflects that value.
									updatedPatient.getId().stream()
											.filter(x -> communityDomain.equals(x.getRoot())).forEach(
													x -> x.setExtension(remoteCommunityIdValue));
									newPIDSegment = PatientUtils.toPID(updatedPatient);

									// Update the LOCAL PIX with with the NEW
									// communityID
									PRPAMT201302UV02Patient updatedLocalPatient = PatientUtils
											.createPatient(RecordRevisedPatientCreator.class,
													updatedPatient.getId(), null, updatedPatient, configuration, true);

									// Starts as an ArrayList holding the NZ_6 record. A failed MPI
									// update is appended, and both entries are stored by one
									// processUseCase call.
									List<MPIIntegrationException> transactionInfos = new ArrayList<>();
									transactionInfos
											.add(new MPIIntegrationException(SExceptionInfoMPISync.NZ_6,
													"Patient Identifier Of Interest Changed From " + oldCommunityId
															+ " TO " + newCommunityId,
													remoteQueryAckCodes));

									// The failure code passed here (NZ_6_FE) is the one reused for
									// the local update below.
									MPIIntegrationException transactionOutcome = PatientUtils.updatePatient(
											ClientUtils.createClient((V3ClientResource) configuration.getMpiPixClient(),
													PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
											communityPatient, null, false, configuration,
											SExceptionInfoMPISync.NZ_6_FE);

									if (transactionOutcome != null) {
										trans.stl().info(
												"PIXFeedIntegrationForward.forward: A problem happened when forwarding the Patient to the ZPI.");
										transactionInfos.add(transactionOutcome);
									} else {
										trans.stl().info(
												"PIXFeedIntegrationForward.forward: The Patient was successfully Updated"
														+ " in the ZPI.");
									}

									// Uses the overload with separate ids: the remote community id
									// is the survivor and the old local community id is the
									// replaced id. No delete is requested.
									processUseCase(transactionInfos, trans, msg, configuration, oldPIDSegment,
											newPIDSegment, oldDonorPIDSegment, remoteCommunityId,
											IdentifierCreator.createIdentifier(communityDomain, oldCommunityId), localPID, null, true, null);

									trans.stl().info(
											"PIXFeedIntegrationForward.forward: Patient Identifier Of Interest Changed. "
													+ "Updating the LOCAL PIX with the new CommunityId.");

									// The local update runs after the outcomes have been stored
									// and possibly forwarded, whether or not the MPI update
									// failed.
									PatientUtils.updatePatient(
											ClientUtils.createClient((V3ClientResource) configuration.getLocalPixClient(),
													PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
											updatedLocalPatient, "OVERLAY", true, configuration,
											SExceptionInfoMPISync.NZ_6_FE);

									trans.stl().info(
											"PIXFeedIntegrationForward.forward: The Patient was successfully Updated in"
													+ " the LOCAL PIX.");

								} else {

									trans.stl().info(
											"PIXFeedIntegrationForward.forward: Patient Identifier Of Interest remained "
													+ "the same. Updating the ZPI with the new Patient Data.");

									// Same community id: only the patient data is revised in the
									// MPI. A failure is stored with fqForward false, and the local
									// PIX is left unchanged on this path.
									PRPAMT201302UV02Patient communityPatient = PatientUtils
											.createPatient(RecordRevisedPatientCreator.class,
													Arrays.asList(communityId), Arrays.asList(ssn), updatedPatient,
													configuration, false);

									MPIIntegrationException transactionOutcome = PatientUtils.updatePatient(
											ClientUtils.createClient((V3ClientResource) configuration.getMpiPixClient(),
													PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
											communityPatient, null, false, configuration, SExceptionInfoMPISync.NZ_5);
									if (transactionOutcome != null) {

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: A problem happened when forwarding the Patient to the ZPI.");

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: Adding the error related informations to the clearing table.");

										processUseCase(Arrays.asList(transactionOutcome), trans, msg, configuration,
												oldPIDSegment, newPIDSegment, oldDonorPIDSegment, null, localPID, null,
												false, null);

									} else
										trans.stl().info(
												"PIXFeedIntegrationForward.forward: The Patient was successfully Updated in the ZPI.");
								}
							}
						}
					}
					// for patient merge
					if (action.equals(HL7V3Action.PATIENT_MERGE)) {

						// The donor comes only from a nullified attachment. If no attachment had
						// that status, the extractor receives null.
						List<II> donorIds = PatientExtractor.extractGroupedIDs(oldDonorPatient);

						II donorCommunityId = HL7V3HandlerUtil.extractId(donorIds, communityDomain, "Donor CommunityId",
								false, true);

						// A donor without a community id needs no MPI action, so the merge is just
						// acknowledged.
						if (donorCommunityId == null) {

							trans.stl().info(
									"PIXFeedIntegrationForward.forward: Donor Community Id is NULL, do Nothing!.");
							return defaultAck(trans, msg);
						}

						trans.stl().info("PIXFeedIntegrationForward.forward: Donor Community Id : "
								+ IITransformer.toCXFormat(donorCommunityId));

						// Uses the same source-domain rule as the survivor's local id, applied to
						// the donor's grouped ids.
						II donorLocalId = donorIds.stream()
								.filter(x -> x != null && x.getRoot() != null
										&& configuration.getSourceDomains().stream()
												.filter(y -> y.domain().equals(x.getRoot())).findAny().isPresent())
								.findFirst().orElse(null);

						if (donorLocalId == null)
							throw new Exception("The Donor Patient has no Source Identifier!");

						trans.stl().info(
								"PIXFeedIntegrationForward.forward: Donor Local Id : " + IITransformer.toCXFormat(donorLocalId));

						// If the donor still exists in the local PIX, the merge is acknowledged
						// without any change. Only a donor that is gone leads to the cases below.
						trans.stl().info(
								"PIXFeedIntegrationForward.forward: Query the LOCAL PIX to get latest version of the Donor patient data.");

						// Should Query the LOCAL PIX In order to know if the
						// DONOR still exists.
						if (PatientUtils.isPatientPresent(
								ClientUtils.createClient((V3ClientResource) configuration.getLocalPixClient(), PixV3Consumer.class, trans,
										configuration.getDomainTypeMapping(), "LOCAL DONOR"),
								donorLocalId, null)) {

							trans.stl().info(
									"PIXFeedIntegrationForward.forward: Donor was NOT deleted from the LOCAL PIX. Do NOTHING.");

							return defaultAck(trans, msg);

						} else {

							trans.stl().info(
									"PIXFeedIntegrationForward.forward: The Donor Patient was Deleted from LOCAL PIX. "
											+ "Forwarding Detail to the ZPI.");

							// With no current survivor, NZ_7 is stored with a bare "PID|" as the
							// new PID and the donor's local id as the patient id. The donor
							// community id is forwarded and can then be deleted under NZ_7_RE.
							if (updatedPatient == null) {
								processUseCase(Arrays.asList(
										new MPIIntegrationException(SExceptionInfoMPISync.NZ_7,
												"The Survivor Patient doesn't exist in the LOCAL PIX", remoteQueryAckCodes)),
										trans, msg, configuration, oldPIDSegment,
										"PID|", // Survivor was deleted in this
												// case
										oldDonorPIDSegment, donorCommunityId, donorLocalId, null, true,
										SExceptionInfoMPISync.NZ_7_RE);

							} else {

								trans.stl().info("PIXFeedIntegrationForward.forward: Survivor Community Id : "
										+ IITransformer.toCXFormat(communityId));

								if (communityId != null) {

									// The community ids are compared ignoring case. NZ_10, with
									// equal ids, passes the donor's local id as the merge id and
									// requests no delete. NZ_12, with different ids, forwards the
									// donor community id and may delete it under NZ_12_RE.
									if (donorCommunityId.getExtension().equalsIgnoreCase(communityId.getExtension())) {

										processUseCase(
												Arrays.asList(
														new MPIIntegrationException(SExceptionInfoMPISync.NZ_10,
																"Local Patient Merge, with similar community Ids"
																		+ IITransformer.toCXFormat(communityId),
																remoteQueryAckCodes)),
												trans, msg, configuration, oldPIDSegment, newPIDSegment,
												oldDonorPIDSegment, communityId, localPID, donorLocalId, true, null);
									} else {

										processUseCase(
												Arrays.asList(new MPIIntegrationException(SExceptionInfoMPISync.NZ_12,
														"Local Patient Merge, with different community Ids, donor's Community Id:"
																+ IITransformer.toCXFormat(donorCommunityId)
																+ ", survivor's Community Id:"
																+ IITransformer.toCXFormat(communityId),
														remoteQueryAckCodes)),
												trans, msg, configuration, oldPIDSegment, newPIDSegment,
												oldDonorPIDSegment, donorCommunityId, donorLocalId, null, true,
												SExceptionInfoMPISync.NZ_12_RE);
									}

								} else {
									// The survivor has no CommunityId: merge
									// and forward

									String survivorIdentifierOnInterest = EncryptionUtil.encode(
											identifierOnInterest != null ? identifierOnInterest.getExtension() : null,
											configuration.isHashCPid(), configuration.isEncryptCPid(),
											configuration.getEncryptionKey());

									// The survivor's interest id is encoded from a null extension
									// when no remote patient was found. The donor's MPI record is
									// reused only when the encoded value equals the donor
									// community id, ignoring case.
									if (survivorIdentifierOnInterest != null && survivorIdentifierOnInterest
											.equalsIgnoreCase(donorCommunityId.getExtension())) {

										// The donor's own SSN, not the survivor's, goes into the
										// revised MPI record under the donor community id.
										II donorSSN = HL7V3HandlerUtil.extractId(donorIds, ssnDomain, "Donor SSN", false,
												true);

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: The Donor SSN : " + IITransformer.toCXFormat(donorSSN));

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: The Donor CommunityId and the "
														+ "Identifier Of Interest matchs. Updating the Donor with the Survivor Data "
														+ "in the ZPI.");

										PRPAMT201302UV02Patient communityPatient = PatientUtils
												.createPatient(RecordRevisedPatientCreator.class,
														Arrays.asList(IdentifierCreator.createIdentifier(communityDomain,
																donorCommunityId.getExtension())),
														Arrays.asList(donorSSN), updatedPatient,
														configuration, false);

										// Add the CommunityID to the LOCAL
										// PIX Patient:
										// Survivor with the donorCommunityId
										updatedPatient.getId()
												.add(IdentifierCreator.createIdentifier(communityDomain,
														donorCommunityId.getExtension(),
														null, PRPAMT201302UV02PatientId.class));

										// Set the New Patient PID:
										// SURVIVOR
										// - New Data
										// - DonorCommunityId
										newPIDSegment = PatientUtils.toPID(updatedPatient);

										// The donor community id was added to updatedPatient
										// before this call, so the PID string stored on either
										// outcome already includes it.
										MPIIntegrationException transactionOutcome = PatientUtils.updatePatient(
												ClientUtils.createClient((V3ClientResource) configuration.getMpiPixClient(), PixV3Consumer.class, trans,
														configuration.getDomainTypeMapping()),
												communityPatient, null, false, configuration,
												SExceptionInfoMPISync.NZ_11_FE);

										// A failure is stored with fqForward false. Success stores
										// NZ_11 with fqForward true, the survivor's local id, and
										// the donor's local id as merge id, which gives the XPID
										// reason code.
										if (transactionOutcome != null) {
											trans.stl().info(
													"PIXFeedIntegrationForward.forward: A problem happened when forwarding the Patient to the ZPI.");

											trans.stl().info(
													"PIXFeedIntegrationForward.forward: Adding the error related informations to the clearing table.");

											processUseCase(Arrays.asList(transactionOutcome), trans, msg, configuration,
													oldPIDSegment, newPIDSegment, oldDonorPIDSegment, donorCommunityId,
													donorLocalId,
													null, false, null);
										} else {
											trans.stl().info(
													"PIXFeedIntegrationForward.forward: The Donor Patient was successfully Updated in the ZPI.");

											processUseCase(
													Arrays.asList(new MPIIntegrationException(SExceptionInfoMPISync.NZ_11,
															"The Survivor Patient Forwarded to the ZPI with the Donor CPID.", remoteQueryAckCodes)),
													trans, msg, configuration, oldPIDSegment, newPIDSegment,
													oldDonorPIDSegment, donorCommunityId, localPID, donorLocalId, true,
													null);
										}

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: Updating the Survivor Patient "
														+ "with the Donor CommunityId in the LOCAL PIX.");

										// Update the LOCAL PIX Survivor Patient
										// with the extracted ComunityID
										PRPAMT201302UV02Patient updatedLocalPatient = PatientUtils
												.createPatient(RecordRevisedPatientCreator.class,
														updatedPatient.getId(), null, updatedPatient, configuration, true);

										// The local survivor update runs whether or not the MPI
										// update succeeded.
										PatientUtils.updatePatient(
												ClientUtils.createClient((V3ClientResource) configuration.getLocalPixClient(),
														PixV3Consumer.class, trans, configuration.getDomainTypeMapping()),
												updatedLocalPatient, "OVERLAY", true, configuration,
												SExceptionInfoMPISync.NZ_11_FE);

										trans.stl().info(
												"PIXFeedIntegrationForward.forward: The Survivor Patient was successfully Updated in the LOCAL PIX.");

									} else {

										// On a mismatch, NZ_11_ME is stored and forwarded with the
										// donor ids, and the donor community id may be deleted
										// under NZ_11_RE.
										processUseCase(
												Arrays.asList(
														new MPIIntegrationException(SExceptionInfoMPISync.NZ_11_ME,
																"Donor Community ID " + donorCommunityId.getExtension()
																		+ " doesn't match the Survior Identifier of Interest "
																		+ survivorIdentifierOnInterest,
																remoteQueryAckCodes)),
												trans, msg, configuration, oldPIDSegment, newPIDSegment,
												oldDonorPIDSegment, donorCommunityId, donorLocalId, null, true,
												SExceptionInfoMPISync.NZ_11_RE);
									}
								}
							}
						}
					}

				} catch (MPIBlockingException e) {
					// A blocking outcome replaces the normal reply with an acknowledgement whose
					// warning carries the exception's message.
					return defaultAck(trans, msg, e.getMessage(), false, true);
				}

				// Every insert/update/merge path that finishes without returning earlier ends with
				// the plain acknowledgement.
				return defaultAck(trans, msg);
			}
		} catch (Exception e) {
			// SExceptions pass through unchanged. Any other exception is wrapped with the PIX feed
			// info and the handler configuration hierarchy, keeping it as the cause.
			if (e instanceof SException)
				throw ((SException) e);

			throw new SException(SExceptionInfoLocalMPISync.MPI_INTEGRATION_PIX_FEED_INFO, e.getMessage(),
					handler().buildCfgHierarchyInfo(), e);
		}

		// The same value defaultAck returns, so the handler chain goes on whether or not a
		// response was set.
		return HandlerTerminationCondition.CONTINUE;
	}

	private HandlerTerminationCondition defaultAck(SusiSoapTransactionInstance trans, Message rq) throws Exception {
		// Passes a null message with both flags false.
		return defaultAck(trans, rq, null, false, false);
	}

	private HandlerTerminationCondition defaultAck(SusiSoapTransactionInstance trans, Message rq, String message,
			boolean error, boolean warning) throws Exception {

		// The error flag adds an ERROR acknowledgement. Every other combination adds a WARNING
		// acknowledgement with the given text, which is null for the short overload. All of them
		// reference the request id.
		AcknowledgementCreator creator = new AcknowledgementCreator();

		if (error)
			creator.addERRORAcknowledgement(rq.getId(), message, null, null);
		else if (warning)
			creator.addWARNINGAcknowledgement(rq.getId(), message, null, null);
		else
			creator.addWARNINGAcknowledgement(rq.getId(), message, null, null);

		// Sender and receiver are swapped: the request's receiver becomes the response sender, and
		// the request's sender becomes the response receiver.
		creator.setSender(RecordRevisedExtractor.extractReceiverID(rq),
				RecordRevisedExtractor.extractReceiverOrganizationID(rq));

		creator.addReceiver(RecordRevisedExtractor.extractSenderID(rq),
				RecordRevisedExtractor.extractSenderOrganizationID(rq));

		// The marshalled acknowledgement becomes the transaction's SOAP response.
		trans.data().createSetSoapRsp(MessageMarshaller.toDocument(creator.getMessage()).getDocumentElement(),
				trans.stl());

		return HandlerTerminationCondition.CONTINUE;

	}

	private static void processUseCase(List<MPIIntegrationException> transactionOutcome, SusiSoapTransactionInstance trans,
			Message sourceMessage, PIXMPIIntegrationConfiguration configuration, String oldPIDSegment, String newPIDSegment,
			String oldDonorPIDSegment, II originalCPID, II localPID, II mergeLocalPID, boolean fqForward,
			SExceptionInfoMPISync deleteTransactionInfo) throws Exception {
		// Delegates with originalCPID used as both the survivor id and the replaced id.
		processUseCase(transactionOutcome, trans, sourceMessage, configuration, oldPIDSegment, newPIDSegment, oldDonorPIDSegment,
				originalCPID, originalCPID, localPID, mergeLocalPID, fqForward, deleteTransactionInfo);
	}

	/** As above, with a survivor that differs from the replaced originalCPID (NZ-6: the new and the old community id). */
	private static void processUseCase(List<MPIIntegrationException> transactionOutcome, SusiSoapTransactionInstance trans,
			Message sourceMessage, PIXMPIIntegrationConfiguration configuration, String oldPIDSegment, String newPIDSegment,
			String oldDonorPIDSegment, II survivorCPID, II originalCPID, II localPID, II mergeLocalPID, boolean fqForward,
			SExceptionInfoMPISync deleteTransactionInfo) throws Exception {

		// A null list does nothing. Each non-null outcome is stored in the clearing table under
		// localPID's root, with the three PID strings and the state mapped from its code. The
		// returned key and the code are kept for queueing and logging.
		if (transactionOutcome != null) {

			List<String> pks = new ArrayList<>();
			List<String> codes = new ArrayList<>();

			boolean automaticQueueProcessing = true;
			boolean xdsEnabled = false;
			boolean kbsEnabled = false;

			// Copied because forwarding failures are appended below, and callers often pass
			// fixed-size Arrays.asList lists, which cannot grow.
			List<MPIIntegrationException> transactionOutcomeList = new ArrayList<>(transactionOutcome);

			for (MPIIntegrationException e : transactionOutcomeList) {
				if (e != null) {

					// The cast means every outcome passed in must carry SExceptionInfoMPISync
					// info.
					SExceptionInfoMPISync info = (SExceptionInfoMPISync) e.getInfo();
					trans.stl().info("PIXFeedIntegrationForward.forward: Processing " + info.getCode() + " use-case");
					pks.add(String.valueOf(MPIFQUtils.storeClearingTable(
							trans,
							configuration.getReviewServiceEndpoint(), e,
							localPID.getRoot(), oldPIDSegment, newPIDSegment,
							oldDonorPIDSegment, configuration.getUseCaseStateMapping().get(info.getCode()))));
					codes.add(e.getInfo().getCode());

					// Automatic processing needs every outcome to allow it, while XDS or KBS is
					// enabled if any outcome enables it. Example: one outcome allowing automatic
					// processing and one not give false, so the message is queued instead of sent.
					automaticQueueProcessing = automaticQueueProcessing && info.automaticQueueProcessing();

					xdsEnabled = xdsEnabled || info.xdsEnabled();

					kbsEnabled = kbsEnabled || info.kbsEnabled();
				}
			}

			// This is a hack: When sending the Message to the XDS System we
			// should end up with the same
			// PRPAIN201304UV02
			if (fqForward && pks.size() > 0) {

				// Reached only when fqForward is true and at least one outcome was stored. Every
				// such caller passes a non-null originalCPID (the survivor or donor community id; for NZ-6
				// the replaced one beside its survivorCPID), which is dereferenced here.
				DuplicatesResolvedCreator creator = new DuplicatesResolvedCreator();
				// Sender and receiver are copied from the source message as they are, unlike
				// defaultAck, which swaps them.
				creator.setSender(MessageExtractor.extractSenderID(sourceMessage),
						MessageExtractor.extractSenderOrganizationID(sourceMessage));

				creator.addReceiver(MessageExtractor.extractReceiverID(sourceMessage),
						MessageExtractor.extractReceiverOrganizationID(sourceMessage));

				// The **SURVIVOR** Patient ID
				creator.addPatientId(IdentifierCreator.createIdentifier(survivorCPID.getRoot(),
						survivorCPID.getExtension()));

				// The deleted **DONOR** Patient ID
				creator.addPatientId(IdentifierCreator.createIdentifier(localPID.getRoot(), localPID.getExtension()));

				// The Replacement ID: In the case of Remove This tag is not on
				// the
				// message but its part of the Message Creation Tool.
				creator.addMegeId(IdentifierCreator.createIdentifier(originalCPID.getRoot(),
						originalCPID.getExtension()));

				// The survivor id, the local id and the replaced id are always added. Without a
				// merge local id the reason is RemoveXDSDocuments. With one, the reason is XPID
				// and that id is added as a second merge id.
				if (mergeLocalPID == null) {
					// The ReasonCode:
					creator.addControlActProcessReasonCode(CodeCreator.createCode("RemoveXDSDocuments", CE.class));
				} else {
					creator.addControlActProcessReasonCode(CodeCreator.createCode("XPID", CE.class));
					creator.addMegeId(IdentifierCreator.createIdentifier(mergeLocalPID.getRoot(), mergeLocalPID.getExtension()));
				}

				PRPAIN201304UV02 xdsKbsMessage = creator.getMessage();

				// In automatic mode the XDS send comes first. KBS is sent only if XDS did not
				// fail, and the delete runs only if neither failed and a delete use case was
				// given. Each failure is appended and reported below.
				if (automaticQueueProcessing) {

					boolean errroReturned = false;

					if (xdsEnabled) {

						PixV3Consumer consumer = ClientUtils.createClient((V3ClientResource) configuration.getXdsServiceClient(),
								PixV3Consumer.class, trans);

						MPIIntegrationException transactionException = PatientUtils.sendMerge(consumer, xdsKbsMessage,
								SExceptionInfoLocalMPISync.XDS_FORWARD_INFO);

						if (transactionException != null) {

							errroReturned = true;

							transactionOutcomeList.add(transactionException);
						}
					}

					if (!errroReturned && kbsEnabled) {

						PixV3Consumer consumer = ClientUtils.createClient((V3ClientResource) configuration.getKbsServiceClient(),
								PixV3Consumer.class, trans);

						MPIIntegrationException transactionException = PatientUtils.sendMerge(consumer, xdsKbsMessage,
								SExceptionInfoLocalMPISync.KBS_FORWARD_INFO);

						if (transactionException != null) {

							errroReturned = true;

							transactionOutcomeList.add(transactionException);
						}
					}

					if (!errroReturned && deleteTransactionInfo != null) {
						
						// The delete targets the replaced id, using local PIX and MPI clients
						// created without the domain type mapping.
						MPIIntegrationException transactionException = PatientUtils.deletePatient(ClientUtils.createClient(
								(V3ClientResource) configuration.getLocalPixClient(), PixV3Consumer.class, trans),
								ClientUtils.createClient(
										(V3ClientResource) configuration.getMpiPixClient(), PixV3Consumer.class, trans),
								originalCPID, trans.stl(), configuration, deleteTransactionInfo);
	
						if (transactionException != null) {
							errroReturned = true;
							transactionOutcomeList.add(transactionException);
						}
					}
				} else {
					
					// Stays null when no delete use case was given. Otherwise it is a
					// merge-for-delete message for the replaced id, with the source message's
					// sender when one exists.
					PRPAIN201304UV02 deleteMessage = null;
					
					if (deleteTransactionInfo != null) {
						deleteMessage = PatientUtils.createMergeForDeleteMessage(originalCPID, configuration);
						if (sourceMessage != null) {
							deleteMessage.setSender(
									SenderCreator.createSender(
											MessageExtractor.extractSenderID(sourceMessage),
											MessageExtractor.extractSenderOrganizationID(sourceMessage), MCCIMT000100UV01Sender.class));
						}
					}
					// Queues the stored keys, codes, duplicates-resolved message, optional delete
					// message, ids and flags for later processing instead of sending now.
					MPIFQUtils.addToFQ(trans, configuration, pks, codes, xdsKbsMessage, deleteMessage, originalCPID, mergeLocalPID, xdsEnabled,
							kbsEnabled);
				}
			}

			// Logs one tag per stored code, including codes passed with fqForward false.
			codes.forEach(x -> trans.stl().addValue(new StringValue(STLTag.TAG_NZID, x)));

			// IMPORTANT: Use list instead of transactionOutcome
			for (MPIIntegrationException e : transactionOutcomeList) {
				if (e != null) {
					// Covers the original outcomes and any forwarding or delete failures appended
					// above, in that order.
					ClientUtils.process(e, trans.stl());
				}
			}
		}
	}
}
