/*
 * Sends email notifications that carry a SAML artifact link, and does the work on a fixed pool of
 * daemon threads. submitNotification only queues a task. On a pool thread, execute asks the MPI
 * through PDQ v3 for exactly one patient, using the given assertions and identifier. It then takes
 * the patient's birth time and the identifier in the configured KVNR domain, and gets a location
 * from the artifact issue client. The location fills ${link} in the template and the result is
 * emailed. Each task writes its own STL record and records failures there instead of throwing them
 * to the submitter.
 */
package com.lanbelor.xds.handler.artifact;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.w3c.dom.Element;

public class SamlArtifactEmailNotifier
{
	/**
	 * Created in the constructor; every task and the rejection handler run against this pool.
	 */
	private ThreadPoolExecutor 		executor 							= null;
	private PdqV3ClientResource 		pdqV3ClientResource;
	private SamlArtifiactIssueClient 	samlArtifiactRetrieveClient;
	private EmailContentConfiguration	emailContentConfiguration;
	private EmailSender 				emailSender;
	/**
	 * Read-only after construction and shared by all pool threads, so each task substitutes into
	 * the same template text.
	 */
	private String 						emailContentTemplate;
	private Domain 						kvnrDomain;
	private String 						errorLocation;
	
	/**
	 * 
	 * @param pdqV3ClientResource
	 * @param samlArtifiactRetrieveClient
	 * @param emailContentConfiguration
	 * @param emailSender
	 * @param kvnrDomain
	 * @param emailContentTemplate the email template content, the placeholder ${link} is replaced
	 *                             by the SAML artifact location
	 * @param errorLocation
	 * @param poolSize
	 */
	public SamlArtifactEmailNotifier(PdqV3ClientResource pdqV3ClientResource, 
									 SamlArtifiactIssueClient samlArtifiactRetrieveClient, 
									 EmailContentConfiguration  emailContentConfiguration, 
									 EmailSender emailSender, 
									 Domain kvnrDomain, 
									 String emailContentTemplate, 
									 String errorLocation,
									 int poolSize) 
	{
		this.pdqV3ClientResource			= pdqV3ClientResource;
		this.samlArtifiactRetrieveClient 	= samlArtifiactRetrieveClient;
		this.emailContentConfiguration		= emailContentConfiguration;
		this.emailSender					= emailSender;
		this.emailContentTemplate			= emailContentTemplate;
		this.kvnrDomain 					= kvnrDomain;
		this.errorLocation 					= errorLocation;

	    BasicThreadFactory bTfactory = new BasicThreadFactory.Builder()
					         			    .namingPattern("XDS-Email-Notifier-%d")
					         			    .daemon(true)
					         			    .build();
	    // No worker thread exists yet at this point, so the factory set on the next line applies
	    // to every thread the pool starts; all of them are daemons named XDS-Email-Notifier-N.
	    this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
	    this.executor.setThreadFactory(bTfactory);

		// A rejected task is dropped: this handler only logs the pool counters and the rejected
		// runnable, then commits its own log record.
		this.executor.setRejectedExecutionHandler((r, executor) ->
		{
			STL stl = new SLog(STLType.Backend, STLDevice.SGW, STLActor.XDS, 
					new STLActorInstance("XdsEmailNotifier"), new STLAction("SAMLArtifactEmailNotification"));
			try
			{
				String debug = String.format("[error] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
								  				executor.getPoolSize(),
								  				executor.getCorePoolSize(),
								  				executor.getActiveCount(),
								  				executor.getCompletedTaskCount(),
								  				executor.getTaskCount(),
								  				executor.isShutdown(),
								  				executor.isTerminated());
				stl.error("The thread number " + r.toString() + " has been rejected. Increase the pool size. At the moment is " + poolSize);
				stl.error("Executor rejected the message", debug);
			}
			finally
			{
				// Commits the log record even if building the debug text fails.
				stl.commitCatched();
			}
	    });
	}
	
	/**
	 * 
	 * @param assertions
	 * @param patientIdentifier
	 * @param docUniqueId
	 */
	public void submitNotification(Element [] assertions, II patientIdentifier, String docUniqueId)
	{
		// Returns at once and ignores the returned Future; execute catches its own exceptions, so
		// a failed notification shows only in its STL record.
		executor.submit(() -> execute(assertions, patientIdentifier, docUniqueId));
	}

	public void shutdown()
	{
		// Stops new submissions while already queued notifications still run; tasks submitted
		// afterwards go to the rejection handler.
		executor.shutdown();
	}
	
	/**
	 * 
	 * @param assertions
	 * @param patientIdentifier
	 * @param docUniqueId
	 */
	private void execute(Element [] assertions, II patientIdentifier, String docUniqueId)
	{
		STL stl = new SLog(STLType.Backend, STLDevice.SGW, STLActor.XDS, 
				new STLActorInstance("XdsEmailNotifier"), new STLAction("SAMLArtifactEmailNotification"));
		try
		{
			// The consumer is built with the caller's assertions, so the MPI query runs under the
			// identity of the original submission.
			PdqV3Consumer consumer 	= pdqV3ClientResource.createConsumer(stl, assertions);

			// get a Patient
			PRPAMT201310UV02Patient patient = retrievePatient(consumer, patientIdentifier);
			
			// get the SAML Artifact Link
			String location = retrieveSamlArtifact(stl, patient, kvnrDomain, docUniqueId);
						
			// Put all the placeholder keys and values into a map. 
			Map<String, String> valuesMap = new HashMap<String, String>();
			// Unknown placeholders in the template are not in this map and stay in the text
			// unchanged; for example, "Open ${link}" with location "L1" becomes "Open L1".
			valuesMap.put("link", location);
			
			// Replace the placeholders
			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			String content = sub.replace(this.emailContentTemplate);
			
			// Now send the email
			this.emailSender.execute(this.emailContentConfiguration, content);
		}
		catch (Exception e)
		{
			// Any failure, whether from the MPI, the artifact client or the mail server, ends the
			// task here; no retry is attempted.
			STLException exc = new STLException(e);
			stl.addException(STLLevel.ERROR, exc);
		}
		finally
		{
			// Runs once per task, success or failure, so each notification yields exactly one
			// committed log record.
			stl.commitCatched();
		}
	}
	
	/**
	 * 
	 * @param consumer
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private PRPAMT201310UV02Patient retrievePatient(PdqV3Consumer consumer, II id) throws Exception
	{
		// Stays null when either the consumer or the identifier is null; no query is sent in that
		// case.
		PRPAMT201310UV02Patient ret = null;
		if(consumer != null && id != null)
		{
			consumer.addId(id);
			PRPAIN201305UV02 query = consumer.findCandidatesQueryParse();
			PRPAIN201306UV02 response = consumer.findCandidatesQuerySend(query);
			// A response the parser rejects ends the task before the patient count is checked.
			if(!ResponseParser.parseResponse(response, consumer.getSoapLoggingHandler().getLogger()))
				throw new Exception("An error happned when calling the MPI");
			int count = FindCandidatesResponseExtractor.countPatient(response);
			// Both zero matches and several matches are errors; for example, two candidates give
			// "found 2".
			if(count != 1)
				throw new Exception("Only ONE result is expected from the MPI, found " + count);
			ret = FindCandidatesResponseExtractor.extractPatient(response, 0);
		}
		return ret;
	}

	/**
	 * 
	 * @param stl
	 * @param patient
	 * @param kvnrDomain 
	 * @param uniqueId
	 * @return
	 * @throws Exception
	 */
	private String retrieveSamlArtifact(STL stl, 
										PRPAMT201310UV02Patient patient, 
										Domain kvnrDomain, 
										String uniqueId) throws Exception
	{
		// Retrieve the birth info day
		String birthTime 				= PatientExtractor.extractHL7BirthTime(patient);
		// The birth time is checked before the KVNR, so a patient missing both reports the birth
		// time.
		if(birthTime == null)
			throw new SException(SExceptionInfoHl7V3Client.MandataryOfPatientDoesNotExistsInPIX, "NULL birthTime returned from the MPI", this.errorLocation, null);
		
		// KVNR as II
		II kvnrIdentifier = PatientExtractor.extractGroupedIDs(patient).stream()
											 					   .filter(x -> 
											 					   				x != null && 
											 					   				kvnrDomain.domain().equals(x.getRoot()))
											 					   .findAny().orElse(null);
		// If several grouped IDs carry the KVNR domain root, findAny may return any one of them;
		// null entries were filtered out above.
		if(kvnrIdentifier != null && kvnrIdentifier.getExtension() != null)
		{
			// Builds the KVNR in CX form and HTML-escapes it. For example, extension "X1" with
			// root "1.2.3" gives "X1^^^&amp;1.2.3&amp;ISO".
			String kvnr = StringEscapeUtils.escapeHtml4(kvnrIdentifier.getExtension() + "^^^&" + kvnrIdentifier.getRoot() + "&ISO");
			// The client's return value is used directly as the ${link} value in execute.
			return this.samlArtifiactRetrieveClient.execute(birthTime, uniqueId, kvnr, stl);
		}
		else
			throw new SException(SExceptionInfoHl7V3Client.MandataryOfPatientDoesNotExistsInPIX, "NULL kvnr returned from the MPI", this.errorLocation, null);
	}
}
