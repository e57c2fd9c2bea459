/*
 * JAX-WS SOAP handler that records each message passing through a port. If an output stream is
 * set, it writes a timestamped direction label followed by the pretty-printed SOAP document. If an
 * STL logger is set, it hands the message over as outbound or inbound content. Faults go only to
 * the stream. With neither set, messages pass through untouched. Every handler method returns true
 * so processing continues, and any logging failure becomes a RuntimeException that aborts the
 * exchange.
 */
package com.lanbelor.upi.client.soap;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;

import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public final class UPISOAPLoggingHandler implements SOAPHandler<SOAPMessageContext> {

	/**
	 * DateTimeFormatter is immutable, so one static instance can be shared across threads. Output
	 * looks like 14:03:07.512.
	 */
	private static DateTimeFormatter formater = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private static final String OUTBOUND_ACTION_KEY = "OUTBOUND_ACTION_KEY";

	/**
	 * Owned by the caller; the handler writes to it but never flushes or closes it.
	 */
	private OutputStream os;
	private STL logger = null;
	
	private String loggingContext = null;

	/**
	 * @param os the os to set
	 */
	public void setOutputStream(OutputStream os) {
		this.os = os;
	}

	/**
	 * @return the os
	 */
	public OutputStream getOutputStream() {
		return os;
	}
	
	/**
	 * @return the logger
	 */
	public STL getLogger() {
		return logger;
	}

	/**
	 * @param t the logger to set
	 */
	public void setLogger(STL t) {
		this.logger = t;
	}

	/**
	 * @return the loggingContext
	 */
	public String getLoggingContext() {
		return loggingContext;
	}

	/**
	 * @param loggingContext the loggingContext to set
	 */
	public void setLoggingContext(String loggingContext) {
		this.loggingContext = loggingContext;
	}

	@Override
	public Set<QName> getHeaders() {
		// Returning null claims no SOAP headers as understood by this handler.
		return null;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context) {
		try {
			if (os != null || logger != null) {
				// The property is true for the request the client sends and false for the response
				// it receives.
				Boolean outboundProperty = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
				if (os != null) {
					StringBuffer buffer = new StringBuffer();
					// Writes the label, then a second timestamp right before the XML. No line
					// separator follows, so consecutive messages run together in the stream.
					buffer.append(LocalTime.now().format(formater)
							+ (outboundProperty ? " Outgoing Message:" : " Incoming Message:"));
					buffer.append(LocalTime.now().format(formater) + serialize(context));
					os.write(buffer.toString().getBytes("UTF-8"));
				}
				if (logger != null) {
					SOAPMessage sm = context.getMessage();
					if (outboundProperty) {
						// The callback runs only for outbound messages, before their content is
						// passed to the logger.
						new STLSoapMsgCreatorCallBack(logger, true).beforeSaveChanges(sm);
						logger.addRequestContent(new STLSoapTxtContent(sm, "Spid Outbound Message", true));						
					} else {
						logger.addRequestContent(new STLSoapTxtContent(sm, "Spid Inbound Message", false));
					}
				}
			}
			return true;
		} catch (Exception e) {
			// Handler exceptions reach the code using the port, so a failing stream or logger
			// makes the SOAP call itself fail.
			throw new RuntimeException("An Error occured when Logging the SOAP Messages.", e);
		}

	}

	@Override
	public boolean handleFault(SOAPMessageContext smc) {
		try {
			if (os != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(LocalTime.now().format(formater) + " Fault Handling:");
				buffer.append(LocalTime.now().format(formater) + serialize(smc));
				os.write(buffer.toString().getBytes("UTF-8"));
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException("An Error occured when Logging the Fault.", e);
		}
	}

	@Override
	public void close(MessageContext messageContext) {

	}

	private String serialize(SOAPMessageContext smc) throws Exception {
		String ret = null;
		// A null context yields null, which the callers' concatenation writes as the text "null".
		if (smc != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
			// The LS feature provides the DOM Load and Save serializer; the registry is looked up
			// again on each call.
			DOMImplementationLS impl = (DOMImplementationLS) reg.getDOMImplementation("LS");
			LSSerializer lsSerializer = impl.createLSSerializer();
			LSOutput output = impl.createLSOutput();
			output.setByteStream(baos);
			output.setEncoding("UTF-8");
			lsSerializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
			// The body's owner document is the whole SOAP document, so the header is serialized
			// too, not only the body.
			lsSerializer.write(smc.getMessage().getSOAPBody().getOwnerDocument(), output);
			// Decoded with the same UTF-8 encoding that was set on the LSOutput above.
			ret = new String(baos.toByteArray(), "UTF-8");
		}
		return ret;
	}
}
