/*
 * Sends a retrieve imaging document set SOAP request, built from an XML message string, to the
 * configured endpoint and keeps the multipart response as a stream. getResult must run before
 * getInputStream and getStreamingBoundary, which return null until then. closeInputStream releases
 * the stream afterwards. A non-successful status is logged as a warning or an error, but the SOAP
 * response is returned in either case. Each call runs inside a log part that is stopped in
 * finally.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class LoadDiffFromElgaStream {

    private WSE wse = null;
    /**
     * Response body stream handed to the caller; it is replaced by each getResult call that sends
     * a request.
     */
    private InputStream streamin = null;
    
    public LoadDiffFromElgaStream(WSE  wse) {
        this.wse = wse;
    }

    public InputStream getInputStream(STL stl){
        return streamin;
    }

    private String streaminBoundary = null;
    public String getStreamingBoundary(){
        return streaminBoundary;
    }

    public void closeInputStream() throws IOException{
        if( streamin != null ) streamin.close();
    }
    
    public SOAPMessage getResult(String messageStr, XdsTransactionInstance trans) throws IOException, SException, ParserConfigurationException, SAXException {

        String txt = "LoadFromElga ";
        trans.stl().startPart( txt, txt );
        try {
            // A null message or one shorter than 10 characters sends nothing and returns null,
            // leaving any stream from an earlier call in place.
            if(  messageStr == null || messageStr.length()<10){
                trans.stl().info( "nothing to request from elga." );
                return  null;
            }
            // Assertions for this endpoint are taken from the transaction and passed to the client
            // below.
            Element[] assertions = trans.assertionElements4WSE( wse );

            XmlReader reader = new XmlReader();
              
            Document doc = reader.read(  messageStr );

            // replace the contextID connect property by an inactive one
            wse.connectionProperties().connectProperties().put(
                "contextID", new WSEConnectProperty() {
                    public String value(Object inputData, Object stl) throws Exception {
                        return null;
                    }
                    public String key() {
                        return null;
                    }
                    // The replacement has a null key and a null value and reports itself inactive,
                    // as the existing comment intends.
                    public boolean active() {
                        return false;
                    }
                }
            );
 
            SusiSoapClient clnt = new SusiSoapClient( wse, assertions, trans.stl() );
            // Requests streaming of the response body, which getStreamingInputstream hands out
            // below.
            clnt.setInputstreaming();
            String action = "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
                // Sends with an empty attachment list and keeps only the SOAP part of the
                // multipart result.
                SOAPMessage rsp = clnt.processSoapMultipart( doc.getDocumentElement(), action, new ArrayList<>() ).soap();
                XdsStatusParser status = new XdsStatusParser( trans.data().soapBody( rsp ), trans.stl() );

                // Partial success is logged at WARN and failure at ERROR. The first registry error
                // is preferred over the full status text. A status that is neither success,
                // partial success nor failure adds no content.
                if( !status.success() ){
                    if( status.partialSuccess() ){
                        if( status.registryErrors().size()>0 ){
                            txt = status.registryErrors().get(0).toString();
                            trans.stl().error( "Retrieve Error:"+status.registryErrors().get(0) );
                        }else{
                            txt = status.toString();
                            trans.stl().error( "Retrieve Error:"+status.toString() );
                        }
                        trans.stl().addContent( STLLevel.WARN, new STLContentString( txt, status.statusStr() ) );
                    } else if( status.failed() ){
                        if( status.registryErrors().size()>0 ){
                            txt = status.registryErrors().get(0).toString();
                            trans.stl().error( "Retrieve Error:"+status.registryErrors().get(0) );
                        }else{
                            txt = status.toString();
                            trans.stl().error( "Retrieve Error:"+status.toString() );
                        }
                        trans.stl().addContent( STLLevel.ERROR, new STLContentString( txt, status.statusStr() ) );
                    }
                }

                // Assigned only after a response arrives; an exception earlier leaves the previous
                // stream and boundary untouched.
                streamin= clnt.getStreamingInputstream();
                streaminBoundary= clnt.getStreamingBoundary();

            return  rsp;
        } finally {
            trans.stl().stopActPart();
        }
    }
}
