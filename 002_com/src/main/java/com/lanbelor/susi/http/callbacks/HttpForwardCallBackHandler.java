/*
 * Forwards the transaction to the endpoint configured under the key "destination" and relays the
 * answer back to the client. The target URL is the endpoint URL plus the original query string.
 * Every request header and the request body are sent to the target. Its status, its headers
 * (except the hop-level ones in NOT_COPIED) and its body are then copied into this response. Setup
 * and copy failures become SExceptions with the transaction location, and all streams are closed
 * in the finally block.
 */
package com.lanbelor.susi.http.callbacks;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class HttpForwardCallBackHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	
	// headers of the destination's connection and server, not of its answer: they are not copied (this server sets its own)
	private static final List<String> NOT_COPIED = Arrays.asList("connection", "keep-alive", "transfer-encoding", "server", "date");
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		WSE wse = null;
		try {
			wse = handler().filter().wsEndoint("destination");
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoSoap.UnableToLoadWSEFromCfg, "for key destination", trans.location(), e);
		}
		URL url = null;
		try {
			String queryString = trans.data().httpRqContent().getQueryString();
			url = new URL(wse.url() + (queryString != null ? "?" + queryString : ""));
		} catch (Throwable e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, "for WSE :" + wse.cfgKey(), trans.location(), e);
		}
		trans.stl().debug("forward transaction to :" + url.toString());
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToOpenUrlConnection, "To URL " + url, trans.location(), e);
		}
		connection.setDoInput(true);
		connection.setDoOutput(true);
		
		HttpServletRequest rq = trans.data().httpRq();
		HttpServletResponse rsp = trans.data().httpRsp();
		
		InputStream fromIn = null;
		OutputStream fromOut = null;
		InputStream toIn = null;
		OutputStream toOut = null;
		
		trans.stl().startPart(this.getClass(), "forwardData");

		try {
			// The method defaults to POST and the read timeout to 10000 ms; no connect timeout is
			// set here.
			connection.setRequestMethod(handler().getAttrVal("method", "POST"));
			connection.setReadTimeout(handler().getAttrValInt("readTimeout", 10000));
			Enumeration<String> en = rq.getHeaderNames();
			while (en.hasMoreElements()) {
				String tag = en.nextElement();
				// getHeader returns only the first value of a header name, and setRequestProperty
				// replaces any earlier value, so each forwarded header carries a single value.
				connection.setRequestProperty(tag, rq.getHeader(tag));
			}
			
			// The body comes from the transaction's input data, not from the request's own input
			// stream.
			fromIn = trans.data().inputData().inputStream();
			toOut = connection.getOutputStream();
			FileSystemUtil.copyInOut(fromIn, toOut);
	
			// the destination's status and headers are those of the answer; an error status comes with the destination's error body
			int status = connection.getResponseCode();
			rsp.setStatus(status);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The null key in HttpURLConnection's header map is the status line, so it is
				// skipped. Names are lower-cased before being checked against NOT_COPIED.
				if (header.getKey() != null && !NOT_COPIED.contains(header.getKey().toLowerCase())) {
					for (String value : header.getValue()) {
						rsp.addHeader(header.getKey(), value);
					}
				}
			}
			fromOut = rsp.getOutputStream();
			// getErrorStream can return null when the target sent no error body; the client then
			// gets only the status and headers.
			toIn = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (toIn != null) {
				FileSystemUtil.copyInOut(toIn, fromOut);
			}
		} catch (IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToForwardTransaction, "URL :"+ url.toString(), trans.location(), e);
		} finally {
			trans.stl().stopActPart();
			try {
				// The request side is released through inputData.close() rather than by closing
				// the stream directly.
				if (fromIn != null) { trans.data().inputData().close(); }
				if (fromOut != null) { fromOut.close(); }
			} catch (IOException e) {
				trans.stl().notice("Unable to close streams", e);
			}
			closeStream(toIn, trans);
			closeStream(toOut, trans);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Closes the stream when it is not null and only logs failures, so one failed close does not
	 * stop the others or hide an earlier exception.
	 */
	private void closeStream(Closeable c, SusiHttpTransactionInstance trans) {
		if (c == null) { return; }
		try {
			c.close();
		} catch (IOException e) {
			trans.stl().notice("Unable to close streams", e);
		}
	}

	public String getName() {
		return "HttpForwardHandler";
	}
}
