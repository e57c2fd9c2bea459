/*
 * Builds a WADO URI GET request for one instance with content type application/dicom and returns
 * the response body stream. The base MIME type from the response header is stored for getMimeType.
 * A transferSyntax parameter is added only for rendered SR objects.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClientStream;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LoadFromCacheWado {

    private WSE wse = null;

    public LoadFromCacheWado(WSE  wse) {
        this.wse = wse;
    }

    private String MimeType = null;
    /**
     * Holds the value from the latest successful getResult.
     */
    public String getMimeType(STL stl){
        stl.debug("MimeType ["+MimeType+"]");
        return MimeType;
    }


    public InputStream getResult(String styUID, String serUID, String sopUID, List<String> trxList, String sopClass, XdsTransactionInstance trans, boolean isSRrendered ) throws IOException, SException, ParserConfigurationException, SAXException, ParseException {
        String contentType = "application/dicom";
        String tsx = SUtil.list2Str(trxList);
        if( isSRrendered ){
            tsx = "1.2.840.10008.1.2.1";
            trans.stl().info("set transferSyntax param for wado ["+tsx+"], it's an SR. sopClass ["+sopClass+"]");
        }else{
           trans.stl().info("set transferSyntax param for wado empty. sopClass ["+sopClass+"]");
           tsx="";
        }
         
        String wadourl = wse.url()
        +"?requestType=WADO&contentType="+contentType+"&studyUID="+styUID+"&seriesUID="+serUID+"&objectUID="+sopUID
        +(tsx.trim().length()>0 ? "&transferSyntax="+tsx : "");

        SusiHttpClientStream httpClient = new SusiHttpClientStream( wse, trans.stl(), "XdsISourceRetrieve", null, false  );  

        trans.stl().debug("retrieve image URL :"+wadourl );
        httpClient.connect(new WSEWrapped( wse, wadourl), SusiHttpClientStream.HttpMethod.GET   );

        InputStream dcmDataIn = httpClient.process(  null );

        // If the content type cannot be read, the body stream is closed before rethrowing. On
        // success the caller owns and must close it.
        try {
            String ct = httpClient.responseHeader("Content-Type");
            ContentType cct = new ContentType(ct);
            MimeType=  cct.getBaseType();
        } catch (ParseException | RuntimeException e) {
            if (dcmDataIn != null) {
                dcmDataIn.close();
            }
            throw e;
        }
        trans.stl().debug("MimeType:"+MimeType);
        return dcmDataIn;
    }

}
