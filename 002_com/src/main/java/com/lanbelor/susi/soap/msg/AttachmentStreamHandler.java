package com.lanbelor.susi.soap.msg;

import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;

/**
 * Takes the attachments of a SOAP response read as a stream (SOAPMessageAttachmentStreamer), one
 * part after the other, instead of holding them in the SOAPMessage.
 */
public interface AttachmentStreamHandler {
	/** in ends with the part; what is not read of it is skipped afterwards */
	void attachment(String contentId, String contentType, InputStream in, STLSoap stl) throws Exception;
}
