package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.ws.soap.JAXWSClient;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Dispatch;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;
import jakarta.xml.ws.soap.AddressingFeature;
import jakarta.xml.ws.soap.SOAPBinding;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;

/**
 * Base of the HL7 v3 SOAP clients (IHE PIX v3, PDQ v3, XCPD): each interaction is sent as the payload of a JAX-WS
 * dispatch (SOAP 1.2 by default, WS-Addressing with the interaction's action) to the endpoint, with the SAML assertions
 * set in a wsse:Security header, and logged through the client's logging handler. Q and R are the query and response
 * messages of the client's main transaction.
 */
public abstract class V3Client<Q extends Message, R extends ResponseMessage> extends JAXWSClient
{
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final QName PORT = new QName(MarshallingUtils.NS, "V3Port");

	private final V3SoapLoggingHandler soapLoggingHandler = new V3SoapLoggingHandler();
	private Element[] assertions;
	private boolean soap12 = true;
	private II sendingDevice, senderOrganization, receiverDevice, receiverOrganization;

	public V3SoapLoggingHandler getSoapLoggingHandler()
	{
		return soapLoggingHandler;
	}

	public void setAssertion(Element[] assertions)
	{
		this.assertions = assertions;
	}

	/** SOAP 1.2 (true, the IHE default) or 1.1 */
	public void setSoap12(boolean soap12)
	{
		this.soap12 = soap12;
	}

	public void setSender(II device, II organization)
	{
		this.sendingDevice = device;
		this.senderOrganization = organization;
	}

	public void setReceiver(II device, II organization)
	{
		this.receiverDevice = device;
		this.receiverOrganization = organization;
	}

	/**
	 * The wrapper of a new request as an XML element: id, creation time, interaction id, processing codes, receiver and
	 * sender devices (a device without configured id gets a null flavored one) and the control act process with its trigger
	 * event code; the caller adds the payload to the control act process (the last child).
	 */
	protected Element newRequest(String interaction, String triggerEvent)
	{
		Element e = MarshallingUtils.element(interaction, "ITSVersion", "XML_1.0");
		MarshallingUtils.header(e, interaction, "AL");
		e.appendChild(e.getOwnerDocument().importNode(device("receiver", "RCV", receiverDevice, receiverOrganization), true));
		e.appendChild(e.getOwnerDocument().importNode(device("sender", "SND", sendingDevice, senderOrganization), true));
		Element cap = MarshallingUtils.child(e, "controlActProcess", "classCode", "CACT", "moodCode", "EVN");
		MarshallingUtils.child(cap, "code", "code", triggerEvent, "codeSystem", "2.16.840.1.113883.1.6");
		return e;
	}

	private static Element device(String name, String typeCode, II deviceId, II organizationId)
	{
		Element e = MarshallingUtils.element(name, "typeCode", typeCode);
		Element device = MarshallingUtils.child(e, "device", "classCode", "DEV", "determinerCode", "INSTANCE");
		MarshallingUtils.id(device, "id", deviceId == null ? BasicCreator.createNullID("NA") : deviceId);
		if(organizationId != null)
			MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(device, "asAgent", "classCode", "AGNT"), "representedOrganization",
					"classCode", "ORG", "determinerCode", "INSTANCE"), "id", organizationId);
		return e;
	}

	/** the sender, as the generated type of a message (for creators of other messages) */
	protected <S> S sender(Class<S> clazz)
	{
		return SenderCreator.createSender(sendingDevice, senderOrganization, clazz);
	}

	/** sends request with this SOAP action and reads the answer as responseType */
	protected <X> X send(Message request, String action, Class<X> responseType) throws Exception
	{
		if(getEndpoint() == null)
			throw new IllegalStateException("no endpoint set for " + getClass().getSimpleName());
		Service service = Service.create(new QName(MarshallingUtils.NS, getClass().getSimpleName()));
		service.addPort(PORT, soap12 ? SOAPBinding.SOAP12HTTP_BINDING : SOAPBinding.SOAP11HTTP_BINDING, getEndpoint().toExternalForm());
		Dispatch<Object> dispatch = service.createDispatch(PORT, MarshallerProvider.getContext(), Service.Mode.PAYLOAD, new AddressingFeature(true, true));
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
		dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, action);
		setConnectionProperties(dispatch);
		Object rsp = dispatch.invoke(request);
		if(rsp instanceof JAXBElement<?> e)
			rsp = e.getValue();
		return responseType.cast(rsp);
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setConnectionProperties(BindingProvider bp) throws SOAPException
	{
		super.setConnectionProperties(bp);
		List<Handler> handlers = new ArrayList<>(bp.getBinding().getHandlerChain());
		if(assertions != null && assertions.length > 0)
			handlers.add(new SecurityHeaderHandler(assertions));
		handlers.add(soapLoggingHandler);
		bp.getBinding().setHandlerChain(handlers);
	}

	/** puts copies of the assertions into a wsse:Security header of each outbound message */
	private static final class SecurityHeaderHandler implements SOAPHandler<SOAPMessageContext>
	{
		private final Element[] assertions;

		SecurityHeaderHandler(Element[] assertions)
		{
			this.assertions = assertions;
		}

		@Override
		public boolean handleMessage(SOAPMessageContext context)
		{
			if(!(Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))
				return true;
			try
			{
				SOAPHeader header = context.getMessage().getSOAPHeader();
				if(header == null)
					header = context.getMessage().getSOAPPart().getEnvelope().addHeader();
				SOAPElement security = header.addChildElement("Security", "wsse", WSSE_NS);
				for(Element a : assertions)
					security.appendChild(security.getOwnerDocument().importNode(a, true));
				return true;
			}
			catch(SOAPException e)
			{
				throw new RuntimeException("cannot add the assertions to the SOAP header", e);
			}
		}

		@Override
		public boolean handleFault(SOAPMessageContext context)
		{
			return true;
		}

		@Override
		public void close(MessageContext context)
		{
		}

		@Override
		public Set<QName> getHeaders()
		{
			return null;
		}
	}
}
