/*
 * Sends SOAP 1.2 requests to one configured endpoint (WSE) and returns the responses, recording
 * each step in an STLSoap transaction log. The element-based calls give the request a fresh
 * "uuid:" message ID, build it with SoapMessageCreator from a DOM element plus optional security
 * assertions, and send it through handleSoapCommunication. After sending, every call turns a SOAP
 * fault in the response into an SException. The multipart call and the SOAPMessage call also
 * require the response RelatesTo header to equal the message ID. handleSoapCommunication uses a
 * plain SAAJ SOAPConnection unless a stream handler or input streaming is set; in those cases it
 * streams, then keeps the rest of the stream and the boundary. The callback, request properties,
 * stream handler, streaming flag and input data persist across calls, so their setters must run
 * before the call they should affect.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.exception.SoapFaultException;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.fault.FaultDetail;
import com.lanbelor.soap.fault.FaultReason;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.susi.soap.msg.AttachmentStreamHandler;
import com.lanbelor.susi.soap.msg.FileContainerStreamHandler;
import com.lanbelor.susi.soap.msg.SOAPMessageAttachmentStreamer;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

import jakarta.xml.soap.SOAPConnection;
import jakarta.xml.soap.SOAPConnectionFactory;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SusiSoapClient {

    private WSE url = null;
    private Element[] assertions = null;
    private final STLSoap stl;
    /**
     * Created once when the class loads. Failure becomes a RuntimeException, so the class fails to
     * initialise.
     */
    private static SOAPConnectionFactory myFct = null;
    static {
        try {
            myFct = SOAPConnectionFactory.newInstance();
        } catch (UnsupportedOperationException ex) {
            throw new RuntimeException(ex);
        } catch (SOAPException ex) {
            throw new RuntimeException(ex);
        }
    }
    private SoapMsgCreatorCallBack soapMsgCreatorCallBack = null;
    /**
     * Keeps the request properties given to setRequestProp; usedUrlConnection reads back from it.
     */
    private final URLConnectionSetup connectionSetup = new URLConnectionSetup();
    private AttachmentStreamHandler streamHandler;
    /**
     * Used only on the SAAJ path; the streaming path passes null to connectionSetup.setup instead.
     */
    private SusiTransactionData inputData = null;
    /**
     * Cleared at the start of each element-based call, so it is null if the request could not be
     * built.
     */
    private SOAPMessage lastRq = null;
    private boolean inputStreaming = false;
    /**
     * These two are overwritten on each streaming call; a SAAJ call leaves the previous values in
     * place.
     */
    private InputStream streamingInputstream = null;
    private String streamingBoundary = null;

    public SusiSoapClient(WSE url, Element[] assertions, STLSoap stl) throws SException {
        this(url, assertions, stl, null);
    }

    /**
     * url and stl are required. assertions may be null, which the log reports as "having assertion
     * :false", and inputData may be null.
     */
    public SusiSoapClient(WSE url, Element[] assertions, STLSoap stl, SusiTransactionData inputData) throws SException {
        if (url == null) {
            throw new SException(SExceptionInfoSoap.URLParameterIsNull, SusiSoapClient.class.getSimpleName());
        }
        if (stl == null) {
            throw new SException(SExceptionInfoSoap.STLPassedIsNull, SusiSoapClient.class.getSimpleName());
        }
        if (myFct == null) {
            throw new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage,
                    "SOAPConnectionFactory is null", SusiSoapClient.class.getSimpleName());
        }
        this.url = url;
        this.assertions = assertions;
        this.stl = stl;
        this.inputData = inputData;
    }

    public STLSoap stl() {
        return stl;
    }

    public Element[] assertions() {
        return assertions;
    }

    public WSE url() {
        return url;
    }

    public SoapRsp processSoap(Element el, String action) throws SException {
        return processSoap(el, action, null);
    }

    public SoapRsp processSoap(Element el, String action, SExceptionInfoBase eInfo) throws SException {
        return processSoap(el, action, eInfo, false);
    }

    /**
     * With emptyRspAllowed a response without a SOAP message (e.g. HTTP 202 to a one-way message)
     * gives a SoapRsp whose soap() is null.
     */
    public SoapRsp processSoap(Element el, String action, boolean emptyRspAllowed) throws SException {
        return processSoap(el, action, null, emptyRspAllowed);
    }

    /**
     * A null response is accepted only when emptyRspAllowed is set. Otherwise rsp.getSOAPBody()
     * throws a NullPointerException, which the catch below wraps as UnableToProcessSoapRq.
     */
    private SoapRsp processSoap(Element el, String action, SExceptionInfoBase eInfo, boolean emptyRspAllowed) throws SException {

        SOAPMessage rq = null;
        SOAPMessage rsp = null;
        String msgID = null;
        try {
            lastRq = null;
            String method = stl.getActIdent().getMethodName();
            stl.startPart(this.getClass().getSimpleName() + ":processSoap", url.url());

            // The ID has the form "uuid:" plus an upper-case random UUID, for example
            // "uuid:0F8FAD5B-D9CB-469F-A165-70867728950E".
            msgID = "uuid:" + UUID.randomUUID().toString().toUpperCase();

            stl.info("process to URL :" + url.url() + ", having assertion :" + (assertions != null)
                    + ", msgID :" + msgID + ", using SOAP 1.2");

            SoapParameter params =
                    new SoapParameter(new SoapSecurityEndpoint(url.url(), "SOAP 1.2 Protocol", assertions), action, null,
                                      msgID, null);

            try {
                Document doc;
                // an element that has a parent is read into a document of its own
                if (el.getParentNode() != null) {
                    stl.startPart(this.getClass(), "elem2Document");

                    doc = new XmlReader().read(el);
                    stl.stopActPart();
                } else {
                    // An element without a parent is used through its owner document as it stands.
                    doc = el.getOwnerDocument();

                }
                rq =
                        new SoapMessageCreator(new STLSoapMsgCreatorCallBack(stl, true, soapMsgCreatorCallBack)).createSoap(params,
                                                                                                                            doc);

                lastRq = rq;
            } catch (Exception ex) {

                // When eInfo is given, its code and text are appended to the message, for example
                // "to '...' for (E12 text)".
                throw new SException(SExceptionInfoSoap.UnableToCreateSoapRq, "to '" + this.url.toString() +
                    (eInfo != null ? "' for (" + eInfo.getCode() + " " + eInfo.getText() + ")" : ""), url.cfgKey(), ex);
            }

            // The request and its sub-transaction marker are logged before sending, so they stay
            // on record even if communication fails.
            stl.addSoapRequest(rq, method + "SoapRq");
            stl.addSubTransactionMarker(msgID);

            try {
                rsp = handleSoapCommunication(rq, msgID);
                if (rsp == null && emptyRspAllowed) {
                    stl.debug("no SOAP response from '" + url.url() + "' - empty response allowed");
                    return new SoapRsp(null, false);
                }
                stl.addSoapResponse(rsp, method + "SoapRsp");
                // Runs before the response is returned, so a fault is never handed back as a
                // normal response.
                parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), eInfo, url);
            } catch (Exception ex) {
                // The SException from parseForSoapFault passes through unchanged, so the fault
                // code and reason stay at the top level instead of being wrapped.
                if (ex instanceof SException) {
                    throw (SException) ex;
                }
                throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, "to '" + this.url.toString() +
                    (eInfo != null ? "' for (" + eInfo.getCode() + " " + eInfo.getText() + ")" : "") + " [" +
                    ex.getMessage() + "]", url.cfgKey(), ex);
            }

            return new SoapRsp(rsp, false);
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Unlike processSoap, this call needs a non-null response and checks RelatesTo. Each element
     * of attachments must be a SoapAttachment: otherwise toArray throws ArrayStoreException, which
     * is wrapped as UnableToCreateSoapRq, as is a null list.
     */
    public SoapRsp processSoapMultipart(Element el, String action,
                                        List<?> attachments) throws SException {

        SOAPMessage rq = null;
        SOAPMessage rsp = null;
        String msgID = null;
        try {
            lastRq = null;
            String method = stl.getActIdent().getMethodName();
            stl.startPart(this.getClass().getSimpleName() + ":processMpSoap", url.url());

            msgID = "uuid:" + UUID.randomUUID().toString().toUpperCase();

            stl.info("processSoapMultipart to URL :" + url.url() + ", having assertion :" + (assertions != null) +
                ", msgID :" + msgID);

            SoapParameter params =
                    new SoapParameter(new SoapSecurityEndpoint(url.url(), "SOAP 1.2 Protocol", assertions), action, null,
                                      msgID, null);

            try {
                Document doc;
                if (el.getParentNode() != null) {
                    stl.startPart(this.getClass(), "elem2Document");

                    doc = new XmlReader().read(el);
                    stl.stopActPart();
                } else {
                    doc = el.getOwnerDocument();

                }
                rq =
                        new SoapMessageCreator(new STLSoapMsgCreatorCallBack(stl, true, soapMsgCreatorCallBack)).createSoapAttachment(params,
                                                                                                                                      doc,
                                                                                                                                      attachments.toArray(new SoapAttachment[attachments.size()]));
                lastRq = rq;
            } catch (Exception ex) {

                // This message does not include eInfo, because this method takes none.
                throw new SException(SExceptionInfoSoap.UnableToCreateSoapRq, "to '" + this.url.toString(),
                                     url.cfgKey(), ex);
            }

            stl.addSoapRequest(rq, method + "SoapMpRq");
            stl.addSubTransactionMarker(msgID);

            try {
                rsp = handleSoapCommunication(rq, msgID);
                stl.addSoapResponse(rsp, method + "SoapMpRsp");
                parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, url);
                // Runs after the fault check, so a fault response is reported as a fault even when
                // it has no RelatesTo.
                checkRelatesTo(rsp, msgID);
            } catch (Exception ex) {
                if (ex instanceof SException) {
                    throw (SException) ex;
                }
                throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, "to '" + this.url.toString() +
                    " [" + ex.getMessage() + "]", url.cfgKey(), ex);
            }

            return new SoapRsp(rsp, true);
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Sends a ready-made message. The message ID comes from its header rather than being
     * generated, and lastRq is set to the message passed in.
     */
    public SOAPMessage processSoap(SOAPMessage soap) throws SException {

        SOAPMessage rsp = null;
        String msgID = null;
        try {
            lastRq = soap;
            String method = stl.getActIdent().getMethodName();
            stl.startPart(this.getClass().getSimpleName() + ":processSimpleSoap", url.url());

            msgID = STLSoapUtil.getSOAPHeaderMsgID(soap.getSOAPHeader(), false);

            stl.info("processSoap to URL :" + url.url() + ", having assertion :" + (assertions != null) + ", msgID :" +
                msgID);

            stl.addSoapRequest(soap, method + "SoapRq");
            stl.addSubTransactionMarker(STLSoapUtil.getSOAPHeaderMsgID(soap.getSOAPHeader(), true));

            rsp = handleSoapCommunication(soap, msgID);
            stl.addSoapResponse(rsp, method + "SoapRsp");

            parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, url);

            checkRelatesTo(rsp, msgID);

            return rsp;

        } catch (Exception ex) {
            if (ex instanceof SException) {
                throw (SException) ex;
            }
            // Covers a SoapFaultException thrown directly on this path; parseForSoapFault already
            // wraps its own in an SException.
            if (ex instanceof SoapFaultException) {
                SoapFaultException se = (SoapFaultException) ex;
                throw new SException(new SExceptionInfo(STLLevel.ERROR, se.getReason(), se.getCode()), "to '" + this.url.toString(), url.cfgKey(), ex);
            }
            throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, "to '" + this.url.toString() +
                " [" + ex.getMessage() + "]", url.cfgKey(), ex);
        } finally {
            stl.stopActPart();
        }
    }

    public void setRequestProp(String key, String value) {
        connectionSetup.setRequestProp(key, value);
    }

    public void soapMsgCreatorCallBack(SoapMsgCreatorCallBack soapMsgCreatorCallBack) {
        this.soapMsgCreatorCallBack = soapMsgCreatorCallBack;
    }

    public URLConnection usedUrlConnection() {
        return connectionSetup.usedUrlConnection();
    }

    static public void parseForSoapFault(Document response, SExceptionInfoBase eInfo, WSE url) throws SException {
        parseForSoapFault(response, eInfo, url, null);
    }

    /**
     * A SOAP 1.2 fault in the response becomes an SException, logged to stl when one is given.
     */
    static public void parseForSoapFault(Document response, SExceptionInfoBase eInfo, WSE url, STL stl) throws SException {
        // Only the SOAP 1.2 envelope namespace is searched, so a Fault element in any other
        // namespace does not count as a fault.
        NodeList list = response.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Fault");
        if (list != null && list.getLength() != 0) {
            Fault fault = new Fault(response);
            FaultReason reason = fault.getReason();
            String code = null;
            String message = null;
            // Missing code or reason elements are replaced by the placeholders "UnknownFaultCode"
            // and "UnknownFaultReason".
            if (fault.getCode() != null) {
                code = fault.getCode().getValue();
            } else {
                code = "UnknownFaultCode";
            }
            if (reason != null) {
                message = reason.getValue();
            } else {
                message = "UnknownFaultReason";
            }

            FaultDetail detail = fault.getDetail();
            SoapFaultException exception;
            if (detail != null) { // query for code as a subelement
                // If the detail holds a child matching ".*code", its text replaces the code taken
                // from the fault's Code element.
                Element codeDE = STLSoapUtil.getFistChildElem(detail.getElement(), ".*code");
                if (codeDE != null) {
                    code = codeDE.getTextContent();
                }
                exception = new SoapFaultException(code, message);
                exception.setDetail(detail.getElement());
            } else {
                exception = new SoapFaultException(code, message);
            }
            exception.setSoapDocument(response);

            // The SException has ERROR level and carries the fault reason and code; its message
            // names the endpoint and, if given, eInfo.
            SException ex = new SException(new SExceptionInfo(STLLevel.ERROR, exception.getReason(), exception.getCode()), "to '" + url.toString() +
                    (eInfo != null ? "' for (" + eInfo.getCode() + " " + eInfo.getText() + ")" : ""), url.cfgKey(), exception);
            if (exception.getDetail() != null) {
                // Callers can read the raw detail element from the custom object map under
                // "SoapFaultDetailElement".
                ex.getCustomObjMap().put("SoapFaultDetailElement", exception.getDetail());
            }
            ex.log(stl);

            throw ex;
        }
    }

    private void checkRelatesTo(SOAPMessage soap, String msgID) throws SException {
        String relatesTo = null;
        try {
            // A SOAPException or IOException while reading the header becomes
            // UnableToReadReleatesToFromSoapHader.
            relatesTo = STLSoapUtil.getSOAPHeaderRelatesTo(soap.getSOAPHeader(), false);

        } catch (SOAPException ex) {
            throw new SException(SExceptionInfoSoap.UnableToReadReleatesToFromSoapHader, "wse '" + url.toString() + " [" + ex.getMessage() + "]", url.cfgKey(),
                    ex);
        } catch (IOException ex) {
            throw new SException(SExceptionInfoSoap.UnableToReadReleatesToFromSoapHader, "wse '" + url.toString() + " [" + ex.getMessage() + "]", url.cfgKey(),
                    ex);
        }
        // A null or blank value, such as "  ", fails as ReleatesToFromSoapHaderIsNull.
        if (relatesTo == null || relatesTo.trim().length() == 0) {
            throw new SException(SExceptionInfoSoap.ReleatesToFromSoapHaderIsNull, "wse '" + url.toString(), url.cfgKey());
        }
        // The comparison is exact and case-sensitive: "uuid:AB12" against a RelatesTo of
        // "uuid:ab12" fails.
        if (!relatesTo.equals(msgID)) {
            throw new SException(SExceptionInfoSoap.ReleatesToDoesNotMatchProcessedMessageID,
                    "wse '" + url.toString() + " releatesTo should be '" + msgID + "' but is '" + relatesTo + "'", url.cfgKey());
        }
        stl.trace("relatesTo is matching the messageID :" + msgID);
    }

    public WSE wse() {
        return url;
    }

    /**
     * A non-null handler switches handleSoapCommunication to the streaming path for later calls.
     */
    public void setAttachmentStreamHandler(AttachmentStreamHandler streamHandler) {
        this.streamHandler = streamHandler;
    }

    /** the attachments of the response are written to the handler's files */
    public void setFileContainerStreamHandler(FileContainerStreamHandler handler) {
        setAttachmentStreamHandler(handler);
    }

    /**
     * The response is read as a stream: the SOAP root part is returned, the rest of a multipart
     * response is left to the caller (getStreamingInputstream, getStreamingBoundary).
     */
    public void setInputstreaming() {
        this.inputStreaming = true;
    }

    /** after a call with setInputstreaming: the response stream behind the SOAP part, null if none */
    public InputStream getStreamingInputstream() {
        return streamingInputstream;
    }

    public String getStreamingBoundary() {
        return streamingBoundary;
    }

    /**
     * Both paths return the parsed response. The SAAJ path closes its connection in finally, even
     * when the call throws.
     */
    private SOAPMessage handleSoapCommunication(SOAPMessage rq, String msgID) throws Exception {
        stl.addProp("messageID", msgID);
        if (streamHandler == null && !inputStreaming) {
            stl.trace("using SOAPConnectionFactory/SOAPConnection - streamHandler is null");
            URL urlObj = connectionSetup.setup(url, stl, inputData);
            SOAPConnectionFactory myFct = SOAPConnectionFactory.newInstance();
            SOAPConnection myCon = myFct.createConnection();
            SOAPMessage rsp;
            try {
                rsp = myCon.call(rq, urlObj);
                // Any error while reading these parts is ignored and is not thrown from this
                // method.
                try {
                    //get parts to force parsing of complete message
                    rsp.getSOAPBody();
                    rsp.getSOAPHeader();
                } catch (Exception ex) {
                }
            } finally {
                myCon.close();
            }
            return rsp;
        }
        stl.trace("using Spirit/SOAPConnection/streaming - streamHandler is NOT null");
        // The cast requires an http or https URL, so any other scheme fails with a
        // ClassCastException.
        HttpURLConnection uc = (HttpURLConnection) connectionSetup.setup(url, stl, null).openConnection();
        SOAPMessageAttachmentStreamer streamer = new SOAPMessageAttachmentStreamer();
        // In input-streaming mode the handler is not passed, so attachments are left in the
        // remaining stream instead of going to the handler.
        SOAPMessage rsp = streamer.stream(stl, rq, uc, inputStreaming ? null : streamHandler);
        streamingInputstream = streamer.remainingStream();
        streamingBoundary = streamer.boundary();
        return rsp;
    }

    public void setInputData(SusiTransactionData inputData) {
        this.inputData = inputData;
    }

    public SOAPMessage lastRq() {
        return lastRq;
    }

    /**
     * Opens ten connections in sequence to the URL of the first argument (default
     * http://testhost.example:8081) and stops at the first status other than 200.
     */
    public static void main(String[] args) throws Exception {
        String target = args.length > 0 ? args[0] : "http://testhost.example:8081";
        // Each attempt opens a new connection and does not read the response body.
        for (int x = 0; x < 10; x++) {
            HttpURLConnection uc = (HttpURLConnection) new URL(target).openConnection();
            // getResponseCode would also connect if needed; this call makes the connect step
            // explicit.
            uc.connect();
            if (uc.getResponseCode() != 200) {
                throw new Exception("HTTP status is :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
            }
        }
    }
}
