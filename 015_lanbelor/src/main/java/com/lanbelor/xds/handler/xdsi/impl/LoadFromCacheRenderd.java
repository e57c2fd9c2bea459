/*
 * Fetches a rendered image of one DICOM instance, or of one of its frames, from a URL built on the
 * configured endpoint. It returns the response body as a stream and records its base MIME type for
 * getMimeType. If reading the response or its content type fails, the connection is released and a
 * fixed text with MIME type text/plain is returned instead. Returned bodies are wrapped in
 * MyInputStream, which passes reads through and logs on close.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClientStream;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.ContentType;

public class LoadFromCacheRenderd {

    private WSE wse = null;

    public LoadFromCacheRenderd(WSE  wse) {
        this.wse = wse;
    }

    private String MimeType = null;
    /**
     * Reflects the most recent getResult call, including the text/plain fallback.
     */
    public String getMimeType(STL stl){
        stl.debug("MimeType ["+MimeType+"]");
        return MimeType;
    }

    private boolean success = false;
    public InputStream getResult(String styUID, String serUID, String sopUID, String rows, String cols, String frameNr,XdsTransactionInstance trans) throws Exception {
  
        String txt = "LoadFromCacheRenderd ["+sopUID+"]";
        trans.stl().startPart( txt, txt );
        HttpURLConnection connection = null;
        String fram ="";   

        InputStream dataIn = null;
        try {
            // A null or blank frame number adds no frames segment. Example: frameNr "3", rows
            // "512", cols "256" give .../instances/<sop>/frames/3/rendered?viewport=512,256.
            if( frameNr != null && frameNr.trim().length()!=0 ){
            fram = "/frames/"+frameNr ;
            }
            String wadourl = wse.url() +"/studies/"+styUID+"/series/"+serUID+"/instances/"+sopUID+fram+"/rendered?viewport="+rows+","+cols;

            // The header map is passed empty, so the request gets no extra headers from here.
            Map<String,String> httpRqHeaders = new HashMap<String,String>();

            SusiHttpClientStream httpClient = new SusiHttpClientStream( wse, trans.stl(), "XdsISourceRetrieve", null, httpRqHeaders, false  );
            trans.stl().debug("retrieve image URL :"+wadourl );

            // A failure while connecting is not caught by the inner block; it goes to the outer
            // catch and is rethrown.
            connection = httpClient.connect(new WSEWrapped( wse, wadourl), SusiHttpClientStream.HttpMethod.GET   );
            try{

                dataIn = httpClient.process( null );
                String ct = httpClient.responseHeader("Content-Type");
                // getBaseType drops parameters, so "image/jpeg; q=1" becomes "image/jpeg".
                ContentType cct = new ContentType(ct);
                MimeType=  cct.getBaseType();
                trans.stl().debug("responseHeaders:"+httpClient.getHttpRspHeaders() );
            }catch( Exception e ){
                // Failures in processing or in parsing the content type fall back to a readable
                // text instead of propagating.
                if( dataIn != null ) dataIn.close();
                if( connection != null ) connection.disconnect();
                MimeType = "text/plain";

                ByteArrayInputStream defIn = new ByteArrayInputStream(  "Dieses Dicom Objekt kann nicht als Bild dargestellt werden.".getBytes());
                return   defIn;
            }



            // No log part is passed, so closing the wrapper does not stop a part; the part started
            // above is stopped in finally when getResult returns.
            MyInputStream  myin = new MyInputStream( dataIn, trans.stl(), null );

            return  myin;
        } catch (Exception e) {
            // Releases the stream and the connection before rethrowing errors that the inner
            // fallback does not handle.
            if( dataIn != null ) dataIn.close();
            if( connection != null ) connection.disconnect();
            throw e;
        }finally{
            trans.stl().stopActPart();
        }
    }

    /**
     * Delegates every read to the HTTP body stream and adds logging when the stream is closed.
     */
    public class MyInputStream extends InputStream{
        private InputStream orig=null;
        private STL stl;
        private STLPart stlPart;

        public MyInputStream(InputStream in, STL stl, STLPart stlPart){
            orig=in;
            this.stl= stl;
            this.stlPart=stlPart;
        }

        @Override
        public int read() throws IOException {
            return orig.read();
        }
        
        @Override
        public int read(byte[] b) throws IOException {
            return orig.read(b);
        }

       @Override
       public int read(byte[] b, int off, int len) throws IOException {
            return orig.read(b, off,len);
        }

        @Override
        public void close()     throws IOException {
            // The body is closed before logging, so a failing close skips the log line and the
            // part stop.
            orig.close();
            stl.debug("close HTTP-Inputstream ["+orig.hashCode()+"]");
            if( stlPart != null ) {
                stl.stopPart( stlPart  );
            }
        }


    }

}
