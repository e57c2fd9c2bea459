/*
 * Holds the HTTP state of one transaction: the servlet request and response, the parsed request
 * content, the SOAP version, sync or async mode, SOAP type, content types and the owning server.
 * Most members are plain accessor pairs, with the getter and setter sharing the field's name.
 * Setting input data that reports a copied input replaces the stored request with a wrapper. From
 * then on, anyone who gets the request through httpRq() reads the body from the copied stream and
 * not from the servlet's own stream. The order of calls matters: the wrapper wraps whatever
 * httpRq() holds at that moment, and a later httpRq(rq) call replaces the wrapper.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.translog.soap.contents.STLHttpRqContent;

import java.io.IOException;
import java.util.List;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

public class SusiHttpTransactionData extends SusiTransactionDataImpl {

	public static enum SusiSoapType {
		SIMPLE,
		// a Soap transaction using MTOM (multipart)
		MTOM;
	}

	public static enum SusiHttpSoapVersion {
		HTTP, SOAP1_1, SOAP1_2
	}

	public static enum SusiSoapSyncAsync {
		SYNC, ASYNC
	}

	String cfgTarget;
	SusiHttpServer server;
	SusiHttpSoapVersion soapVersion;
	SusiSoapSyncAsync syncAsync;
	STLHttpRqContent httpRqContent;
	HttpServletRequest httpRq;
	HttpServletResponse httpRsp;
	List<String> contentTypes;
	String contextExt;

	/**
	 * Null until soapType(SusiSoapType) is called; isMultipart() is then false.
	 */
	SusiSoapType soapType;

	private SusiHttpServer.SusiHttpInputData inputData;

	public SusiHttpTransactionData(SusiHttpSoapVersion soapVersion, SusiSoapSyncAsync syncAsync,
			HttpServletRequest httpRq, HttpServletResponse httpRsp) {
		this.soapVersion = soapVersion;
		this.syncAsync = syncAsync;
		this.httpRq = httpRq;
		this.httpRsp = httpRsp;
	}

	public STLHttpRqContent httpRqContent() {
		return httpRqContent;
	}

	public void httpRqContent(STLHttpRqContent rq) {
		httpRqContent = rq;
	}

	public HttpServletRequest httpRq() {
		return httpRq;
	}

	public void httpRsp(HttpServletResponse rsp) {
		this.httpRsp = rsp;
	}
	public void httpRq(HttpServletRequest rq) {
		this.httpRq = rq;
	}

	public HttpServletResponse httpRsp() {
		return httpRsp;
	}

	public List<String> contentTypes() {
		return contentTypes;
	}

	public void contentTypes(List<String> contentTypes) {
		this.contentTypes = contentTypes;
	}

	public SusiHttpSoapVersion soapVersion() {
		return soapVersion;
	}

	public SusiSoapSyncAsync syncAsync() {
		return syncAsync;
	}

	/**
	 * isSync and isAsync are both false while syncAsync is null.
	 */
	public boolean isSync() {
		return syncAsync == SusiSoapSyncAsync.SYNC;
	}

	public boolean isAsync() {
		return syncAsync == SusiSoapSyncAsync.ASYNC;
	}

	public void soapVersion(SusiHttpSoapVersion version) {
		this.soapVersion = version;
	}

	public void syncAsync(SusiSoapSyncAsync sync) {
		this.syncAsync = sync;
	}

	public String contextExt() {
		return contextExt;
	}

	public String cfgTarget() {
		return cfgTarget;
	}

	public SusiHttpServer server() {
		return server;
	}

	public void server(SusiHttpServer server) {
		this.server = server;
	}

	public void soapType(SusiSoapType soapType) {
		this.soapType = soapType;
	}

	public SusiSoapType soapType() {
		return soapType;
	}

	public boolean isMultipart() {
		return soapType() == SusiSoapType.MTOM;
	}
	public SusiHttpServer.SusiHttpInputData inputData() {
		return inputData;
	}
	/**
	 * The argument must not be null, because isInputCopied() is called on it. When it reports no
	 * copy, the current request is kept unchanged.
	 */
	public void inputData(final SusiHttpServer.SusiHttpInputData inputData) {
		this.inputData = inputData;
		if (inputData.isInputCopied()) {
			// serve the request body from the copied input
			this.httpRq = new HttpServletRequestWrapper(httpRq()) {
				@Override
				public ServletInputStream getInputStream() throws IOException {
					return new ServletInputStream() {
						@Override
						public int read() throws IOException {
							return inputData.inputStream().read();
						}

						@Override
						public boolean isFinished() {
							try {
								// Reports the stream finished as soon as available() returns zero
								// or less. If available() fails, the stream also counts as
								// finished, so callers stop reading.
								return inputData.inputStream().available() <= 0;
							} catch (IOException e) {
								return true;
							}
						}

						@Override
						public boolean isReady() {
							// Always true, because reads block on the copied stream and never wait
							// for a listener.
							return true;
						}

						@Override
						public void setReadListener(ReadListener readListener) {
							// Non-blocking reads cannot be registered, so a container or filter
							// that tries to read asynchronously gets this exception.
							throw new UnsupportedOperationException("the copied input is read blocking");
						}
					};
				}
			};
		}
	}
}
