/*
 * Sends one HL7 v2 message over a TCPE connection and returns the reply as a string. The
 * four-argument constructor builds and initialises a TCPEImpl child from host, port and timeout
 * strings. send passes an anonymous TransportHandler to the inherited send. Its writeData writes
 * the request through TmedLowerLayerProtocol, optionally after stamping a fresh MSH-10-1 control
 * ID, and its readData stores the reply. Both handler methods open a named part on the STL, close
 * it in finally, and wrap any failure in an IOException.
 */
package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.TCPEImpl;
import com.lanbelor.susi.hl7.v2.llp.TmedLowerLayerProtocol;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentClientRequest;
import com.lanbelor.susi.tcpe.client.TCPETransport;
import com.lanbelor.susi.tcpe.client.TransportHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HL7 V2 client implementation
 */
public class HL7V2Client extends TCPETransport
{
    /**
     * Block characters of the lower layer framing. send does not use them itself, because its
     * framing goes through TmedLowerLayerProtocol.
     */
    public static final char END = 0x1c;
    public static final char START = 0x0b;
    public static final char RETURN = 0x0d;
    private static final long serialVersionUID = 1L;
    
    public HL7V2Client()
    {
    }

    /**
     * c'tor
     * @throws CodeSystemException by internal errors
     * @param a_Host host or ip
     * @param a_Port tcp port
     * @param a_ConnectTimeOut connect timeout
     * @param a_ReadTimeOut read timeout
     */
    public HL7V2Client(String a_Host,String a_Port,String a_ConnectTimeOut,String a_ReadTimeOut) throws CodeSystemException
    {
        // The endpoint gets its attributes and runs its own afterInitCS before it is attached.
        // This client's afterInitCS runs only after addChild, so the child is already in place
        // when it runs.
        TCPEImpl l_TCPE = new TCPEImpl();
        l_TCPE.setAttribute("key","TCPE");

        l_TCPE.setAttribute("host",a_Host);
        l_TCPE.setAttribute("port",a_Port);
        l_TCPE.setAttribute("connectTimeOut",a_ConnectTimeOut);
        l_TCPE.setAttribute("readTimeOut",a_ReadTimeOut);
        l_TCPE.afterInitCS();
        addChild(l_TCPE);
        afterInitCS();

        System.out.println(l_TCPE.toString());
    }

    /**
     * send a HL7 v2 message
     * @throws SException by internal errors
     * @param a_STL STL
     * @param a_Request HL7 v2 request message
     * @param a_SetNewMsgID set a new message ID for each message
     * @return response
     */
    public String send(final STL a_STL,final String a_Request,final boolean a_SetNewMsgID) throws SException
    {
        // A one-element array lets the anonymous handler hand the reply back, since it can only
        // capture effectively final locals. It stays null if readData is never reached.
        final String[] l_Response = new String[1];
        TransportHandler l_MsgHandler = new TransportHandler()
        {
            // A new parser and a new protocol object are built for each send call, tied to that
            // call's STL.
            GenericParser parser = new GenericParser();
            TmedLowerLayerProtocol llp = new TmedLowerLayerProtocol(a_STL);

            public void writeData(OutputStream a_Out) throws IOException
            {
                a_STL.startPart(getClass(),"writeDataToStream");
                boolean l_HasReq = false;
                try
                {
                    // With a new ID, the request is parsed, MSH-10-1 is replaced and the message
                    // is re-encoded. The bytes sent therefore come from the parser's encoding, not
                    // from a_Request as given, and a parse failure ends up in the catch below.
                    if(a_SetNewMsgID)
                    {
                        Message l_Msg = parser.parse(a_Request);
                        String l_NewMsgID = Hl7V2MsgIDGenerator.instance().createNewMsgID();
                        a_STL.debug("set new messageID (MSH-10-1) :" + l_NewMsgID);
                        new Terser(l_Msg).set("MSH-10-1",l_NewMsgID);

                        STLHL7V2Content l_ContentST = new STLHL7V2ContentClientRequest(l_Msg,"ClientRequest_"+tcpe().host() +":"+ tcpe().port());
                        l_ContentST.setErrorCallBackContent(true);
                        a_STL.debug(l_ContentST);
                        l_ContentST.addSubTransactionMarker(a_STL);
                        l_HasReq = true;

                        llp.getWriter(a_Out).writeMessage(parser.encode(l_Msg));
                    }
                    else
                    {
                        // Without a new ID, the request string is written unchanged, and its
                        // content is logged only when debug content logging is on.
                        a_STL.notice("HL7 v2 message forwarded without new messageID generation");
                        if(a_STL.shouldLog().debugContent())
                        {
                            STLContentString l_ContentST = new STLContentString(a_Request,"ClientRequest_"+tcpe().host() +":"+ tcpe().port());
                            l_ContentST.setErrorCallBackContent(true);
                            a_STL.debug(l_ContentST);
                            l_HasReq = true;
                        }
                        llp.getWriter(a_Out).writeMessage(a_Request);
                    }
                    a_STL.trace("end writing data to stream");
                }
                catch(Throwable exc)
                {
                    a_STL.error(new STLContentString(a_Request,"Unalbe to writeMessage - ClientRequest_"+tcpe().host() +":"+ tcpe().port()));
                    throw new IOException(exc);
                }
                finally
                {
                    a_STL.stopActPart();
                }
            }

            public void readData(InputStream a_In) throws IOException
            {
                a_STL.startPart(getClass(),"readDataFromStream");
                try
                {
                    String l_Rsp = llp.getReader(a_In).getMessage();
                    // A null reply is treated as a failure and rethrown as an IOException, which
                    // leaves the stored response null.
                    if(l_Rsp == null) throw new Exception("NO response received");
                    l_Response[0] = l_Rsp;

                    if(a_STL.shouldLog().debugContent())
                    {
                        STLContentString l_ContentST = new STLContentString(l_Rsp,"ClientResponse_"+tcpe().host() +":"+ tcpe().port());
                        l_ContentST.setErrorCallBackContent(true);
                        a_STL.debug(l_ContentST);
                    }
                    a_STL.trace("end reading data from stream");
                }
                catch(Exception ex)
                {
                    throw new IOException(ex);
                }
                finally
                {
                    a_STL.stopActPart();
                }
            }
        };
        // The response is taken from the array only after the inherited send has returned.
        super.send(a_STL,l_MsgHandler);

        return l_Response[0];
    }
}
