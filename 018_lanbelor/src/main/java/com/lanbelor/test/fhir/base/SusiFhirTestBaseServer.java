/*
 * Builds an in-process test harness around a HAPI-based HTTP server. Each constructor loads the
 * configuration named by csName, then _init sets up transaction logging, starts the configured
 * service, creates the server subclass reflectively and initializes it with a mock servlet config.
 * Tests then send requests through httpPost or httpRq, which by default feed mock request and
 * response objects straight into the server. When useMock is off, httpRq opens a real URL
 * connection instead. The static block sets up logging and the class model once per class load.
 */
package com.lanbelor.test.fhir.base;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.hapi.SusiHapiHttpServer;
import com.lanbelor.susi.http.mocks.SusiHttpServletRequestMock;
import com.lanbelor.susi.http.mocks.SusiHttpServletResponseMock;
import com.lanbelor.susi.http.mocks.SusiServletConfigMock;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.apache.log4j.xml.DOMConfigurator;

public class SusiFhirTestBaseServer {

	public String baseUrl;
	private final SusiCfg cfg;

	public STLSoap stl;
	private KeyStoreCfg keyStore;
	/**
	 * Defaults to in-process dispatch; setting it to false makes httpRq go over the network.
	 */
	private boolean useMock = true;

	static {
		// The log4j file is re-checked for changes every 60000 ms, which is 60 seconds.
		DOMConfigurator.configureAndWatch("STLlog4j.xml", 60000);
		COBClassModelSoap.init();
	}

	private SusiHapiHttpServer server;
	private SusiService service = null;
	private String urlPattern;
	/**
	 * Only the mock path of httpRq assigns this; httpPost never updates it.
	 */
	public SusiHttpServletResponseMock lastRrsp;

	public SusiFhirTestBaseServer(String csName, String keyStoreName, String serviceName, String serverName, boolean useSoapServer, String urlPattern,
			Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception  {
		// cfg has to be assigned before _init runs, because _init looks up the keystore and the
		// service through it.
		this.cfg = (SusiCfg) new SUSICfgAccess(csName).cs();
		_init(csName, keyStoreName, serviceName, serverName, useSoapServer, urlPattern,STLLevel.TRACE, susiHapiHttpServerClass);
	}

	public SusiFhirTestBaseServer(String csName, String keyStoreName, String serviceName, String serverName, boolean useSoapServer, String urlPattern,
			STLLevel stllevel, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception  {
		this.cfg = (SusiCfg) new SUSICfgAccess(csName).cs();
		_init(csName, keyStoreName, serviceName, serverName, useSoapServer, urlPattern, stllevel, susiHapiHttpServerClass);
	}

	private void _init(String csName, String keyStoreName, String serviceName, String serverName, boolean useSoapServer, String urlPattern,
			STLLevel stllevel, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception  {
		// Later mock requests reuse this pattern; the factories that pass no pattern leave it
		// null.
		this.urlPattern = urlPattern;
	    //config Trans Log Module
		this.stl = new STLSoapSysOut(new STLShouldLog(stllevel));
		// Each harness gets its own random context id, which tags its log output.
		this.stl.contextID(UUID.randomUUID().toString());
	    //reading keystore
	    if (keyStoreName != null) {
			// The keystore is looked up only when a name is given; otherwise getKeyStore returns
			// null.
			this.keyStore = (KeyStoreCfg) cfg.filter().findObject(keyStoreName, true);
	    }
	    //start main service
	    this.service = (SusiService) cfg.filter().findObject(serviceName, true);
	    // The service is started with this harness's logger before the server object is created.
	    this.service.startMainService(stl);
		// Class.newInstance requires an accessible no-argument constructor on the server subclass.
		server = susiHapiHttpServerClass.newInstance();
		server.init();
		this.stl.debug("init SusiServletConfigMock for servletName :" + serverName);
		try {
			// Any Throwable, including Errors, is wrapped so that callers only need to handle
			// Exception.
			server.init(new SusiServletConfigMock(csName, serverName, urlPattern));
		} catch (Throwable e) {
			throw new Exception(e);
		}
	}

	public static SusiFhirTestBaseServer newInstance(String csName, String service, String serverName, boolean useSoapServer,
			String urlPattern, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception  {
		return new SusiFhirTestBaseServer(csName, null, service, serverName, useSoapServer, urlPattern, susiHapiHttpServerClass);
	}

	public static SusiFhirTestBaseServer newInstance(String csName, String service, String serverName, boolean useSoapServer,
			STLLevel stllevel, Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception {
		return new SusiFhirTestBaseServer(csName, null, service, serverName, useSoapServer, null, stllevel, susiHapiHttpServerClass);
	}

	public static SusiFhirTestBaseServer newInstance(String csName, String service, String serverName, boolean useSoapServer,
			Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception {
		return new SusiFhirTestBaseServer(csName, null, service, serverName, useSoapServer, null, susiHapiHttpServerClass);
	}

	public static SusiFhirTestBaseServer newInstance(String csName, String keyStore, String service, String serverName, boolean useSoapServer,
			Class<? extends SusiHapiHttpServer> susiHapiHttpServerClass) throws Exception  {
		return new SusiFhirTestBaseServer(csName, keyStore, service, serverName, useSoapServer, null, susiHapiHttpServerClass);
	}
	
	/**
	 * Returns any configuration object by key from the same configuration the harness was built
	 * from.
	 */
	public CodeObject accessSTSCfg(String stsKey) throws CodeSystemException {
		return cfg.filter().findObject(stsKey, true);
	}

	public byte[] httpPost(byte[] message) throws Exception {
		SusiHttpServletResponseMock rsp = new SusiHttpServletResponseMock();
		SusiHttpServletRequestMock rq = new SusiHttpServletRequestMock(message, null, urlPattern);
		server.doPost(rq, rsp);
		// Only statuses up to 200 pass here, so a 201 fails in httpPost even though httpRq accepts
		// it.
		if (rsp.getStatus()>200)
			throw new Exception("httpRsp Status is :" + rsp.getStatus() + " / " + rsp.getStatusValue());
		return rsp.getOutB().toByteArray();
	}

	public byte[] httpRq(byte[] inputData, String url) throws Exception {
		return httpRq(inputData, "GET", url);
	}

	public byte[] httpRq(byte[] inputData, String method, String url) throws Exception {
		return httpRq(inputData, method, url, null);
	}

	public SusiHttpServletResponseMock lastRrsp() {
		return lastRrsp;
	}

	public byte[] httpRq(byte[] inputData, String method, String url, String headers) throws Exception {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Builds raw HTTP/1.1 request text with \n line endings, for example "GET /Patient
		// HTTP/1.1".
		out.write(("" + method +" "+ url + " HTTP/1.1\n").getBytes());
		out.write("Host: localhost:0000\n".getBytes());
		out.write("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\n".getBytes());
		out.write("User-Agent: SusiTest\n".getBytes());
		if (headers != null) {
			System.out.println("headers:" +headers);
			// Headers are appended verbatim, so each header must carry its own trailing newline.
			out.write(headers.getBytes());
		}
		if (inputData != null) {
			// The blank line written next ends the headers before the body; without a body, a lone
			// blank line ends them.
			out.write(("content-length: "+ inputData.length+"\n").getBytes());
			out.write("\n".getBytes());
		    out.write(inputData);
		}
		else
			out.write("\n".getBytes());
		if (useMock) {
			System.out.println("use Mock:"+ useMock + " url:" + url);
			lastRrsp = new SusiHttpServletResponseMock();
			SusiHttpServletRequestMock rq = new SusiHttpServletRequestMock(out.toByteArray(), url.substring(0, url.indexOf(":")), urlPattern);
			System.out.println("rq:"+ rq.getContentType());
			// Every method, including POST, is dispatched through doGet; the method only appears
			// in the request line.
			server.doGet(rq, lastRrsp);
			stl.info("httpRsp Status: " + lastRrsp.getStatus() + " / " + lastRrsp.getStatusValue());
			// Statuses above 201 throw, and the message includes the response body to help
			// diagnosis.
			if (lastRrsp.getStatus()>201) 
				throw new Exception("httpRsp Status is: " + lastRrsp.getStatus() + " / " + lastRrsp.getStatusValue() + "\nBody:" + new String(lastRrsp.getOutB().toByteArray()));
		    return lastRrsp.getOutB().toByteArray();
		} else {
			URLConnection uc = new URL(url).openConnection();
			// A body is written only when inputData is present; the headers built above are not
			// sent on this path.
			if (inputData != null) {
				uc.setDoOutput(true);
		        OutputStream outx = uc.getOutputStream();
		        outx.write(inputData);
		        outx.close();
			}
		    uc.getInputStream();
		    out = new ByteArrayOutputStream();
		    // The response stream is copied fully into a fresh buffer, which replaces the request
		    // buffer.
		    FileSystemUtil.copyInOut(uc.getInputStream(), out);
		    return out.toByteArray();
		}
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
}
