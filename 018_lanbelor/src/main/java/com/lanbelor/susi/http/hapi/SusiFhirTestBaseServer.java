/*
 * Sets up an in-process FHIR HTTP server for tests and sends requests to it. The constructor reads
 * a configuration and starts the configured service. It then instantiates the given server class
 * and initialises it with a mock servlet config, using one STLSoap logger with a random context
 * id. Every httpRq overload ends in the four-argument version, which builds a raw HTTP/1.1
 * request. In mock mode it dispatches that request to the server through request and response
 * mocks and keeps the response in lastRrsp; otherwise it opens a real URL connection.
 */
package com.lanbelor.susi.http.hapi;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.hapi.mock.SusiHttpHapiServletRequestMock;
import com.lanbelor.susi.http.hapi.mock.SusiServletConfigMock;
import com.lanbelor.susi.http.mocks.SusiHttpServletResponseMock;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("unused")
public class SusiFhirTestBaseServer {

    /**
     * Not assigned in this class; httpPost sends to it, so callers set it before posting.
     */
    public String baseUrl;
    private final SusiCfg cfg;
    public STLSoap stl;
    private KeyStoreCfg keyStore;

    /**
     * True by default, so requests go through the in-process server unless setUseMock(false) is
     * called.
     */
    private boolean useMock =true;

    private SusiHapiHttpServer server;
    private SusiService service=null;

    private String urlPattern;

    /**
     * Replaced on every mock request and kept even when the status check throws, so a test can
     * inspect a failed response.
     */
    public SusiHttpServletResponseMock lastRrsp;

    /**
     * Runs once when the class loads; an unreadable STLlog4j.xml in the working directory becomes
     * a RuntimeException and fails class initialisation.
     */
    static
    {
        try
        {
            Log4jUtils.configureFile(new File("STLlog4j.xml"));
        }
        catch(IOException e)
        {
            throw new RuntimeException("Unable to log4j configuration File",e);
        }
        COBClassModelSoap.init();
    }

 


    /**
     * Passes no key store, so getKeyStore returns null.
     */
    public static SusiFhirTestBaseServer newInstance(String csName, String service, String serverName, String csImpl, String urlPattern, String susiJoinPath, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception {
        return new SusiFhirTestBaseServer(csName, null, service, serverName, csImpl, urlPattern, susiJoinPath, susiHapiHttpServerClass);
    }

    /**
     * @param keyStoreName can be null
     */
    public SusiFhirTestBaseServer(String csName, String keyStoreName, String serviceName, String serverName, String csImpl, String urlPattern, String susiJoinPath, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception {
        // Loaded first because _init looks up the key store and the service in this configuration.
        this.cfg = (SusiCfg) new SUSICfgAccess(csName).cs();

        _init(csName, keyStoreName, serviceName, serverName, csImpl, urlPattern, susiJoinPath, STLLevel.TRACE, susiHapiHttpServerClass);
    }

    private void _init(String csName, String keyStoreName, String serviceName, String serverName, String csImpl, String urlPattern, String susiJoinPath, STLLevel stllevel, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception {
        this.urlPattern=urlPattern;

        // Created first because startMainService, initService and each mock request use this
        // logger.
        stl = new STLSoapSysOut(new STLShouldLog(stllevel));
        stl.contextID(UUID.randomUUID().toString());

        // With a null name the key store stays null.
        if (keyStoreName != null) {
            keyStore = (KeyStoreCfg) cfg.filter().findObject(keyStoreName, true);
        }

        service = (SusiService) cfg.filter().findObject(serviceName, true);
        service.startMainService(stl);


        // Needs an accessible no-argument constructor on the given server class.
        server = susiHapiHttpServerClass.newInstance();

        stl.debug("init SusiServletConfigMock for servletName :"+serverName);
        try {
            // init runs before initService so the server has its servlet configuration; any
            // Throwable, Errors included, is rethrown wrapped in a checked Exception.
            server.init(new SusiServletConfigMock(csName, serverName, urlPattern, csImpl, susiJoinPath, null));
            server.initService(stl, false);
        } catch (Throwable throwables) {
            throw new Exception(throwables);
        }


    }

    public byte[] httpPost(byte[] message) throws Exception {
        return httpRq(message, "POST", baseUrl);
    }
    /**
     * Always uses GET; a non-null inputData is still sent as the body.
     */
    public byte[] httpRq(byte[] inputData, String url) throws Exception {
        return httpRq(inputData, "GET",url);
    }

    public byte[] httpRq(byte[] inputData, String method, String url) throws Exception {

        return httpRq(inputData, method, url,null);
    }

    public SusiHttpServletResponseMock lastRrsp() {
        return lastRrsp;
    }

    public byte[] httpRq(byte[] inputData, String method, String url, String headers) throws Exception {


        ByteArrayOutputStream out=new ByteArrayOutputStream();

        out.write((""+method+" "+url+" HTTP/1.1\n").getBytes());
        out.write("Host: localhost:8081\n".getBytes());
        out.write("Accept: application/fhir+xml;q=1.0, application/xml+fhir;q=0.9\n".getBytes());
        out.write("Accept-Charset: utf-8\n".getBytes());
        out.write("User-Agent: SusiTest\n".getBytes());
        // Written as-is with no line ending added, so the caller must end each header with a
        // newline.
        if(headers!=null) {
            System.out.println("headers:"+headers);
            out.write(headers.getBytes());
        }





        // The blank line ends the header block; content-length is written only with a body, e.g. a
        // 120-byte body adds "content-length: 120".
        if (inputData!=null) {
            out.write(("content-length: " + inputData.length + "\n").getBytes());
            out.write("\n".getBytes());
            out.write(inputData);
        }else{
            out.write("\n".getBytes());
        }


         if(useMock){
             System.out.println("use Mock:"+useMock+" url:"+url);
            lastRrsp =new SusiHttpServletResponseMock();
            SusiHttpHapiServletRequestMock rq=new SusiHttpHapiServletRequestMock(out.toByteArray(), url.substring(0,url.indexOf(":")), urlPattern, url);
            rq.init(this.stl, service);
            System.out.println("rq:"+rq.getContentType());
            // Matching is case-insensitive; any other method, such as HEAD or PATCH, goes to
            // doGet.
            switch (method.toUpperCase(Locale.ROOT) ) {
                case "POST":
                    server.doPost(rq, lastRrsp);
                    break;
                case "PUT":
                    server.doPut(rq, lastRrsp);
                    break;
                case "DELETE":
                    server.doDelete(rq, lastRrsp);
                    break;
                default:
                    server.doGet(rq, lastRrsp);
                    break;
            }
            stl.info("httpRsp Status: "+lastRrsp.getStatus()+" / "+lastRrsp.getStatusValue());
            // anything above 201 (Created) counts as failure
            if(lastRrsp.getStatus()>201){
                // So 200 and 201 return the body, while e.g. 204 or 404 throw, with the body
                // decoded in the platform charset.
                throw new Exception("httpRsp Status is: " + lastRrsp.getStatus()+" / "+lastRrsp.getStatusValue()+"\n" +
                        "Body:" +new String(lastRrsp.getOutB().toByteArray()));
            }
            return lastRrsp.getOutB().toByteArray();
        }else {




            // This path sends only inputData, without the assembled raw request or extra headers,
            // and leaves lastRrsp unchanged.
            URLConnection uc = new URL(url).openConnection();
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).setRequestMethod(method.toUpperCase(Locale.ROOT));
            }

            if (inputData != null) {
                uc.setDoOutput(true);
                try (OutputStream outputStream = uc.getOutputStream()) {
                    outputStream.write(inputData);
                }
            }



            out = new ByteArrayOutputStream();

            // No status check here; HttpURLConnection's getInputStream throws an IOException for
            // error responses such as 404.
            try (InputStream inputStream = uc.getInputStream()) {
                FileSystemUtil.copyInOut(inputStream, out);
            }
            return out.toByteArray();
        }
    }

    public CodeObject accessSTSCfg(String stsKey) throws CodeSystemException {
        return cfg.filter().findObject(stsKey, true);
    }

    public SusiService getService() {
        return service;
    }

    public SusiHapiHttpServer getServer() {
        return server;
    }

    public SusiCfg getCfg() {
        return cfg;
    }

    public STLSoap getStl() {
        return stl;
    }

    public KeyStoreCfg getKeyStore() {
        return keyStore;
    }

    public boolean isUseMock() {
        return useMock;
    }

    public void setUseMock(boolean useMock) {
        this.useMock = useMock;
    }

    public void getContextPath() {
    }
}
