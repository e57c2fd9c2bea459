package com.lanbelor.susi.hl7.v2.srv.transaction;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.model.AbstractPrimitive;
import ca.uhn.hl7v2.model.AbstractSegment;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.resource.PatIDListImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.llp.CharsetMapper;
import com.lanbelor.susi.hl7.v2.llp.LLPUtil;
import com.lanbelor.susi.hl7.v2.llp.TmedLLPReader;
import com.lanbelor.susi.hl7.v2.llp.TmedLLPWriter;
import com.lanbelor.susi.hl7.v2.llp.TmedLowerLayerProtocol;
import com.lanbelor.susi.hl7.v2.srv.V2NettyBaseHandler;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentResponse;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentServerRequest;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLRequestSize;
import com.lanbelor.translog.log.obj.STLResponseSize;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.StringValueNotAnalysed;
import com.lanbelor.xml.reader.XmlReader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Document;

public class V2TransactionData extends SusiTransactionDataImpl {

    // this set content of all 'SUCCESS' positive response values, for checkResponse() these are treated positive :
    private static HashSet<String> SUCCESS_ACKS = Stream.of(
            "AA",
            "CA")
            .collect(Collectors.toCollection(HashSet::new));

    private GenericParser parser = new GenericParser();

    private TmedLowerLayerProtocol llp = null;

    private ByteArrayOutputStream rqMsgByteStream = null;

    private STL stl = null;

    private Message rqMsg = null;
    private Message rspMsg = null;

    private String rqMsgType = null;

    private String rqRecApp = null;
    private String rqRecFac = null;

    private String rqSndApp = null;
    private String rqSndFac = null;

    private String rqMsgID = null;

    private Terser rqTerser = null;
    private Terser rspTerser = null;

    private String rqRemoteAddress = null;

    private String rqMsgStr = null;

    private Document rqMsgXml = null;

    private Document rspMsgXml = null;

    private V2NettyBaseHandler handler = null;

    private boolean ignoreMissingStartByte = false;

    private boolean rqParsed = false;

    private boolean indexTxtMsg = false;

    private PatIDList rqMsgPIDs = null;
    private PatIDList rqMsgMRGs = null;

    public V2TransactionData(STL stl, Channel c, V2NettyBaseHandler handler) {
        this.stl = stl;
        llp = new TmedLowerLayerProtocol(stl);
        this.handler = handler;
        this.rqRemoteAddress = "" + ((InetSocketAddress) c.remoteAddress()).getAddress().getHostAddress();
        if (stl.shouldLog().debug()) stl.debug("new NettyHl7V2Message initialized - LLp & parser");
        this.ignoreMissingStartByte = handler.server().getAttrValBool("ignoreMissingStartByte", false);
        this.indexTxtMsg = handler.server().getAttrValBool("indexTxtMsg", false);
    }

    public V2TransactionData(STL stl, Message rqMsg) {
        this.stl = stl;
        llp = new TmedLowerLayerProtocol(stl);
        this.rqMsg = rqMsg;
    }

    public V2TransactionData(STL stl, ByteArrayOutputStream rqMsgByteStream, V2NettyBaseHandler handler) throws SException {
        this.stl = stl;
        llp = new TmedLowerLayerProtocol(stl);
        this.rqMsgByteStream = rqMsgByteStream;
        this.handler = handler;
        parse();
    }

    private long streamSize = 0;
    private int packageCnt = 0;

    private boolean endMarker = false;

    public boolean addRqMsgBuffer(ByteBuf msg) throws SException {
        if (this.rqMsgByteStream == null) {
            // 1st part
        	stl.info("<---> HL7V2Transaction <---> from " + rqRemoteAddress + " to :" + handler.server().buildCfgHierarchyInfo());            
        	stl.startPart(this.getClass(),"readChannelStream");
        	stl.getActPart().setIsCommunicationPart();
            this.rqMsgByteStream = new ByteArrayOutputStream();
            // 0x0B is the MLLP start of message byte
            if (!this.ignoreMissingStartByte && msg.getByte(0) != 11) {
                String error = "Message violates the minimal lower layer protocol: no start of message indicator (\\u000b) received. Byte received:" + Integer.toString(msg.getByte(0) & 0xFF, 16).toUpperCase();
                throw new SException(SExceptionInfoHL7V2Server.NoMessageStartReceived, error, handler.server().buildCfgHierarchyInfo());
            }
            else if (!this.ignoreMissingStartByte && stl.shouldLog().trace()) stl.trace("first buffer received - start byte is correct !");
            else if (this.ignoreMissingStartByte && stl.shouldLog().trace()) stl.trace("first buffer received - ignoreMissingStartByte is true !");
            this.packageCnt = 1;
            this.streamSize = 0;
            this.endMarker = false;
        }
        else {
            // consecutive parts
            ++this.packageCnt;
            if (this.streamSize > 100 * 1024) {
            	stl.trace("stream from channel - actual size :" + SUtil.toSizeUnitString(this.rqMsgByteStream.size()) + ", packageCount :" + this.packageCnt);
                this.streamSize = 0;
            }

        }
        byte[] buffer = new byte[msg.readableBytes()];
        this.streamSize += buffer.length;
        msg.readBytes(buffer);

        try {
            this.rqMsgByteStream.write(buffer);
        }
        catch (IOException e) {
            // unlikely to happen
            throw new SException(SExceptionInfoHL7V2Server.UnableToWriteToOutputStream, e.getMessage(), handler.server().buildCfgHierarchyInfo());
        }
        
        if (this.rqMsgByteStream.size() > handler.server().maxInputBufferSize()) {
        	throw new SException(SExceptionInfoHL7V2Server.ValidatedValueMaxLengthExceeded, "maximum input buffer size '" + handler.server().maxInputBufferSize() + "' exceeded - bytes consumed from stream :" + this.rqMsgByteStream.size() , handler.server().buildCfgHierarchyInfo());
        }
        
        // look for the end marker (0x1C) followed by a carriage return (0x0D) in the last bytes of the buffer
        msg.resetReaderIndex();
        int cap = msg.readableBytes();
        int read = 10;
        if (cap < 10) read = cap;
        for (int i = cap - read; i < cap; ++i) {
            byte b = msg.getByte(i);
            if (!this.endMarker && b == 28) {
            	stl.trace("received message END marker [" + b + "]");
                this.endMarker = true;
            }
            else if (this.endMarker) {
                if (msg.getByte(i) == 13) {
	            	stl.trace("received RETURN after message END marker [" + b + "]");
	            	stl.debug("correct message END and RETURN found  - received request message transfer completed");
	            	stl.stopActPart();
                    return true;
                }
                else {
                    String error = "Message violates the minimal lower protocol - missing return character after message END marker - received [" + b + "]";
                    throw new SException(SExceptionInfoHL7V2Server.MessageTerminatorNotFollowedByReturn, error, handler.server().buildCfgHierarchyInfo());
                }
            }
        }
        return false;
    }

    public Message parse() throws SException {
    	stl.startPart(this.getClass(),"parseRequest");
    	try {
	        byte[] data = rqMsgByteStream.toByteArray();
	        stl.setRqSize(new STLRequestSize(data.length));
	        if (stl.shouldLog().debug()) stl.debug("parse received NIO ChannelBuffers to HAPI message");
	        try {
	        
	            rqMsgStr = new TmedLLPReader(new ByteArrayInputStream(data), stl, data.length).getMessage();
	
	            stl.trace("received message from TmedLLPReader");
	            
	            if (indexTxtMsg) {
	            	stl.addIndexText(rqMsgStr);
	            }
	            
	            rqMsgByteStream = null;
	
	            rqMsg = parser.parse(rqMsgStr);
	            
	            stl.trace("parsed message with GenericParser");
	
	            STLHL7V2Content c = new STLHL7V2ContentServerRequest(rqMsg, "ReceivedMessage");
	            c.setErrorCallBackContent(true);
	            stl.debug(c);
	        	
	            rqTerser = new Terser(rqMsg);
	            rqMsgType = rqTerser.get("/MSH-9-1") + "_" + rqTerser.get("/MSH-9-2");
	            
	            rqSndApp = rqTerser.get("/MSH-3-1");
	            rqSndFac = rqTerser.get("/MSH-4-1");
	
	            rqRecApp = rqTerser.get("/MSH-5-1");
	            rqRecFac = rqTerser.get("/MSH-6-1");
	
	            rqMsgID = rqTerser.get("/MSH-10-1");
	            stl.addIndexIDs(rqMsgID);
	            stl.addIndexIDs(rqMsgType);
	            stl.addIndexIDs(rqSndApp);   
	            stl.addIndexIDs(rqSndFac);
	            stl.addIndexIDs(rqRecApp);   
	            stl.addIndexIDs(rqRecFac);   
	            
	            stl.info("messageType:" + rqMsgType + ", sndApp :" + rqSndApp + ", sndFac :" + rqSndFac + ", recApp :" + rqRecApp + ", recFac :" + rqRecFac  + ", messageID :" + rqMsgID + ", messageSize :" + SUtil.toSizeUnitString(data.length) + ", streamPackageCount :" + packageCnt);
	
	            stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2MsgType, rqMsgType));
	            stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2SndApp, rqSndApp));
	            stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2SndFac, rqSndFac));
	            stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2RecApp, rqRecApp));
	            stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2RecFac, rqRecFac));
	
	            rqParsed = true;
	        }
	        catch (LLPException | HL7Exception | IOException e) {
	            if (this.rqMsgStr == null) {
	            	// LLP Reader error
	            	// 0xB + xx + 0x1C + 0x0D
	                this.rqMsgStr = new String(data);
	                if (indexTxtMsg) stl.addIndexText(rqMsgStr);
	            }
	
	            tryParseMSH(data);
	            stl.error("parsed message - sndApp :" + rqSndApp + ", sndFac :" + rqSndFac + ", recApp :" + rqRecApp + ", recFac :" + rqRecFac + ", message parsed failed for messageID :" + rqMsgID);
	            throw new SException(SExceptionInfoHL7V2Server.UnableToParseToHapiMessage, "(RQ) => " + e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
	        }
    	} finally {
    		stl.stopActPart();
    	}
        return rqMsg;
    }

    public String tryParseMSH(byte[] dataExt) throws SException {
        byte[] data;
        if (dataExt != null) {
            data = dataExt;
        }
        else {
            data = (this.rqMsgByteStream != null) ? this.rqMsgByteStream.toByteArray() : "null".getBytes();
        }
        String msh = null;
        try {
            msh = LLPUtil.retrieveMSHFromHL7(data, stl);
        }
        catch (LLPException e1) {
        	stl.error(e1);
            throw new SException(SExceptionInfoHL7V2Server.UnableToParseToHapiMessage, "(RQ) => " + e1.getMessage(), handler.server().buildCfgHierarchyInfo(),e1);
        }
        String[] elems = LLPUtil.split(msh, String.valueOf(msh.charAt(3)));
        if (elems.length > 10) {
            this.rqMsgID = elems[9];
        }
        return null;
    }
    
    public void rqMsg(Message rqMsg) throws SException {
        try {
            this.rqMsgStr = this.parser().encode(rqMsg);
        }
        catch (HL7Exception e) {
            throw new SException(SExceptionInfoHL7V2Server.UnableToEncodeFromHapiMessage, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
        }
        this.rqMsg = rqMsg;
        this.rqTerser = new Terser(rqMsg);
        this.rqMsgXml = null;
    }

    public void rqMsg(String inMsg) throws SException {

        if (this.rqMsg != null) {
            throw new SException(SExceptionInfoHL7V2Server.HapiMessageAlreadyCreated, "you should only use this method before the string buffer is parsed to a hapi message");
        }
        this.rqMsgStr = inMsg;
    }
    
    // TODO check with two msh elements
    public Message makeACK() throws SException  {
    	stl.startPart(this.getClass(),"makeACK");
    	try {
	    	
	        if (rqMsg == null) {
	            throw new Exception("unable to makeACK input Message is NULL");
	        }
	        
	        Segment msh = (Segment) rqMsg.get("MSH");
	        
	        // create MSA segment
	        Message msg = DefaultApplication.makeACK(msh);
	        Terser terserOUT = new Terser(msg);
	        
	        terserOUT.set("/MSA-2", rqMsgID);
	        
	        // inverse from RQ
	        terserOUT.set("/MSH-3", rqRecApp);
	        terserOUT.set("/MSH-4", rqRecFac);
	        terserOUT.set("/MSH-5", rqSndApp);
	        terserOUT.set("/MSH-6", rqSndFac);
	        
	        if (rqMsgType.equals("OMI_O23")) {
	            stl.debug("having OMI_O23 - respond with ORI_O24");
	            terserOUT.set("/MSH-9-1", "ORI");
	            terserOUT.set("/MSH-9-2", "O24");
	            terserOUT.set("/MSH-9-3", "ORI_O24");
	        }
	        else {
	            terserOUT.set("/MSH-9-2", rqTerser.get("/MSH-9-2"));
	            terserOUT.set("/MSH-9-3", "ACK");
	        }
	
	        String newMessageID = Hl7V2MsgIDGenerator.instance().createNewMsgID();
	        terserOUT.set("/MSH-10", newMessageID);
	
	        String version = rqTerser.get("/MSH-12-1");
	        if (version != null && version.startsWith("2.6")) {
	            terserOUT.set("/MSH-15", "NE");
	            terserOUT.set("/MSH-16", "NE");
	
	            CodeObject cm = handler.server().getCI("MessageTrigger2ProfileIdentifierMapping");
	            if (cm != null) {
	                String trigger = rqTerser.get("/MSH-9-2");
	                CodeObject profileId = cm.getCI(trigger);
	                if (profileId != null) {
	                    terserOUT.set("/MSH-21", profileId.getValue());
	                }
	                else {
	                    stl.warn("Hl7V2NettyMessage makeACK - received version 2.6 but NO MessageTrigger2ProfileIdentifierMapping found for trigger '" + trigger + "'");
	                }
	            }
	            else {
	                stl.warn("Hl7V2NettyMessage makeACK - received version 2.6 but NO MessageTrigger2ProfileIdentifierMapping codeMap found");
	            }
	        }
	
	        // charsets: use the configured encodings if the request has none, otherwise copy them from the request
	        int charsetCount = msh.getField(18).length;
	        if (charsetCount == 0) {
	            terserOUT.set("/MSH-18(0)", CharsetMapper.java2hl7(SSysCfgImpl.instance().getEncoding()));
	            if (SSysCfgImpl.instance().getHL7AlternateEncoding() != null) {
	            	terserOUT.set("/MSH-18(1)", CharsetMapper.java2hl7(SSysCfgImpl.instance().getHL7AlternateEncoding()));
	            }
	        }
	        else {
	            // Terser to prevent java.lang.ArrayIndexOutOfBoundsException if only one charset is defined
	            for (int k = 0; k < charsetCount; ++k) {
	                terserOUT.set("/MSH-18(" + k + ")", Terser.get(msh, 18, k, 1, 1));
	            }
	        }
	        terserOUT.set("/MSH-20", Terser.get(msh, 20, 0, 1, 1));
	        return msg;
    	} catch (Exception e) {
    		throw new SException(SExceptionInfoHL7V2Server.UnableToCreateResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
    	} finally {
    		stl.stopActPart();
    	}
    }
    
    
    public Message makeUnparsedACK() throws SException {

        // TODO integrate more accurate creation (many ...)
        String MSH = "MSH" + "|^~\\&||||||||" + rqMsgID + "|P|2.3||||||||";
        Message msg = null;

        try {
            msg = DefaultApplication.makeACK(parser.getCriticalResponseData(MSH));
        }
        catch (HL7Exception | IOException e) {
            // should not happen, because no real parsing takes place
            // if it happens -> new error
            throw new SException(SExceptionInfoHL7V2Server.UnableToCreateResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
        }
        return msg;
    }
    
    
    public void setSuccessRsp() throws SException {
        try {
            this.rspMsg(this.makeACK());
        }
        catch (Exception e) {
            throw new SException(SExceptionInfoHL7V2Server.UnableToCreateSuccessACK, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
        }
    }

    public void writeRspMsg() throws SException {
        if (rspMsg == null) {
        	throw new SException(SExceptionInfoHL7V2Server.ResponseMessageIsNull, handler.server().buildCfgHierarchyInfo());
        }
        writeRsp(handler.channel(), rspMsg, false);
    }

    
    public String rqMsgSetNewMessageID() throws SException {
        try {
            String messageID = Hl7V2MsgIDGenerator.instance().createNewMsgID();
            rqMsgTerser().set("/MSH-10-1", messageID);
            return messageID;
        }
        catch (Exception e) {
            throw new SException(SExceptionInfoHL7V2Server.UnableToSetNewMsgID, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
        }
    }
    

    public void writeRsp(Channel c, Message rsp, boolean isError) throws SException {
    	stl.startPart(this.getClass(),"writeResponse");
    	try {

	        if (isError || stl.shouldLog().debugContent()) {
	            STLHL7V2Content content = new STLHL7V2ContentResponse(rsp, "ResponseMessage");
	            content.setErrorCallBackContent(true);
	            if (isError) {
	            	stl.error(content);
	            } else {
		            stl.debug(content);	            	
	            }
	        }

		    Segment msa = (Segment) rsp.get("MSA");
		
		    Terser.set(msa, 2, 0, 1, 1, this.rqMsgID);
		
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    TmedLLPWriter writer = (TmedLLPWriter) this.llp().getWriter(out);

            String str = this.parser().encode(rsp);
            writer.write(str);
	
	        byte[] outb = out.toByteArray();
	
	        // frame as MLLP: 0x0B + message + 0x1C + 0x0D
	        ByteBuf cb = Unpooled.buffer(outb.length + 3);
	        if (!ignoreMissingStartByte) cb.writeByte(11);
	        cb.writeBytes(outb);
	        cb.writeByte(28);
	        cb.writeByte(13);
	
        	c.write(cb);
        	c.flush();
        	
        	stl.debug("wroteRsp HAPI message to NIO ChannelBuffer and Channel");
	        
    	} catch (Throwable e) {
    		throw new SException(SExceptionInfoHL7V2Server.UnableToWriteResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
    	} finally {
    		stl.stopActPart();
    	}
    }  
    
    
    public Message rqMsg() {
        return rqMsg;
    }

    public String rqMsgStr() {
        return rqMsgStr;
    }
    
    public synchronized Document rqMsgXml() throws SException {
        if (rqMsgXml == null) {
            try { 
	            XmlReader reader = new XmlReader();
				rqMsgXml = reader.read(new DefaultXMLParser().encode(rqMsg));
			} catch (Exception e) {
				throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			} 
        }
        return rqMsgXml;
    }
    
    public synchronized Document rspMsgXml() throws SException {
        if (rspMsgXml == null) {
            try { 
	            XmlReader reader = new XmlReader();
	            rspMsgXml = reader.read(new DefaultXMLParser().encode(rspMsg));
			} catch (Exception e) {
				throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			} 
        }
        return rspMsgXml;
    }

    public byte[] rqMsgBytes() {
        return (this.rqMsgStr != null) ? this.rqMsgStr.getBytes() : (this.rqMsgByteStream != null) ? this.rqMsgByteStream.toByteArray() : "nullInputMessage".getBytes();
    }

    public byte[] rqMsgBytesSerialized() throws IOException, LLPException, HL7Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        this.llp.getWriter(out).writeMessage(parser.encode(this.rqMsg));
        return out.toByteArray();
    }

    public GenericParser parser() {
        return this.parser;
    }
    
    public String encode(Message msg) throws HL7Exception {
    	return parser.encode(msg);
    }

    public TmedLowerLayerProtocol llp() {
        return this.llp;
    }

    public String rqRemoteAddress() {
        return this.rqRemoteAddress;
    }

    public String rqMsgType() {
        return this.rqMsgType;
    }

    public String rqRecApp() {
        return this.rqRecApp;
    }

    public String rqRecFac() {
        return this.rqRecFac;
    }

    public String rqSndApp() {
        return this.rqSndApp;
    }

    public String rqSndFac() {
        return this.rqSndFac;
    }

    public String rqMsgID() {
        return this.rqMsgID;
    }

    public Terser rqMsgTerser() {
        return this.rqTerser;
    }

    public synchronized Terser rspMsgTerser() {
        if (this.rspTerser == null) rspTerser = new Terser(this.rspMsg);
        return rspTerser;
    }

    public STL stl() {
        return stl;
    }

    public V2NettyBaseHandler nettyBaseHandler() {
        return this.handler;
    }

    public boolean rqParsed() {
        return this.rqParsed;
    }

    public ByteArrayOutputStream rqMsgByteStream() {
        return this.rqMsgByteStream;
    }

    public void rqMsgByteStream(ByteArrayOutputStream stream) {
        this.rqMsgByteStream = stream;
    }

    public void rspMsg(String outMsg) throws SException {
    	stl.startPart(this.getClass(),"parseResponse");
    	try {
	        stl.setRspSize(new STLResponseSize(outMsg.length()));
	        rspMsg(parser.parse(outMsg));
	    }
	    catch (HL7Exception e) {
	        throw new SException(SExceptionInfoHL7V2Server.UnableToParseToHapiMessage, "(RSP) =>" + e.getMessage(), handler.server().buildCfgHierarchyInfo());
	    } finally {
	    	stl.stopActPart();
	    }		
    }    

    public void rspMsg(Message outMsg) {
        rspMsg = outMsg;
    }    
    
    public Message rspMsg() {
        return rspMsg;
    }

    public void handleError(Throwable t, SusiService service) throws SException {
        handler.handleException(t, service);
    }


    public PatIDList rqMsgMRGs() throws SException {
        if(rqMsgMRGs == null) {
            int pidfld = 1;
            rqMsgMRGs = new PatIDListImpl();
            V2ValueValidatorCache segFinder = new V2ValueValidatorCache(rqMsg());
            Segment seq;
            try {
                seq = segFinder.segment("MRG");
            } catch (HL7Exception e) {
                throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
            }
            int rep;
            try{
                rep = seq.getField(pidfld).length;
            } catch (HL7Exception e) {
                throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
            }
            for(int i = 0; i < rep;++i) {
                try{
                    rqMsgMRGs.add(new PatIdImpl(Terser.get(seq, pidfld, i, 1, 1), Terser.get(seq, pidfld, i, 4, 2),
                            Terser.get(seq, pidfld, i, 4, 3), Terser.get(seq, pidfld, i, 4, 1),Terser.get(seq, pidfld, i, 5, 1)));
                } catch (HL7Exception e) {
                    throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
                }
            }
        }
        return rqMsgMRGs;
    }
    

    public PatIDList rqMsgPIDs() throws SException {
        if(rqMsgPIDs == null) {
            rqMsgPIDs = new PatIDListImpl();
            V2ValueValidatorCache segFinder = new V2ValueValidatorCache(rqMsg());
            Segment seq;
            try {
                seq = segFinder.segment("PID");
            } catch (HL7Exception e) {
                throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
            }
            int rep;
            try{
                rep = seq.getField(3).length;
            } catch (HL7Exception e) {
                throw new SException(SExceptionInfoHL7V2Client.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
            }
            for(int i = 0; i < rep;++i) {
                PatIdImpl id = null;
                try{
                    id = new PatIdImpl(Terser.get(seq, 3, i, 1, 1), Terser.get(seq, 3, i, 4, 2),
                            Terser.get(seq, 3, i, 4, 3), Terser.get(seq, 3, i, 4, 1),Terser.get(seq, 3, i, 5, 1));
                    this.rqMsgPIDs.add(id);
                } catch (HL7Exception e) {
                    throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo(),e);
                }
                try{
                	stl.addIndexIDs(id.getID());
                	stl.addPatID(id.getXdsCX()+"^"+id.getPatIDType());
                }catch(Exception e){
                	stl.debug(e.getMessage());
                }
            }
        }
        return rqMsgPIDs;
    }

    public boolean checkResponse(boolean returnBoolen) throws SException {
    	try {
    		stl.startPart(this.getClass(),"checkResponse");
    		if (this.rspMsg() == null) {
    			if (returnBoolen) {
		    		stl.warn("checkResponse - rsp message is null");
		    		return false;
    			} else {
        		    throw new SException(SExceptionInfoHL7V2Client.RiquiredRspIsNull, handler.server().buildCfgHierarchyInfo()+"/checkResponse");
    			}
    		}
	        
	        AbstractPrimitive m = (AbstractPrimitive) ((AbstractSegment) this.rspMsg().get("MSA")).getField(1, 0);
	        
	        stl.debug(" received ACK-Status: " + m.getValue());
	        
	        if (SUCCESS_ACKS.contains(m.getValue())) {
	        	stl.info( "is one of " + SUCCESS_ACKS + "  -> success !");
	        	return true;
	        }
	
	        stl.warn("is NOT 'AA' -> failed !, rsp Value :" + m.getValue());
	
	        Segment seg = (Segment) this.rspMsg().get("ERR");
	        String errMsg = null; 
	        if (seg != null) errMsg = Terser.get(seg, 8, 0, 1, 1);
	        if (errMsg == null) {
	            Segment msa = (Segment) this.rspMsg().get("MSA");
	            errMsg = Terser.get(msa, 3, 0, 1, 1);
	        }
	        
	        stl.warn("checkResponse - no success rsp: " + errMsg);
	        if (returnBoolen) {
	        	return false;
	        } else {
        		throw new SException(SExceptionInfoHL7V2Client.ReceivedFailedResponse, m.getValue() + "/" + errMsg, handler.server().buildCfgHierarchyInfo()+"/checkResponse");
	        }
    	} catch (SException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo()+"/checkResponse",e);
    	} finally {
    		stl.stopActPart();
    	}
    }    

}
