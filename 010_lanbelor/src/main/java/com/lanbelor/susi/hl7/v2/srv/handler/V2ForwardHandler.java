/*
 * Forwards a V2 request to an HL7V2Client configured as a child of the handler and checks the
 * reply. classLoaded picks the first client as the static target and keeps a list only when more
 * than one client exists. In that case each call chooses the target by filtering the transaction
 * data. Before sending, the message control ID is taken from the request or replaced by a new one.
 * The response read back must then carry that same ID in MSA-2, or the call fails.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentClientRequest;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentResponse;
import com.lanbelor.susi.tcpe.client.TCPETransport;
import com.lanbelor.susi.tcpe.client.TransportHandler;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * V2ForwardHandler 
 * forwards the request message to the configured HL7V2Client child; if more than one
 * is configured the target is selected by filtering the transaction data.
 * Attributes: validateV2Rsp, createNewMessageControlId (both default true)
 */
public class V2ForwardHandler extends SusiHandlerExecutionCallBack<V2TransactionInstance> {
	
	private TCPETransport transport;
	/**
	 * Stays null with a single client, and that null is what selects the static path in execute.
	 */
	private List<TCPETransport> transports = null;
	private boolean validateV2Rsp = true;
	private boolean createNewMessageControlId = true;	

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Only HL7V2Client children are iterated. If none exists, transport is null and loading
		// fails.
		IteratorCOB<TCPETransport> it = new IteratorCOBImpl(HL7V2Client.class, handler().getChilds());
		transport = it.next();
		if(transport == null){
			throw new CodeSystemException("NO TCPETransport found in :"+handler().buildCfgHierarchyInfo());
		}
		
		//init dynamic TCPE stuff if another is found
		if(it.hasNext()){
			transports = new ArrayList<TCPETransport>();
			transports.add(transport);
			transports.addAll(it.getList());
		}

		// Both flags default to true when the attribute is missing.
		validateV2Rsp = handler().getAttrValBool("validateV2Rsp", true);
		createNewMessageControlId = handler().getAttrValBool("createNewMessageControlId", true);
	}
	
	public TCPETransport getTransport() {
		return transport;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack#execute(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance)
	 */
	@Override
	public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException {
		// Passes the fields loaded in classLoaded, so the two-argument form is only usable after
		// classLoaded has run.
		return execute(trans, transport, transports);
	}
	
	/**
	 * forwards the message with the given TCPE client, or with one filtered from transports if that is not null
	 * @param trans
	 * @param transport
	 * @param transports
	 * @return
	 * @throws SException 
	 */
	public HandlerTerminationCondition execute(final V2TransactionInstance trans, TCPETransport transport, List<TCPETransport> transports) throws SException {
		
		//
		//read dynamic TCPE config(if configured). If not use the transport passed as parameter
		//
		final TCPETransport usedTransport;
		// With several clients, uniqueService picks one based on the transaction data. A selection
		// failure becomes UnableToSelectV2Client.
		if(transports != null){
			try {
				usedTransport = new SusiInstanceDataFilter<TCPETransport>().uniqueService(transports, trans.data(), trans.stl(), false);
				trans.stl().trace("using dynamic filtered TCPE");
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoHL7V2Server.UnableToSelectV2Client, e.getMessage(), handler().buildCfgHierarchyInfo(),e);
			}
		}
		else{
			trans.stl().trace("using static TCPE");
			usedTransport = transport;
		}
		trans.stl().info("forward message to :"+usedTransport.endpoint().toString());
		
		final String newMessageID;
		try {
			// The ID is fixed before sending because the request written below must already carry
			// it, and MSA-2 of the reply is compared against it afterwards.
			newMessageID = craeteMessageControlID(trans.data());
		} catch (HL7Exception | SException e) {
			throw new SException(SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed, e.getMessage(), trans.location());
		}
		
		
		// The anonymous handler writes the encoded request and reads the reply over the chosen
		// transport. Checked errors inside it are wrapped in IOException to fit the callback
		// signatures.
		usedTransport.send(trans.stl(), new TransportHandler() {
			public void writeData(OutputStream out) throws IOException {
				trans.stl().startPart(getClass(), "writeDataToStream");
				try{
					trans.stl().trace("start to write data to stream for messageID :"+newMessageID);
					// The request content is logged before encoding and marked for error
					// callbacks, so it is available if the transfer fails later.
					STLHL7V2Content content = new STLHL7V2ContentClientRequest(trans.data().rqMsg(), "FwRequest_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
					content.setErrorCallBackContent(true);
					trans.stl().debug(content);
					String encoded = trans.data().parser().encode(trans.data().rqMsg());
					// The LLP writer of the transaction adds the framing around the encoded
					// message on the stream.
					trans.data().llp().getWriter(out).writeMessage(encoded);
					trans.stl().trace("end writing data to stream");
					content.addSubTransactionMarker(trans.stl());
				}
				catch (Exception e) {
					throw new IOException(e);
				}
				finally{
					trans.stl().stopActPart();
				}
			}
			public void readData(InputStream in) throws IOException {
				trans.stl().startPart(getClass(), "readDataFromStream");
				String rsp = null; 
				try{
					trans.stl().trace("start to read data from stream for messageID :"+newMessageID);
				
					rsp = trans.data().llp().getReader(in).getMessage();
					// A null read means no framed message came back, so it is treated as a failure
					// rather than stored.
					if(rsp == null){
						throw new Exception("NO response received from :"+usedTransport.buildCfgHierarchyInfo());
					}
					// The reply is stored before validation, so the MSA-2 check after send reads
					// this message.
					trans.data().rspMsg(rsp);
					trans.stl().trace("end reading data from stream");
					if(trans.stl().shouldLog().debugContent()){
						STLHL7V2Content content = new STLHL7V2ContentResponse(trans.data().rspMsg(), "FwResponse_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
						content.setErrorCallBackContent(true);
						trans.stl().debug(content);
					}
					// With validateV2Rsp false, the response is accepted without checkResponse.
					if(validateV2Rsp)
						trans.data().checkResponse(false);					
				}
				catch(Exception e){
					trans.stl().error("unable to read response from server");
					// The raw text is logged only when a reply was actually read. A null reply has
					// nothing to show.
					if(rsp != null){
						STLContentString content = new STLContentString(rsp, "FwResponse_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
						trans.stl().error(content);
					}
					throw new IOException(e);
				}
				finally{
					trans.stl().stopActPart();
				}
			}
		});
	
		// read MSA-2
		String msgID;
		try {
			// For example, if "123" was sent and the reply has MSA-2 "123", the call passes. A
			// reply with "124" raises WrongResponseMsgID, and a missing field raises
			// MsgIDInResponseIsNull.
			msgID = new Terser(trans.data().rspMsg()).get("/MSA-2");
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Server.UnableToReadMsgIDFromResponse, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		if(msgID == null){
			throw new SException(SExceptionInfoHL7V2Server.MsgIDInResponseIsNull, "response message ID should be '"+newMessageID+"' but is null", handler().buildCfgHierarchyInfo());			
		}
		else if(!msgID.equals(newMessageID)){
			throw new SException(SExceptionInfoHL7V2Server.WrongResponseMsgID, "expect '"+newMessageID+"' but but received :"+msgID, handler().buildCfgHierarchyInfo());
		}
		else{
			trans.stl().trace("received correct messageID '"+newMessageID+"' in response");
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}

	
	private String craeteMessageControlID(V2TransactionData msg) throws HL7Exception, SException{
		// The existing MSH-10-1 is returned unless createNewMessageControlId is set, in which case
		// the newly set ID replaces it.
		String ret = msg.rqMsgTerser().get("/MSH-10-1");
		if(createNewMessageControlId)
			ret = msg.rqMsgSetNewMessageID();
		return ret;
	}

}
