/*
 * A JAX-WS SOAP handler that the runtime calls once for each request and each response on the
 * client's handler chain. handleMessage reads the direction from MESSAGE_OUTBOUND_PROPERTY. When
 * an STL is set, it records the message under a name built from loggingContext and then indexes
 * the HL7 message ids. The logging consumer runs whether or not an STL is set. Faults get their
 * own entry, and any error while logging is rethrown unchecked, which ends the exchange. The
 * fields are read on every call, so a setter affects the messages that follow it.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.extractor.SoapExtractor;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;
import java.util.Set;
import java.util.function.BiConsumer;
import javax.xml.namespace.QName;

/**
 * Logs each SOAP message of an HL7 v3 client to its STL (outbound ones with the context headers of the STL), indexes the
 * HL7 message ids when asked, and hands each message to the logging consumer (with true for outbound).
 */
public class V3SoapLoggingHandler implements SOAPHandler<SOAPMessageContext>
{
	private STL logger;
	private String loggingContext;
	/**
	 * Defaults to true, so message ids are indexed unless setIndexIds(false) is called.
	 */
	private boolean indexIds = true;
	/**
	 * Receives each message together with its direction (true for outbound, false for inbound);
	 * when null, no consumer is called.
	 */
	private BiConsumer<SOAPMessage, Boolean> loggingConsumer;

	public STL getLogger()
	{
		return logger;
	}

	public void setLogger(STL logger)
	{
		this.logger = logger;
	}

	public String getLoggingContext()
	{
		return loggingContext;
	}

	public void setLoggingContext(String loggingContext)
	{
		this.loggingContext = loggingContext;
	}

	public void setIndexIds(boolean indexIds)
	{
		this.indexIds = indexIds;
	}

	public void setLoggingConsumer(BiConsumer<SOAPMessage, Boolean> loggingConsumer)
	{
		this.loggingConsumer = loggingConsumer;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context)
	{
		try
		{
			boolean outbound = (Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
			SOAPMessage sm = context.getMessage();
			if(logger != null)
			{
				// For example, a null loggingContext on an outbound message gives "HL7 V3 Outbound
				// Message", and "PIX" on an inbound message gives "PIX Inbound Message".
				String name = (loggingContext == null ? "HL7 V3" : loggingContext) + (outbound ? " Outbound Message" : " Inbound Message");
				// Outbound messages pass through the callback before the content is recorded, so
				// the recorded copy already carries the STL context headers.
				if(outbound)
					new STLSoapMsgCreatorCallBack(logger, true).beforeSaveChanges(sm);
				logger.addRequestContent(new STLSoapTxtContent(sm, name, outbound));
				// Each id that SoapExtractor finds in the SOAP body becomes one index entry of the
				// STL.
				if(indexIds)
					for(String id : SoapExtractor.extractMessageIds(sm.getSOAPBody()))
						logger.addIndexIDs(id);
			}
			if(loggingConsumer != null)
				loggingConsumer.accept(sm, outbound);
			// Returning true lets the handler chain continue with the next handler.
			return true;
		}
		catch(Exception e)
		{
			// Checked SOAP and logging exceptions are wrapped, because handleMessage cannot
			// declare them.
			throw new RuntimeException("An Error occured when Logging the SOAP Messages.", e);
		}
	}

	@Override
	public boolean handleFault(SOAPMessageContext context)
	{
		try
		{
			// The fault entry is named loggingContext (or "HL7 V3") plus " Fault" and is always
			// marked as not outbound.
			if(logger != null)
				logger.addRequestContent(new STLSoapTxtContent(context.getMessage(), (loggingContext == null ? "HL7 V3" : loggingContext) + " Fault", false));
			return true;
		}
		catch(Exception e)
		{
			throw new RuntimeException("An Error occured when Logging the Fault.", e);
		}
	}

	@Override
	public void close(MessageContext context)
	{
	}

	@Override
	public Set<QName> getHeaders()
	{
		// Null means the handler declares no header blocks that it understands.
		return null;
	}
}
