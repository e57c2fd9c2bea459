package com.lanbelor.translog.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

/**
 * Serializes a SOAP 1.2 message to bytes, e.g. to store it and send it later.
 */
public class SoapSerializer_12 {

	private final STL stl;

	public SoapSerializer_12(STL stl) {
		this.stl=stl;
	}

	/**
	 * mimeHeaders: the MIME headers come first ("name: value" lines, then an empty line);
	 * attachments: the whole message as sent (a MIME multipart when it has attachments), else only
	 * the SOAP envelope.
	 */
	public byte[] serialize(SOAPMessage soap, boolean mimeHeaders, boolean attachments) throws SException {
		try {
			if (!SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(soap.getSOAPPart().getEnvelope().getNamespaceURI()))
				throw new SOAPException("not a SOAP 1.2 message: " + soap.getSOAPPart().getEnvelope().getNamespaceURI());
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			if (attachments && soap.saveRequired())
				soap.saveChanges();
			if (mimeHeaders) {
				for (Iterator<MimeHeader> it=soap.getMimeHeaders().getAllHeaders(); it.hasNext();) {
					MimeHeader h=it.next();
					out.write((h.getName() + ": " + h.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			if (attachments)
				soap.writeTo(out);
			else
				new XmlSerializer().serialize(soap.getSOAPPart().getEnvelope(), out);
			stl.trace("serialized SOAP 1.2 message, " + out.size() + " bytes");
			return out.toByteArray();
		}
		catch (SOAPException | IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToSerializeXML, e.getMessage(), e);
		}
	}
}
