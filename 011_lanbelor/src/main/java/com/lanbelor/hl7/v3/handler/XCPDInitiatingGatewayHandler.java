/*
 * Answers an XCPD cross-gateway patient discovery request by sending it to the responding gateway
 * of each configured community in parallel and merging the patients they return into one response.
 * execute checks the SOAP action and message type and gathers any SAML assertions from the
 * transaction cache. It then hands a shared CrossGatewayPatientResponseCreator to
 * performXCPDQuery, which adds every valid patient to it. execute finishes by adding the
 * acknowledgement and the query ack, and sets the marshalled result as the SOAP response.
 * classLoaded must run first, because it sets the communities and audit flag that the query step
 * reads.
 */
package com.lanbelor.hl7.v3.handler;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.hl7v3.clients.AuditClientConfiguration;
import com.lanbelor.hl7v3.clients.XCPDInitiatingGateway;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.CrossGatewayPatientDiscoveryExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.creators.CrossGatewayPatientResponseCreator;
import com.lanbelor.hl7v3.messages.creators.ResponseMessageCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02MFMIMT700711UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.QueryResponse;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.Iterator;

import org.w3c.dom.Element;

public class XCPDInitiatingGatewayHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	/**
	 * Resolved in classLoaded and null until then; performXCPDQuery iterates its list without a
	 * null check.
	 */
	private Communities communities = null;

	/**
	 * Read from the "auditEnabled" handler attribute, defaulting to false; when true, every
	 * outbound gateway client is given its own audit configuration.
	 */
	private boolean auditEnabled = false;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		this.communities = handler().filter().resolveHierarchical(new COBIteratorFilterClass<>(Communities.class));
		this.auditEnabled = handler().getAttrValBool("auditEnabled", false);
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		try {

			// Only XCPD_QUERY is accepted; any other action raises a plain exception, which the
			// catch block below turns into an SException.
			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
			if (!HL7V3Action.XCPD_QUERY.equals(action))
				throw new Exception(trans.data().soapAction().rqAction()+"is not supported!");

			Message msg = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
			if (!(msg instanceof PRPAIN201305UV02))
				throw new Exception("Message is not supported.");

			PRPAIN201305UV02 query = (PRPAIN201305UV02)msg;

			Element[] assertionElements = null;
			// The assertions come from the transaction's "SAMLAssertionContainer" cache entry;
			// when it is absent or empty, assertionElements stays null and no assertion is
			// attached to the outgoing calls.
			SAMLAssertionContainer assertionContainer = (SAMLAssertionContainer)trans.data().cachedObjects().get("SAMLAssertionContainer");
			if (assertionContainer != null && assertionContainer.list() != null && assertionContainer.list().size() > 0) {
				assertionElements= new Element[assertionContainer.list().size()];
				for (int i = 0; i < assertionContainer.list().size(); i++) {
					assertionElements[i] = assertionContainer.list().get(i).assertionElement();
				}
			}

			CrossGatewayPatientResponseCreator creator = new CrossGatewayPatientResponseCreator();

			// Sender and receiver are swapped: the response's sender is the query's receiver, and
			// the query's sender becomes the response's receiver.
			creator.setSender(CrossGatewayPatientDiscoveryExtractor.extractReceiverID(query),CrossGatewayPatientDiscoveryExtractor.extractReceiverOrganizationID(query));
			creator.addReceiver(CrossGatewayPatientDiscoveryExtractor.extractSenderID(query), CrossGatewayPatientDiscoveryExtractor.extractSenderOrganizationID(query));

			// This must run before the acknowledgement and the patient count below, because it is
			// the step that adds the merged patients to creator.
			performXCPDQuery(query, creator, assertionElements, trans.stl());

			creator.addINFOAcknowledgement(query.getId());

			PRPAMT201306UV02QueryByParameter queryByParameter = CrossGatewayPatientDiscoveryExtractor.extractQueryByParameter(query);
			// The patients are counted on the message built so far: one or more merged patients
			// gives the query ack code OK, and none gives NF.
			if (FindCandidatesResponseExtractor.countPatient(creator.getMessage(false)) > 0) {

				creator.setQueryAck(
					CodeCreator.createCode(QueryResponse.OK.name(), CS.class), 
					queryByParameter.getQueryId(), 
					0,
					0,
					0
				);
			} else {

				creator.setQueryAck(
					CodeCreator.createCode(QueryResponse.NF.name(), CS.class), 
					queryByParameter.getQueryId(), 
					0,
					0,
					0
				);
			}

			// The original query parameters and query id are echoed back into the response; the
			// match criterion list is copied only when the query has one.
			creator.setqueryByParameterParameterList(queryByParameter.getParameterList());
			if (queryByParameter.getMatchCriterionList() != null)
				creator.setqueryByParameterMatchCriterionList(queryByParameter.getMatchCriterionList().getValue());
			creator.setqueryByParameterQueryId(queryByParameter.getQueryId());

			trans.data().createSetSoapRsp(MessageMarshaller.toDocument(creator.getMessage()).getDocumentElement(), trans.stl());
		} catch (Exception e) {
			// An SException is rethrown unchanged; any other exception is wrapped as
			// V3ProcessingFailed, with its message and the handler's configuration hierarchy.
			if (e instanceof SException)
				throw (SException)e;
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Builds one runnable per community that has a responding gateway URL and runs them through a
	 * MultiRunnableContainer. After all of them finish, it adds each patient from the successful
	 * responses to creator, keyed by its home community ID.
	 */
	private void performXCPDQuery(PRPAIN201305UV02 rq, CrossGatewayPatientResponseCreator creator, Element[] assertions, STL log) throws Exception {
		MultiRunnableContainer<PRPAIN201305UV02,PRPAIN201306UV02> threadContainer = new MultiRunnableContainer<PRPAIN201305UV02,PRPAIN201306UV02>(10, log);
		for (Community community : communities.list()) {
			// A community with no responder endpoint or no URL is skipped with a warning and never
			// queried.
			if (community.xcpdRspWSE() == null || community.xcpdRspWSE().URL() == null) {
				log.warn("XCPDInitiatingGatewayHandler.performXCPDQuery: RG URL missing for community, "+community.communityID()+", do nothing!");
			} else {
				log.info("XCPDInitiatingGatewayHandler.performXCPDQuery: Adding the community, "+community.communityID()+", RG to the thread pool!");
				// By default every runnable shares the original request object. A copy is made
				// only when receiverOrganization is set, by a marshal/unmarshal round trip, so
				// that rewriting the receiver roots does not change rq or the query sent to
				// another community.
				PRPAIN201305UV02 query = rq;

				String receiverOrganization = community.propertyValue("receiverOrganization");
				if (receiverOrganization != null) {
					String receiverDevice = community.propertyValue("receiverDevice");
					// If receiverDevice is missing, the organization value is used for both. For
					// example, receiverOrganization "1.2.3" with no receiverDevice sets both the
					// receiver ID root and the receiver organization ID root to "1.2.3".
					if (receiverDevice == null)
						receiverDevice = receiverOrganization;

					query = (PRPAIN201305UV02)MarshallingUtils.convert(rq, MarshallerProvider.getXcpdGatewayMarshaller(), MarshallerProvider.getXcpdGatewayUnmarshaller(), PRPAIN201305UV02.class);

					FindCandidatesExtractor.extractReceiverID(query).setRoot(receiverDevice);
					FindCandidatesExtractor.extractReceiverOrganizationID(query).setRoot(receiverOrganization);
				}

				XCPDInitiatingGateway consumer = new XCPDInitiatingGateway();
				consumer.setEndpoint(community.xcpdRspWSE());

				// Client SSL configuration is applied only when the endpoint URL's string form
				// starts with "https".
				if (consumer.getEndpoint().toExternalForm().startsWith("https"))
					consumer.setSSLConfiguration(community.xcpdRspWSE().sslConfig(SSLConfigType.Client));

				if (assertions != null && assertions.length > 0)
					consumer.setAssertion(assertions);

				if (auditEnabled) {
					consumer.setAuditEnabled(true);
					
					// Each consumer gets its own audit configuration: the source identifier is
					// this handler's name, the V2 format is off, and the repository settings come
					// from the AuditRepositoryClientConfiguration singleton.
					AuditClientConfiguration auditConfiguration = new AuditClientConfiguration();
					auditConfiguration.setAuditSourceIdentifier(getName());
					auditConfiguration.setEntrepriseIdentifier("Example Vendor Ltd");
					auditConfiguration.setUseV2format(false);	
					auditConfiguration.setAuditRepositoryConfiguration(AuditRepositoryClientConfiguration.getInstance());					
					consumer.setAuditConfiguration(auditConfiguration);
				}

				// The community ID is used as the logging context, so the SOAP logs of the
				// parallel calls can be told apart in the shared log.
				consumer.getSoapLoggingHandler().setLogger(log);
				consumer.getSoapLoggingHandler().setLoggingContext(community.communityID());
				
				// Each runnable is named after its community ID. exec catches every Throwable,
				// logs it as a warning and returns a response built by ResponseMessageCreator from
				// the query and the error text, so one failing gateway does not stop the others.
				BaseMultiRunnable<PRPAIN201305UV02,PRPAIN201306UV02> thread = 
						new BaseMultiRunnable<PRPAIN201305UV02,PRPAIN201306UV02>(community.communityID(), query, log) {
							
							@Override
							public PRPAIN201306UV02 exec(PRPAIN201305UV02 query) throws Throwable {
								PRPAIN201306UV02 ret = null;
								try {
									ret = consumer.crossGatewayPatientDiscoverySend(query);
								} catch (Throwable e) {
									log.addException(STLLevel.WARN, new STLException(e));
									ret = (PRPAIN201306UV02)ResponseMessageCreator.createResponseMessage(query, e.getMessage());
								}
								
								return ret;
							}
						};

				threadContainer.add(thread);
			}
		}

		// This blocks until all runnables are done. The merge loop therefore runs only on this
		// thread and is the only code that touches creator.
		threadContainer.waitForAll();

		for (Iterator<BaseMultiRunnable<PRPAIN201305UV02,PRPAIN201306UV02>> iterator = threadContainer.iterator(); iterator.hasNext();) {
			BaseMultiRunnable<PRPAIN201305UV02,PRPAIN201306UV02> thread = iterator.next();

			PRPAIN201306UV02 rsp = thread.getRsp();

			// A runnable that produced no response is skipped.
			if (rsp == null)
				continue;

			// A response whose acknowledgement is not a success is logged with its error details,
			// and none of its patients are merged.
			if (!AcknowledgementExtractor.isSuccess(rsp.getAcknowledgement())) {
				log.warn("XCPDInitiatingGatewayHandler.performXCPDQuery: Responding Gateway ,"+thread.getThName()+", retured an Error: !"+AcknowledgementExtractor.extractErrorDetails(rsp));
			} else {

				// A successful response with no control act process or no subjects adds nothing.
				if (rsp.getControlActProcess() == null || rsp.getControlActProcess().getSubject() == null || rsp.getControlActProcess().getSubject().size() <= 0)
					continue;

				for (PRPAIN201306UV02MFMIMT700711UV01Subject1 subject : rsp.getControlActProcess().getSubject()) {
					if (subject == null)
						continue;

					String homeCommunityID = CrossGatewayPatientDiscoveryExtractor.extractHomeCommunityID(subject);

					PRPAMT201310UV02Patient patient = null;
					if (subject.getRegistrationEvent() != null 	&& subject.getRegistrationEvent().getSubject1() != null)
						patient = subject.getRegistrationEvent().getSubject1().getPatient();

					// A subject is merged only if both its home community ID and its patient are
					// present. When both are missing, the warning names the homeCommunityID,
					// because that check comes first.
					if (patient == null || homeCommunityID == null) {
						log.warn("XCPDInitiatingGatewayHandler.performXCPDQuery: Responding Gateway, "+thread.getThName()+", returned a null "+(homeCommunityID == null ? "homeCommunityID" : "patient")+"!");
					} else {
						creator.addPatient(patient, homeCommunityID);
					}
				}
			}
		}
	}
}
