/*
 * For a synchronous Rad69 retrieve, sends the caller an empty retrieve response at once and then
 * fetches each requested instance one by one. Each instance is fetched by posting a
 * single-instance retrieve to the handler's own endpoint, extended by the destination AET.
 * Progress is tracked in StatusInfo under one import status id, which every sub-request carries.
 * Async requests are skipped. A failed instance is logged and the loop goes on, while a failure
 * outside the loop stops the status transaction.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClientStream;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.handler.XdsRetrieveHandler;
import com.lanbelor.xds.handler.xdsi.impl.StatusInfo;
import com.lanbelor.xds.handler.xdsi.impl.XdsIDiffer;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsISeriesItem;
import com.lanbelor.xds.parser.obj.XdsIStudyItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDSIAsyncImageByImageHandler extends XdsRetrieveHandler
{
    /**
     * A namespace-aware factory is built once in the constructor and used to create the empty
     * response document.
     */
    private DocumentBuilderFactory documentFactory = null;
    /**
     * Looked up under the name "WSE" in classLoaded; its URL is the base for every sub-request,
     * and it is null before that call.
     */
    private WSE ownWSE = null;
    
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        ownWSE = handler().filter().wsEndoint("WSE");
    }
    
    
    public XDSIAsyncImageByImageHandler()
    {
        documentFactory = DocumentBuilderFactory.newInstance();
        documentFactory.setNamespaceAware(true);
    }
    
    /**
     * Joins all Content-Type values with ";", for example "multipart/related" and "type=x" give
     * "multipart/related;type=x"; a missing header gives "".
     */
    private String getContentType(SOAPMessage response_message)
    {
        String[] headers = response_message.getMimeHeaders().getHeader("Content-Type");
        if (headers == null)
        {
            return "";
        }
        
        StringBuffer header = new StringBuffer();
        for(int i = 0; i< headers.length;i++){
            header.append(headers[i]);
            if(i<headers.length -1){ 
                header.append(";");
            }
        }
        
        return header.toString();
    }
    

    
    @Override
    public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException
    {
        trans.stl().debug("start XDSIAsyncImageByImageHandler.");
        String styUID = "1";
        try
        {
            XdsRetrieveRqParser parser = trans.retrieveRequestParser();
            
            if (!parser.type().equals(XdsRetrieveRqParser.XdsRetrievType.RetrieveImagingDocumentSetRequest))
            {
                throw new SException(
                        SExceptionInfoSoap.SoapActionNotSupported, 
                            "only support RetrieveImagingDocumentSetRequest" +  
                                    " - received:" + trans.data().soapActionRqStr(), 
                                    handler().buildCfgHierarchyInfo()  );  
            }
    
            SusiSoapTransactionData transdata = trans.data();
            
            // For an async request the answer goes to replyTo elsewhere, so no response is written
            // and no status transaction is started.
            if (transdata.isAsync())
            {
                trans.stl().debug("it's an async-soap replyTo ["+transdata.replyTo()+"] -> do nothing !");
                return HandlerTerminationCondition.CONTINUE;
            }
            
            transdata.httpRsp().setStatus(200);
            
            // The empty response is built, set as the SOAP response and serialized to memory, so
            // it can be sent before the slow per-instance retrieval starts.
            Document rsp = XdsIDiffer.createResponseForEmptyResponse(documentFactory);
            trans.data().createSetSoapRsp(rsp.getDocumentElement(), trans.stl(), new ArrayList<>());
            
            String contenType = getContentType(transdata.soapRspMessage());
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            transdata.soapRspMessage().writeTo(baout);
            byte[] tmpbb = baout.toByteArray();
            if (contenType != null)
            {
                // Only the exact spelling "Multipart/Related" is lowered.
                contenType = contenType.replace("Multipart/Related", "multipart/related");
            }
            
            // Without a Content-Type on the SOAP message, a SOAP 1.2 type is built from the
            // response action of the SOAP action.
            if (contenType.equals(""))
            {
                contenType = "application/soap+xml;action=\""+transdata.soapAction().rspAction()+"\";charset=utf-8";
                transdata.httpRsp().addHeader("Content-Type", 
                        contenType
                        );
            }
            else
            {
                transdata.httpRsp().addHeader("Content-Type", contenType);
            }
            
            // The bytes and a trailing CRLF are written and the stream is closed, so the caller
            // has its full answer while the rest of this method keeps running.
            transdata.httpRsp().getOutputStream().write(tmpbb);
            transdata.httpRsp().getOutputStream().write("\r\n".getBytes());
            transdata.httpRsp().getOutputStream().close();
            //prevent usage === >>>>> after finish it's not save to use it anymore 
            transdata.soapRspMessage(null);
            // Records in the transaction data that an empty response was already sent and that
            // this handler loaded asynchronously, for any later code that reads these flags.
            trans.data().setEmptySoapResponse(true);
            trans.data().cachedObjects().put("XDSI_LOAD_ASYNC_HANDLER", "1");
            

            // The context extension serves as the destination AET; it is both appended to the
            // endpoint URL and passed to the status transaction.
            String destinationAET = trans.data().contextExt();
            
            int imgCnt = XDSICMoveHandler._getImageCount(trans);
            
            // The status is keyed by the first study's UID only, so instances of every study in
            // the request count into it; a request with no studies fails here and reaches the
            // outer catch.
            styUID = parser.studies().get(0).studyInstanceUID();
            
            
            
            
            StatusInfo.StatusData sdata = StatusInfo.getInstance().startImportTransaction(styUID, destinationAET, imgCnt,trans);
            Vector<String> seriesV = new Vector<>();
            for (XdsIStudyItem study : parser.studies())
            {
            	
            	trans.stl().addIndexIDs(study.studyInstanceUID());
                for (XdsISeriesItem series : study.series())
                {
                    for (XdsRetrieveItem item : series.items())
                    {
                        // One request is built per instance, carrying its study, series,
                        // repository, home community and document UIDs plus the transfer syntaxes
                        // of the whole request.
                        String reqS  = XdsIDiffer.createRetrieveRequest(
                                study.studyInstanceUID() , 
                                series.seriesInstanceUID(), 
                                item.repoUid(), 
                                item.hcID(), 
                                item.docUid(), 
                                parser.transferSyntaxUIDList());
                        
                        // A fresh wrapper per instance points to the own URL plus "/" and the AET,
                        // so base U with AET "AE1" gives "U/AE1".
                        WSEWrapped myWSE = new WSEWrapped(ownWSE, ownWSE.url()+"/"+destinationAET);
                        try
                        {
                            // The orderid header names the import status the retrieve of the
                            // instance counts into.
                            _retrieveOwn(trans, myWSE, reqS, sdata.statusID);
                        
                            seriesV.add(item.docUid());
                            trans.stl().info("Instance ["+item.docUid()+"] finished with status ["+sdata.toString()+"]");
                        }
                        catch (Exception e)
                        {
                        	// A single instance's failure is only warned about, and that instance
                        	// is not added to seriesV.
                        	trans.stl().warn(e.getMessage(),e);
                        }
                    }
                    
                }
            }
                        
            trans.stl().info("Import finished with status ["+sdata.toString()+"]");
        }
        catch (Exception e)
        {
        	// Any failure outside the instance loop, including the unsupported-type exception
        	// above, is logged and ends the status transaction as failed; the method still returns
        	// CONTINUE and never throws.
        	trans.stl().error(e);
        	StatusInfo.getInstance().stopFailedTransaction(this.getName(), "Import from Elga failed.", trans);
        }
        return HandlerTerminationCondition.CONTINUE;
    }
    
    
    /**
     * Reuses the transaction's own SOAP request message and changes it in place: it sets a new
     * MessageID, swaps the body's retrieve element for requestBody, then serializes, logs and
     * posts it, and drains the reply. Each call therefore starts from the message as the previous
     * call left it.
     */
    public void _retrieveOwn(XdsTransactionInstance trans, WSE mywse,  String requestBody, String orderid) throws SException
    {
        InputStream dcmDataIn =  null;
        HttpURLConnection connection = null;
        SusiHttpClientStream httpClient = null;
        try
        {
            trans.stl().info("start from own HomeCommunity");
            
            SOAPMessage request = trans.data().soapRqMessage();
            
            Element e = STLSoapUtil.getSingleElem("http://www.w3.org/2005/08/addressing", "MessageID", request.getSOAPHeader(), true, true);
            
            // Appending the current milliseconds to the message id gives each sub-request its own
            // MessageID, for example "m" at 1000 gives "m1000".
            e.setTextContent( trans.data().msgID()+System.currentTimeMillis() );
            SOAPBody body = request.getSOAPBody();
            
            NodeList nl = body.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "RetrieveImagingDocumentSetRequest");
            
            // Only the first matching element is removed; the parsed request added below takes its
            // place.
            Element el = (Element)nl.item(0);
            
            Element parent=  (Element) el.getParentNode();
            parent.removeChild(el);
            
            XmlReader reader = new XmlReader();
            Document doc = reader.read(requestBody);

            body.addDocument(doc);
            
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            request.writeTo(baout);
            byte[] tmpbb = baout.toByteArray();
            
            trans.stl().addContent(STLLevel.INFO, new STLContentByteArray(tmpbb,"SOAPRequest"));


            // All MIME headers of the request become HTTP headers; a name that occurs more than
            // once keeps only its last value.
            MimeHeaders headers = request.getMimeHeaders();
            Map<String, String> httpRqHeaders = new HashMap<String, String>();
            
            Iterator<MimeHeader> it = headers.getAllHeaders();
            while (it.hasNext())
            {
                MimeHeader h = it.next();
                httpRqHeaders.put(h.getName(), h.getValue());
            }

            
            // Each sub-request gets a new contextID and STLID, and carries the import status id as orderid.
            httpRqHeaders.put("contextID", UUID.randomUUID().toString());
            httpRqHeaders.put("STLID", UUID.randomUUID().toString());
            httpRqHeaders.put("orderid", orderid);
            
            
            

            trans.stl().info("_get httpRqHeaders: " + httpRqHeaders + " for [" +mywse+"]");
            
            httpClient = 
                    new SusiHttpClientStream(mywse, trans.stl(), "XdsISourceRetrieve", null, httpRqHeaders , false);
    
            trans.stl().debug("retrieve image URL :" + mywse);
    
            // connect opens the POST, and process sends the serialized request and returns the
            // response stream.
            connection = httpClient.connect(mywse, SusiHttpClientStream.HttpMethod.POST, null);
            dcmDataIn = httpClient.process(tmpbb);

            // The response body is read to end-of-stream and discarded; only success or an
            // exception matters to the caller.
            Map<String,?> responseHeaders =  httpClient.getHttpRspHeaders();                
            trans.stl().debug("responseHeaders:"+responseHeaders );
            
            // drain the response stream
            while (dcmDataIn.read() != -1) 
            {
            }

        } 
        catch (Exception e) 
        {
            // Any failure is logged and rethrown as SoapProcessingFailed, which the per-instance
            // catch in retrieve turns into a warning.
            trans.stl().error(e);    
            throw new SException(
                            SExceptionInfoSoap.SoapProcessingFailed, 
                                "Can't send request to elga. " + e.getMessage(), 
                                e);
        } 
        finally 
        {
            // The stream and the connection are released independently, each only if it was
            // opened; close errors are printed, not thrown, so they cannot hide the outcome.
            trans.stl().info("close http-conn Input ["+(dcmDataIn!= null)+ "]");
            if (dcmDataIn != null)
            {
                try { dcmDataIn.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            trans.stl().info("close http-conn ["+(connection != null)+ "]");
            if (connection != null)
            {
                try { connection.disconnect();} catch (Exception  e) { e.printStackTrace(); }    
            }
        }
        
        trans.stl().info("******* FINISHED own 'Asyn-MoveSeriesBySeries.");
    }
    
    
}
