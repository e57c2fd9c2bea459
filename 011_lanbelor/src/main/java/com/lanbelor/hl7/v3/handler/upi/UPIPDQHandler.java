/*
 * Acts as a fallback PDQ supplier: when the SOAP response already in the transaction is missing or
 * lists no patients, the HL7 v3 PDQ query is mapped to an eCH-0214 request, sent to the configured
 * endpoint, and the mapped answer becomes the SOAP response. classLoaded must run before execute,
 * because it fills mapperConfiguration and spidEndpoint, which every forwarded call reads. Any
 * failure in execute is rethrown as an SException marked V3ProcessingFailed.
 */
package com.lanbelor.hl7.v3.handler.upi;

import ch.ech.xmlns.ech_0214._1.Request;
import ch.ech.xmlns.ech_0214._1.Response;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.creators.ResponseMessageCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.upi.client.UPIConsumer;
import com.lanbelor.upi.mapper.FindCandidatesMapper;
import com.lanbelor.upi.mapper.FindCandidatesResponseMapper;
import com.lanbelor.upi.mapper.UPIMapperConfiguration;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Execution Handler To Act as PDQ Supplier and forward call to UPI Supplier
 *
 */
public class UPIPDQHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

	/**
	 * The SUPPORTED ACTIONS
	 */
	private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PDQ_QUERY);
	/**
	 * The UPIMapperConfiguration
	 */
	private UPIMapperConfiguration mapperConfiguration = new UPIMapperConfiguration();

	/**
	 * The SPID Client Endpoint
	 */
	private WSE spidEndpoint;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Each value is read by name from the handler configuration into the one mapper
		// configuration that both the request mapping and the response mapping use; minorVersion
		// must parse as an int.
		mapperConfiguration.setManufacturer(handler().getCINotNull("manufacturer").getValue());
		mapperConfiguration.setMinorVersion(Integer.parseInt(handler().getCINotNull("minorVersion").getValue()));
		mapperConfiguration.setProductName(handler().getCINotNull("productName").getValue());
		mapperConfiguration.setProductVersion(handler().getCINotNull("productVersion").getValue());
		mapperConfiguration.setQueryAlgorithm(handler().getCINotNull("queryAlgorithm").getValue());
		mapperConfiguration.setSenderId(handler().getCINotNull("senderId").getValue());
		mapperConfiguration.setRecipientId(handler().getCINotNull("recipientId").getValue());
		// Boolean.parseBoolean yields true only for "true", ignoring case, so any other text
		// disables the flag.
		mapperConfiguration
				.setTestDeliveryFlag(Boolean.parseBoolean(handler().getCINotNull("testDeliveryFlag").getValue()));
		mapperConfiguration.setSpidDomain(handler().getCINotNull("spidDomain").getValue());
		mapperConfiguration.setVnDomain(handler().getCINotNull("vnDomain").getValue());
		mapperConfiguration.setSpidCategory(handler().getCINotNull("spidCategory").getValue());
		mapperConfiguration.setResponseLanguage(handler().getCINotNull("responseLanguage").getValue());
		mapperConfiguration
				.setQueryDetailLevelOfResponse(handler().getCINotNull("queryDetailLevelOfResponse").getValue());
		// Runs after every setter so that validation sees the complete configuration.
		mapperConfiguration.validate();
		// The first WSE child found becomes the endpoint, or null if there is none.
		spidEndpoint = (WSE) handler().getChilds().stream().filter(x -> x instanceof WSE).findAny().orElse(null);
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		try {

			// Only PDQ_QUERY is accepted; any other action throws, and the outer catch turns that
			// into an SException.
			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
			if (!SUPPORTED_ACTIONS.contains(action)) {
				// not something we are interested in.
				throw new Exception(trans.data().soapAction().rqAction() + "is not supported!");
			}

			// SOAP Response must be set manually
			Element soapRsp = trans.data().soapRspBodyRootElem();
			// Stays 0 when no response body exists, so a missing response and a response with no
			// patients both lead to forwarding.
			int count = 0;

			if (soapRsp != null) {
				Message msg = MessageUnmarshaller
						.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRspBodyRootElem(), true));
				if (!(msg instanceof PRPAIN201306UV02 rsp))
					throw new Exception("Message is not supported.");

				count = FindCandidatesResponseExtractor.countPatient(rsp);
			}

			// A response that already holds patients is left as it is.
			if (count == 0) {
				// No response from PDQ Supplier or empty response forward to UPI
				// Supplier.
				trans.stl().info("Rsp is null or no patient found --> forwarding to UPI Supplier");

				Message rq = MessageUnmarshaller
						.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));

				// The casts to PRPAIN201305UV02 further down rely on this check.
				if (!(rq instanceof PRPAIN201305UV02)) {
					throw new Exception("Message is not supported.");
				}

				trans.stl().info("Converting hl7v3 message to UPI Request");

				// Convert it
				Request request = FindCandidatesMapper.convert((PRPAIN201305UV02) rq, mapperConfiguration);

				trans.stl().info("hl7v3 message converted to UPI Request");

				// Prepare the consumer
				UPIConsumer consumer = new UPIConsumer();
				// The client SSL configuration is applied only when the URL starts with https,
				// ignoring case.
				if (spidEndpoint.url().toLowerCase().startsWith("https")) {
					consumer.setSSLConfiguration(spidEndpoint.sslConfig(SSLConfigType.Client));
				}

				consumer.setEndpoint(spidEndpoint.URL());
				// The consumer's SOAP traffic is logged to this transaction's log.
				consumer.getSoapLoggingHandler().setLogger(trans.stl());

				// Do the call
				Response response = null;
				PRPAIN201306UV02 v3Rsp = null;

				trans.stl().info("calling the UPI Supplier");

				try {
					response = consumer.querySpid(request);

					trans.stl().info("UPI Supplier called --> converting the response to v3.");
					// The UPI answer is mapped together with the original PDQ query and the shared
					// mapper configuration.
					v3Rsp = FindCandidatesResponseMapper.convert(response, mapperConfiguration,
							(PRPAIN201305UV02) rq);

					trans.stl().info("UPI Response converted to hl7v3 message");

				} catch (Exception e) {
					trans.stl().warn("An error happened when calling the UPI Supplier");
					trans.stl().addException(STLLevel.ERROR, new STLException(e));
					// If the call or the mapping fails, an error response built from the request
					// and the exception message is used, so the caller gets a v3 response instead
					// of an exception.
					v3Rsp = (PRPAIN201306UV02) ResponseMessageCreator.createResponseMessage(rq, e.getMessage());
				}

				// The v3 response is turned into a DOM and set as the SOAP response, replacing any
				// empty response that was there before.
				trans.data().createSetSoapRsp(MessageMarshaller.toDocument(v3Rsp).getDocumentElement(), trans.stl());
			}

		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.getMessage(),
					handler().buildCfgHierarchyInfo(), e);
		}
		// Every path that does not throw returns CONTINUE, whether or not forwarding took place.
		return HandlerTerminationCondition.CONTINUE;

	}
}
