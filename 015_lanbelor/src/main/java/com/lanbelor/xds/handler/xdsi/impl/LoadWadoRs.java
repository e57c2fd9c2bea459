/*
 * Fetches WADO-RS resources by HTTP GET from the configured endpoint and returns the response body
 * as a stream. getResult forwards a caller-supplied path and headers, while getNativResult builds
 * a studies/series/instances path for one instance and asks for multipart/related DICOM. Both go
 * through _get, which stores the response headers, the status and the boundary parameter of the
 * Content-Type in the instance. The getters therefore reflect only the most recent call, and
 * close(stl) closes only the last returned stream.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClientStream;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLPart;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

public class LoadWadoRs
{
    private WSE                 wse;

    private Map<String, List<String>> httpRspHeaders    = null;
    /**
     * rspstatus and rspErrorMsg keep these starting values until a call gets far enough to read
     * them from the HTTP client, for example when building the client itself fails.
     */
    private int                       rspstatus         = 523;
    private String                    rspErrorMsg       = "Internal Error";

    /**
     * holds only the most recently returned stream; a second call replaces it, so close(stl) no
     * longer reaches the first stream.
     */
    private MyInputStream myin = null;

    public LoadWadoRs(WSE wse)
    {
        this.wse = wse;
    }

    public Map<String, List<String>> getHttpRspHeaders()
    {
        return httpRspHeaders;
    }

    /**
     * stays null until a response whose Content-Type carries a boundary parameter, and becomes
     * null again if a later response has none.
     */
    private String streaminBoundary = null;

    public String getStreamingBoundary()
    {
        return streaminBoundary;
    }

    public int getRspStatus()
    {
        return rspstatus;
    }

    public String getRspErrorMsg()
    {
        return rspErrorMsg;
    }

    /**
     * exceptions from closing are logged rather than thrown; myin is cleared only when close
     * succeeds, and a repeated call does nothing once it is null.
     */
    public void close(STL stl)
    {
        try
        {
            if (myin!=null)
                myin.close();
            myin=null;
        }
        catch (Exception e)
        {
            stl.error(e);
        }
    }


    public InputStream getResult(String requestUrlPart, Map<String, String> httpRqHeaders,
            String base64Assertion,
            SusiHttpTransactionInstance trans) throws Exception
    {
        String txt = "ForwardWadoRs [" + requestUrlPart + "]";
        trans.stl().startPart(txt, txt);
        try
        {

            // the path part is appended after a single slash, so a base B and part studies/X give
            // B/studies/X; a part that begins with a slash yields a double slash.
            String wadourl = wse.url() + "/" + requestUrlPart;

            return _get(wadourl, httpRqHeaders, base64Assertion,trans);

        }
        finally
        {
            trans.stl().stopActPart();
        }
    }

    public InputStream getNativResult(String styUID, String serUID, String sopUID,
            String base64Assertion,
            SusiHttpTransactionInstance trans) throws Exception
    {
        String txt = "getNativResult [" + sopUID + "]";
        trans.stl().startPart(txt, txt);
        try
        {
            // the UIDs are inserted exactly as given, without URL encoding.
            String wadourl = wse.url() + "/studies/" + styUID + "/series/" + serUID + "/instances/" + sopUID;
            // the boundary the server picks is not known in advance, so _get reads it back from
            // the response Content-Type.
            Map<String, String> httpRqHeaders = new HashMap<String, String>();
            // "multipart/related;type=application/dicom;boundary=uuid2f7335bb-4f01-4e6f-b06d-5497f6a86e5d"
            httpRqHeaders.put("Accept", "multipart/related; type=application/dicom");

            return _get(wadourl, httpRqHeaders, base64Assertion, trans);

        }
        finally
        {
            trans.stl().stopActPart();
        }
    }


    private InputStream _get(String wadourl, Map<String, String> httpRqHeaders,
            String base64Assertion,
            SusiHttpTransactionInstance trans) throws Exception
    {
        InputStream dcmDataIn = null;

        SusiHttpClientStream httpClient = null;
        try
        {
            trans.stl().info("_get httpRqHeaders: "+httpRqHeaders + " for ["+wse+"]");
            httpClient = new SusiHttpClientStream(wse, trans.stl(), "XdsISourceRetrieve", null, httpRqHeaders, false);

            trans.stl().debug("retrieve image URL :" + wadourl);

            HttpURLConnection connection = httpClient.connect(new WSEWrapped(wse, wadourl),
                    SusiHttpClientStream.HttpMethod.GET, base64Assertion);

            // the body stream is obtained before the headers and status are read, so the stored
            // values belong to this response.
            dcmDataIn = httpClient.process(null);
            trans.stl().debug("responseHeaders:" + httpClient.getHttpRspHeaders());

            httpRspHeaders = httpClient.getHttpRspHeaders();
            rspstatus = httpClient.lastHttpRspStatus();

            String ct = connection.getHeaderField("Content-Type");
            // the header is parsed with the javax.mail ContentType class, whose getParameter
            // returns null when no boundary parameter is present; if parsing throws, the catch
            // block below closes the body stream and rethrows.
            ContentType cct = new ContentType(ct);
            streaminBoundary = cct.getParameter("boundary");

            // no log part is passed, so closing this wrapper only closes the body and writes a
            // debug line.
            myin = new MyInputStream(dcmDataIn, trans.stl(), null);
            return myin;
        }
        catch (Exception e)
        {
            // httpClient is still null when the failure came before or during its construction,
            // and then the starting status and message stay in place.
            if (httpClient != null)
            {
                this.rspstatus = httpClient.lastHttpRspStatus();
                this.rspErrorMsg = httpClient.lastHttpRspMessage();
            }

            // if this close throws, that IOException propagates instead of the original exception.
            if (dcmDataIn != null)
                dcmDataIn.close();

            throw e;
        }

    }

    // -----------------------------------------------------------------

    public class MyInputStream extends InputStream
    {
        /**
         * wraps the body stream so that closing can be logged and, when a log part is given, can
         * end that part; every read goes straight to the wrapped stream.
         */
        private InputStream orig;
        private STL         stl;
        private STLPart     stlPart;

        public MyInputStream(InputStream in, STL stl, STLPart stlPart)
        {
            orig = in;
            this.stl = stl;
            this.stlPart = stlPart;
        }

        @Override
        public int read() throws IOException
        {
            return orig.read();
        }

        @Override
        public int read(byte[] b) throws IOException
        {
            return orig.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            return orig.read(b, off, len);
        }

        @Override
        public void close() throws IOException
        {
            orig.close();
            // the hash code of the wrapped stream identifies it in the log, since no URL is kept
            // here.
            stl.debug("close HTTP-Inputstream [" + orig.hashCode() + "]");
            if (stlPart != null)
                stl.stopPart(stlPart);
        }

    }


}
